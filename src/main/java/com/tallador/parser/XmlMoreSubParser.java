/*
 * Builds a list of AboutFAQItem from SAX events, one per item element, using the question and
 * answer children as the item's HTML question and answer text. startDocument creates the list,
 * startElement resets the text buffer and opens an item, characters collects text, and endElement
 * stores it.
 */
package com.tallador.parser;

import com.tallador.data.item.AboutFAQItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlMoreSubParser extends DefaultHandler {

	private AboutFAQItem faqItem;
	private StringBuilder builder;

	private ArrayList<AboutFAQItem> aboutFAQItems = null;

	public ArrayList<AboutFAQItem> getAboutFAQItems() {
		return aboutFAQItems;
	}

	@Override
	public void startDocument() throws SAXException {
		aboutFAQItems = new ArrayList<AboutFAQItem>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		builder = new StringBuilder();
		if(localName.equalsIgnoreCase("item")) {
			faqItem = new AboutFAQItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// With no item open, every end tag is dropped, so question or answer elements outside an
		// item never reach the list.
		if(faqItem == null) {
			return;
		}
		if(localName.equalsIgnoreCase("item")) {
			aboutFAQItems.add(faqItem);
			faqItem = null;
		} else if(localName.equalsIgnoreCase("question")) {
			faqItem.setHtmlQuestion(builder.toString());
		} else if(localName.equalsIgnoreCase("answer")) {
			faqItem.setHtmlAnswer(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		builder.append(tempString);
	}
}
