// Stand-in for the Android host's SAX parser factory: on a device the default factory is
// namespace-aware, so handlers see element names in localName. This one hands on to the JVM's
// default factory with namespaces switched on. Registered in META-INF/services.
package hostxml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXException;

public class NamespaceAwareSAXParserFactory extends SAXParserFactory {
    private final SAXParserFactory host = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSAXParserFactory() {
        host.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        // Only validation is copied: setNamespaceAware(false) here still gives namespace-aware
        // parsers.
        host.setValidating(isValidating());
        return host.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        host.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return host.getFeature(name);
    }
}
