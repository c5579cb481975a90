/*
 * Reads a status reply into one ResponseItem, storing the text of any status and reason element.
 * startDocument creates the item that getResponseItem returns, startElement clears the shared
 * buffer, characters appends text to it (possibly in several pieces), and endElement copies it
 * out. Other elements are read and discarded, and a repeated status or reason keeps the last one.
 */
package com.tallador.parser;

import com.tallador.data.item.ResponseItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlResponseParser extends DefaultHandler {

	private StringBuilder builder;

	private ResponseItem responseItem = null;

	public ResponseItem getResponseItem() {
		return responseItem;
	}

	@Override
	public void startDocument() throws SAXException {
		responseItem = new ResponseItem();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// the status text is kept as sent ("Амжилттай" / "Амжилтгүй"), the screens show and compare it
		if(localName.equalsIgnoreCase("status")) {
			responseItem.setStatus(builder.toString());
		} else if(localName.equalsIgnoreCase("reason")) {
			responseItem.setReason(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		builder.append(tempString);
	}
}
