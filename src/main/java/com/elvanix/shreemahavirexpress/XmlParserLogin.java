/*
 * Turns the XML replies of login, app-version, OTP regeneration and OTP verification calls into
 * DataModelUserDetail records through SAX callbacks. startDocument starts an empty list, each of
 * four response elements opens a record that is added when it closes, and the child elements in
 * between fill its fields from the text buffered since the latest opening tag. Three numeric
 * fields are parsed as integers and one flag as a boolean, and three different OTP elements all
 * write the same field.
 */
package com.elvanix.shreemahavirexpress;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserLogin extends DefaultHandler {
    StringBuilder builder;
    List<DataModelUserDetail> list = null;
    DataModelUserDetail userDetail = null;

    @Override
    public void startDocument() throws SAXException {
        list = new ArrayList<DataModelUserDetail>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Restarted at every opening tag, so the text read at a closing tag belongs only to the
        // element just closed.
        builder = new StringBuilder();
        if (localName.equals("ValidateUserResponse")||localName.equals("checkAppVersionResponse")||localName.equals("RegenerateOTPResponse")||localName.equals("VerifyOtpResponse")) {
            // Create a new user detail record
            userDetail = new DataModelUserDetail();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals("ValidateUserResponse")||localName.equals("checkAppVersionResponse")||localName.equals("RegenerateOTPResponse")||localName.equals("VerifyOtpResponse")) {
            list.add(userDetail);
        } else if (localName.equals("UserEntryId")) {
            // Empty text gives 0, and "42" gives 42; text that is not a number makes parseInt
            // throw NumberFormatException, which ends the parse.
            if(builder.toString().equals("") || builder.toString().equals(null)){
                userDetail.setIntEntryId(0);
            }else {
                userDetail.setIntEntryId(Integer.parseInt(builder.toString()));
            }
        } else if (localName.equals("UserCenterid")) {
            if(builder.toString().equals("") || builder.toString().equals(null)){
                userDetail.setIntCenterId(0);
            }else {
                userDetail.setIntCenterId(Integer.parseInt(builder.toString()));
            }
        } else if (localName.equals("UserLoginId")) {
            userDetail.setStrUserName(builder.toString());
        } else if (localName.equals("UserPassword")) {
            userDetail.setStrPassword(builder.toString());
        } else if (localName.equals("UserDesignation")) {
            userDetail.setStrDesignation(builder.toString());
        } else if (localName.equals("UserCenterName")) {
            userDetail.setStrRocenter(builder.toString());
        } else if (localName.equals("UserReference")) {
            if(builder.toString().equals("") || builder.toString().equals(null)){
                userDetail.setIntReference(0);
            }else {
                userDetail.setIntReference(Integer.parseInt(builder.toString()));
            }
        } else if (localName.equals("UserAcpt")) {
            userDetail.setStrAccessPattern(builder.toString());
        }else if (localName.equals("UserAcptNew")) {
            userDetail.setStrUserAcptNew(builder.toString());
        } else if (localName.equals("AreaList")) {
            userDetail.setAreaList(builder.toString());
        } else if (localName.equals("DelNotesList")) {
            userDetail.setDelNotesList(builder.toString());
        }else if (localName.equals("productList")) {
            userDetail.setProductList(builder.toString());
        } else if (localName.equals("centerList")) {
            userDetail.setCenterList(builder.toString());
        } else if (localName.equals("checkAppVersionResult")) {
            // Only "true" in any letter case gives true; any other text gives false.
            userDetail.setAppUpdate(Boolean.parseBoolean(builder.toString()));
        } else if (localName.equals("otpData")) {
            // otpData, RegenerateOTPResult and VerifyOtpResult all call setOtpData, so whichever
            // of them closes last inside a record sets the value.
            userDetail.setOtpData(builder.toString());
        } else if (localName.equals("RegenerateOTPResult")) {
            userDetail.setOtpData(builder.toString());
        } else if (localName.equals("MobileNo")) {
            userDetail.setMobileNo(builder.toString());
        } else if (localName.equals("VerifyOtpResult")) {
            userDetail.setOtpData(builder.toString());
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String tmpString = new String(ch, start, length);
        // Text can arrive split over several calls, so the chunks are appended.
        this.builder.append(tmpString);
    }
}
