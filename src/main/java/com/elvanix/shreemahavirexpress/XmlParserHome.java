/*
 * Builds DataModelHome records from the XML replies of pickup, center, complaint and greeting
 * calls through SAX callbacks. Each document gets a new list, a record is opened at one of four
 * result elements and added when that element closes, and each known child element stores its
 * text, kept as a string, in the open record.
 */
package com.elvanix.shreemahavirexpress;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserHome extends DefaultHandler {
    StringBuilder builder;
    List<DataModelHome> list = null;
    public List<String> tmpList = new ArrayList<>();
    DataModelHome pickReq = null;

    @Override
    public void startDocument() throws SAXException {
        list = new ArrayList<DataModelHome>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Restarted at each opening tag, so the value read at a closing tag is only the text
        // written since the latest tag opened.
        builder = new StringBuilder();
        if (localName.equals("AddPickUpRequestResult")||localName.equals("RetreiveCentersResult")||localName.equals("AddComplaintRequestResult")||localName.equals("ReturnGreetingResult")) {
            // Create a new home result record
            pickReq = new DataModelHome();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Child fields go to the most recently opened record; when a reply holds several results,
        // each gets its own record in document order.
        if (localName.equals("AddPickUpRequestResult") || localName.equals("RetreiveCentersResult") || localName.equals("AddComplaintRequestResult")||localName.equals("ReturnGreetingResult")) {
            list.add(pickReq);
        } else if (localName.equals("pkpRes")) {
            pickReq.setPkpRes(builder.toString());
        } else if (localName.equals("centers")) {
            pickReq.setCenters(builder.toString());
        } else if (localName.equals("isAWbFound")) {
            pickReq.setIsAWbFound(builder.toString());
        } else if (localName.equals("isDelivered")) {
            pickReq.setIsDelivered(builder.toString());
        } else if (localName.equals("isCompRegistered")) {
            pickReq.setIsCompRegistered(builder.toString());
        }else if (localName.equals("CompMsg")) {
            pickReq.setCompMsg(builder.toString());
        }else if (localName.equals("GreetingImg")) {
            pickReq.setGreetingImg(builder.toString());
        }else if (localName.equals("GreetingStartDate")) {
            pickReq.setGreetingStartDate(builder.toString());
        }else if (localName.equals("GreetingEndDate")) {
            pickReq.setGreetingEndDate(builder.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String tmpString = new String(ch, start, length);
        // Appends because one element's text may arrive in several chunks.
        this.builder.append(tmpString);
    }
}
