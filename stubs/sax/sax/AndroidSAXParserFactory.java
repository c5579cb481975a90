// Stands in for Android's default SAX reader (which processes namespaces and so fills localName) under the Robolectric host.
package sax;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * A SAXParserFactory that hands out the JDK's parser with namespace processing on,
 * as Android's default one does. Named by
 * -Djavax.xml.parsers.SAXParserFactory=sax.AndroidSAXParserFactory.
 */
public class AndroidSAXParserFactory extends SAXParserFactory {
	private final SAXParserFactory delegate;

	public AndroidSAXParserFactory() {
		delegate = SAXParserFactory.newDefaultInstance();
		delegate.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return delegate.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		delegate.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return delegate.getFeature(name);
	}
}
