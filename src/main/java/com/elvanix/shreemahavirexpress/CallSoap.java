/*
 * Wraps one SOAP call to a fixed web service endpoint. It sends each name/value pair as a string
 * property and returns the raw response text instead of a parsed object. On any failure it returns
 * the exception's message as the result.
 */
package com.elvanix.shreemahavirexpress;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CallSoap {
	/**
	 * Names and values are paired by index, and the count comes from ParameterName, so
	 * ParameterValue needs at least as many entries.
	 */
	public String callWebService(String[] ParameterName,String[] ParameterValue,String action,String Operation_Name) {
		String response;
		String NameSpace = "http://tracking-service.example/";
		try {
			String Soap_action=NameSpace+action;
			String TargetNameSpace = "http://tracking-service.example/";
			String Soap_Address="http://tracking-service.example/service.asmx";

			SoapObject obj = new SoapObject(TargetNameSpace,Operation_Name);
			int length=ParameterName.length;
			for (int i = 0; i < length; i++) {
				PropertyInfo pif = new PropertyInfo();
				pif.setName(ParameterName[i]);
				pif.setValue(ParameterValue[i]);
				pif.setType(String.class);
				obj.addProperty(pif);
			}
			// 110 is ksoap2's SOAP 1.1 version constant; dotNet mode matches an ASP.NET .asmx
			// service.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (110);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(obj);
			HttpTransportSE httpTransportSE = new HttpTransportSE(Soap_Address);
			// ksoap2 fills responseDump only when debug is on, and the raw reply text is returned
			// from it.
			httpTransportSE.debug = true;
			httpTransportSE.call(Soap_action, envelope);
			response=httpTransportSE.responseDump;	
		}
		catch(Exception e) {
			// A failure is returned as an ordinary string, which may be null, so callers find out
			// only when they try to parse it.
			response=e.getMessage();	
		}
		
		
		return response;
	}
}
