// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (not served
// here): writes a SOAP 1.1 envelope whose body is the operation with one text child per property.
package org.ksoap2.serialization;

public class SoapSerializationEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public boolean dotNet;
    final int version;
    SoapObject bodyOut;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * version is never read, so the envelope is always SOAP 1.1. ksoap2 picks the envelope
     * namespace from the version.
     */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:v=\"").append(ENV).append("\">")
                .append("<v:Header/><v:Body>");
        // .NET services read the parameters in the operation's own namespace.
        String childNamespace = dotNet ? bodyOut.namespace : "";
        xml.append('<').append(bodyOut.name).append(" xmlns=\"").append(escape(bodyOut.namespace)).append("\">");
        for (PropertyInfo p : bodyOut.properties) {
            xml.append('<').append(p.name).append(" xmlns=\"").append(escape(childNamespace)).append("\">");
            if (p.value != null) xml.append(escape(p.value.toString()));
            xml.append("</").append(p.name).append('>');
        }
        xml.append("</").append(bodyOut.name).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
