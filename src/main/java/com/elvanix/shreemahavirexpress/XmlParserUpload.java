/*
 * Reads the replies of signature upload, delivery proof retrieval and handwritten DRS upload calls
 * into DataModelUserDetail objects in list. startElement replaces builder and opens an object at
 * any of four container tags, and characters appends text. endElement either stores the text by
 * tag name or adds the object when its container closes.
 */
package com.elvanix.shreemahavirexpress;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserUpload extends DefaultHandler {
	StringBuilder builder;
	List<DataModelUserDetail> list=null;
	DataModelUserDetail upload=null;
	@Override
	public void startDocument() throws SAXException {
		list = new ArrayList<DataModelUserDetail>();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		builder=new StringBuilder();
		// This list must match the one in endElement, or objects are opened and never added to
		// list.
		if (localName.equals("UploadDigitalSignResponse") || 
				localName.equals("RetrieveDelProofResult") || 
				localName.equals("RetrieveDelProofAllResult") || 
				localName.equals("UploadHandWrittenDRSResponse")) {
			upload=new DataModelUserDetail();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("UploadDigitalSignResponse") || 
				localName.equals("RetrieveDelProofResult") || 
				localName.equals("RetrieveDelProofAllResult") || 
				localName.equals("UploadHandWrittenDRSResponse")) {
			list.add(upload);
		}
		else if (localName.equals("UploadDigitalSignResult")) {
			// Both upload flags use Boolean.parseBoolean, which is true only for the text true in
			// any letter case.
			upload.setIsDigSignDocUpload(Boolean.parseBoolean(builder.toString()));
		}
		else if (localName.equals("strImage")) {
			// The image text is stored as received; no decoding happens here.
			upload.setStrImage(builder.toString());
		}
		else if (localName.equals("strStatus")) {
			upload.setStrStatus(builder.toString());
		}
		else if (localName.equals("UploadHandWrittenDRSResult")) {
			upload.setIsDrsUpload(Boolean.parseBoolean(builder.toString()));
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tmpStr=new String(ch, start, length);
		builder.append(tmpStr);
	}
}
