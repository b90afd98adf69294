/*
 * Collects tracking replies into DataModelTracking objects in list through SAX callbacks.
 * startDocument makes the list, and startElement replaces builder and opens a new object at either
 * tracking result element. characters appends text. endElement either stores the text in the open
 * object by tag name or adds that object to list when its result closes. Both result kinds share
 * one model and one set of field branches.
 */
package com.elvanix.shreemahavirexpress;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserTracking extends DefaultHandler {
	StringBuilder builder;
	List<DataModelTracking> list=null;
	DataModelTracking AwbNoValues=null;
	
	@Override
	public void startDocument() throws SAXException {
		list = new ArrayList<DataModelTracking>();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		builder=new StringBuilder();
		// Both the short and the full result element start a record, so a reply with either kind
		// yields one list entry per result element.
		if (localName.equals("FetchTrackingDataResult") || localName.equals("FetchTrackingDataFullResult")) {
			AwbNoValues=new DataModelTracking();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("FetchTrackingDataResult") || localName.equals("FetchTrackingDataFullResult")) {
			list.add(AwbNoValues);
		}
		else if (localName.equals("DocNO")) {
			// Field tags need an open record; one closing before any result element leaves
			// AwbNoValues null, and the setter throws a NullPointerException.
			AwbNoValues.setDocNo(builder.toString());
		}
		else if (localName.equals("DocBookingData")) {
			AwbNoValues.setDocBookingData(builder.toString());
		}
		else if (localName.equals("DocStatus")) {
			AwbNoValues.setDocStatus(builder.toString());
		}
		else if (localName.equals("docTrackingData")) {
			AwbNoValues.setDocTrackingData(builder.toString());
		}
		else if (localName.equals("docDrsData")) {
			AwbNoValues.setDocDrsData(builder.toString());
		}
		else if (localName.equals("LastCenter")) {
			AwbNoValues.setLastCenter(builder.toString());
		}
		else if (localName.equals("Address1")) {
			AwbNoValues.setAddress1(builder.toString());
		}
		else if (localName.equals("Address2")) {
			AwbNoValues.setAddress2(builder.toString());
		}
		else if (localName.equals("Address3")) {
			AwbNoValues.setAddress3(builder.toString());
		}
		else if (localName.equals("CenterPhone1")) {
			AwbNoValues.setCenterPhone1(builder.toString());
		}
		else if (localName.equals("CenterPhone2")) {
			AwbNoValues.setCenterPhone2(builder.toString());
		}
		else if (localName.equals("Mobile")) {
			// The Mobile tag is stored through setMobileNo; the tag and setter names differ.
			AwbNoValues.setMobileNo(builder.toString());
		}
		else if (localName.equals("mgrPhNo")) {
			AwbNoValues.setMgrPhNo(builder.toString());
		}
		else if (localName.equals("IsRecordFoundF")) {
			// Boolean.parseBoolean gives true only for the text true in any letter case; empty
			// text or any other value, such as 1, gives false.
			AwbNoValues.setRecordFoundF(Boolean.parseBoolean(builder.toString()));
		}
		else if (localName.equals("DocBookingDataF")) {
			AwbNoValues.setDocBookingDataF(builder.toString());
		}
		else if (localName.equals("DocStatusF")) {
			AwbNoValues.setDocStatusF(builder.toString());
		}
		else if (localName.equals("DocTrackFTitle")) {
			AwbNoValues.setDocTrackFTitle(builder.toString());
		}
		else if (localName.equals("docTrackingDataF")) {
			AwbNoValues.setDocTrackingDataF(builder.toString());
		}
		else if (localName.equals("docDeliveryFTitle")) {
			AwbNoValues.setDocDeliveryFTitle(builder.toString());
		}
		else if (localName.equals("docDeliveryDetailF")) {
			AwbNoValues.setDocDeliveryDetailF(builder.toString());
		}
		else if (localName.equals("isDigitalSignFound")) {
			AwbNoValues.setDigitalSignFound(Boolean.parseBoolean(builder.toString()));
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tmpString=new String(ch, start, length);
		// Text can arrive in several chunks per element, so it is appended.
		builder.append(tmpString);
	}
}
