/*
 * Builds DataModelNetwork objects from a SAX stream of center-list or network-detail replies and
 * gathers them in list. startDocument makes the list. startElement replaces the text buffer and
 * opens a new object at each result element. characters appends text. endElement either stores the
 * buffered text in the open object, chosen by tag name, or adds that object to list when its
 * result element closes.
 */
package com.elvanix.shreemahavirexpress;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserNetwork extends DefaultHandler {
	StringBuilder builder;
	List<DataModelNetwork> list=null;
	/**
	 * Created once per handler and never cleared here, so string values from every center-list
	 * result this instance parses build up in the one list.
	 */
	public List<String> tmpList=new ArrayList<String>();
	DataModelNetwork networkList=null;
	
	@Override
	public void startDocument() throws SAXException {
		list = new ArrayList<DataModelNetwork>();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		builder=new StringBuilder();
		if (localName.equals("RetrieveCenterListResult")) {
			networkList=new DataModelNetwork();
		}
		else if (localName.equals("RetrieveNetworkDetailResult")) {
			networkList=new DataModelNetwork();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("RetrieveCenterListResult")) {
			// Hands the tmpList reference itself to the open object, holding every string element
			// closed so far.
			networkList.setNwList(tmpList);
			list.add(networkList);
		}
		else if (localName.equals("RetrieveNetworkDetailResult")) {
			list.add(networkList);
		}
		else if (localName.equals("string")) {
			// A string element adds its text to tmpList, not to the open object, which gets the
			// list only when its result element closes.
			tmpList.add(builder.toString());
		}
		else if (localName.equals("inttype")) {
			networkList.setStrType(builder.toString());
		}
		else if (localName.equals("strRO")) {
			networkList.setStrRO(builder.toString());
		}
		else if (localName.equals("strParent")) {
			networkList.setStrParent(builder.toString());
		}
		else if (localName.equals("strSatellite")) {
			networkList.setStrSatellitePoint(builder.toString());
		} 
		else if (localName.equals("strList")) {
			networkList.setStrList(builder.toString());
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tmpString=new String(ch, start, length);
		builder.append(tmpString);
	}
}
