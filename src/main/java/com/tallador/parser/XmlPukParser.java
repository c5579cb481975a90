/*
 * Reads a single PUK reply into one PukItem, copying the text of the status, reason and puk
 * elements wherever they appear in the tree. startDocument creates the item, every start tag
 * resets the buffer that characters appends to, and endElement stores the buffer in the matching
 * field. A repeated tag overwrites the earlier value.
 */
package com.tallador.parser;

import com.tallador.data.item.PukItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlPukParser extends DefaultHandler {

	private StringBuilder builder;

	private PukItem pukItem = null;

	public PukItem getPukItem() {
		return pukItem;
	}

	@Override
	public void startDocument() throws SAXException {
		pukItem = new PukItem();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(localName.equalsIgnoreCase("status")) {
			pukItem.setStatus(builder.toString());
		} else if(localName.equalsIgnoreCase("reason")) {
			pukItem.setReason(builder.toString());
		} else if(localName.equalsIgnoreCase("puk")) {
			pukItem.setPukCode(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		builder.append(tempString);
	}
}
