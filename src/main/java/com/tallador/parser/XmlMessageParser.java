/*
 * Turns a SAX event stream into a flat list that keeps document order: each section_title element
 * becomes a SectionItem, and each item element becomes a MessageItem filled from its id, title,
 * detail and html children. startElement resets the shared text buffer, characters appends to it,
 * and endElement either hands the text to the open item or adds a finished entry to the list that
 * startDocument created.
 */
package com.tallador.parser;

import com.tallador.data.item.BaseItem;
import com.tallador.data.item.MessageItem;
import com.tallador.data.item.SectionItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlMessageParser extends DefaultHandler {

	private MessageItem messageItem;
	private StringBuilder builder;

	private ArrayList<BaseItem> messageItems = null;

	public ArrayList<BaseItem> getMessageItems() {
		return messageItems;
	}

	@Override
	public void startDocument() throws SAXException {
		messageItems = new ArrayList<BaseItem>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		builder = new StringBuilder();
		if(localName.equalsIgnoreCase("item")) {
			messageItem = new MessageItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(localName.equalsIgnoreCase("section_title")) {
			messageItems.add(new SectionItem(builder.toString()));
		} else if(messageItem != null) {
			if(localName.equalsIgnoreCase("item")) {
				messageItems.add(messageItem);
				messageItem = null;
			} else if(localName.equalsIgnoreCase("id")) {
				messageItem.setId(builder.toString());
			} else if(localName.equalsIgnoreCase("title")) {
				messageItem.setTitle(builder.toString());
			} else if(localName.equalsIgnoreCase("detail")) {
				messageItem.setDetail(builder.toString());
			} else if(localName.equalsIgnoreCase("html")) {
				messageItem.setHtmlText(builder.toString());
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		builder.append(tempString);
	}
}
