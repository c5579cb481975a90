// Stands in for Android's default SAX reader (which processes namespaces and so fills localName) under the Robolectric host.
package sax;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * A SAXParserFactory that hands out the JDK's parser with namespace processing on,
 * as Android's default one does. Named by
 * -Djavax.xml.parsers.SAXParserFactory=sax.AndroidSAXParserFactory.
 * Every setting is handed on to the JDK's factory, so an explicit
 * setNamespaceAware(false) still turns namespace processing off.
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

	@Override
	public void setNamespaceAware(boolean awareness) {
		delegate.setNamespaceAware(awareness);
	}

	@Override
	public boolean isNamespaceAware() {
		return delegate.isNamespaceAware();
	}

	@Override
	public void setValidating(boolean validating) {
		delegate.setValidating(validating);
	}

	@Override
	public boolean isValidating() {
		return delegate.isValidating();
	}

	@Override
	public void setSchema(Schema schema) {
		delegate.setSchema(schema);
	}

	@Override
	public Schema getSchema() {
		return delegate.getSchema();
	}

	@Override
	public void setXIncludeAware(boolean state) {
		delegate.setXIncludeAware(state);
	}

	@Override
	public boolean isXIncludeAware() {
		return delegate.isXIncludeAware();
	}
}
