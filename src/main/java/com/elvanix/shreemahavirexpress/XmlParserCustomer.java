/*
 * Collects the replies of report and password-change calls into DataModelC records during a SAX
 * parse. startDocument creates a fresh list; startElement restarts the text buffer for every
 * element and opens a record at one of four wrapper elements; endElement stores the buffered text
 * in the matching field and adds the record when its wrapper closes. The list holds the results
 * once the parse has finished.
 */
package com.elvanix.shreemahavirexpress;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserCustomer extends DefaultHandler {
    StringBuilder builder;
    List<DataModelC> list = null;
    DataModelC customer = null;

    @Override
    public void startDocument() throws SAXException {
        list = new ArrayList<DataModelC>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The buffer restarts at every opening tag, so at a closing tag it holds only the text
        // written since the latest tag opened.
        builder = new StringBuilder();
        if (localName.equals("RptAccBookCResult")||localName.equals("RptAccBillRegCResult")||localName.equals("RptAccLdgrCResult")||localName.equals("ChangePasswordResponse")) {
            // Create a new customer record
            customer = new DataModelC();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // A record is added only when its wrapper closes; a field element met before the first
        // wrapper calls a setter on a null record and aborts the parse.
        if (localName.equals("RptAccBookCResult")||localName.equals("RptAccBillRegCResult")||localName.equals("RptAccLdgrCResult")||localName.equals("ChangePasswordResponse")) {
            list.add(customer);
        } else if (localName.equals("CAccBookHeader")) {
            customer.setCAccBookHeader(builder.toString());
        } else if (localName.equals("CAccBookData")) {
            customer.setCAccBookData(builder.toString());
        } else if (localName.equals("CAccBookSummary")) {
            customer.setCAccBookSummary(builder.toString());
        }else if (localName.equals("CBillRegHeader")) {
            customer.setCBillRegHeader(builder.toString());
        } else if (localName.equals("CBillRegData")) {
            customer.setCBillRegData(builder.toString());
        } else if (localName.equals("CBillRegSummary")) {
            customer.setCBillRegSummary(builder.toString());
        }else if (localName.equals("isHaveOpeningBal")) {
            // parseBoolean gives true only for "true" in any letter case; empty or other text
            // gives false.
            customer.setHaveOpeningBal(Boolean.parseBoolean(builder.toString()));
        } else if (localName.equals("CLdgrOpDebit")) {
            customer.setCLdgrOpDebit(builder.toString());
        } else if (localName.equals("CLdgrOpCredit")) {
            customer.setCLdgrOpCredit(builder.toString());
        }else if (localName.equals("CLdgrHeader")) {
            customer.setCLdgrHeader(builder.toString());
        } else if (localName.equals("CLdgrData")) {
            customer.setCLdgrData(builder.toString());
        } else if (localName.equals("CLdgrSummary")) {
            customer.setCLdgrSummary(builder.toString());
        }else if (localName.equals("ChangePasswordResult")) {
            customer.setChngPassMsg(builder.toString());
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String tmpString = new String(ch, start, length);
        // SAX may deliver one element's text over several calls, so the pieces are appended rather
        // than assigned.
        this.builder.append(tmpString);
    }
}
