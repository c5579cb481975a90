/*
 * Collects PromotionItem entries from SAX events, one per item element, setting each entry's
 * title, image URL and contents from its title, img and contents children. startDocument creates
 * the list, startElement resets the text buffer and opens an item at each item tag, characters
 * appends text, and endElement either stores the text or adds the finished item.
 */
package com.tallador.parser;

import com.tallador.data.item.PromotionItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlPromotionParser extends DefaultHandler {

	private PromotionItem promotionItem;
	private StringBuilder builder;

	private ArrayList<PromotionItem> promotionInfos = null;

	public ArrayList<PromotionItem> getPromotionInfos() {
		return promotionInfos;
	}

	@Override
	public void startDocument() throws SAXException {
		promotionInfos = new ArrayList<PromotionItem>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		builder = new StringBuilder();
		if(localName.equalsIgnoreCase("item")) {
			promotionItem = new PromotionItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// End tags outside an item are ignored, so stray title or img elements never create or
		// change an entry.
		if(promotionItem == null) {
			return;
		}
		if(localName.equalsIgnoreCase("item")) {
			promotionInfos.add(promotionItem);
			promotionItem = null;
		} else if(localName.equalsIgnoreCase("title")) {
			promotionItem.setTitle(builder.toString());
		} else if(localName.equalsIgnoreCase("img")) {
			promotionItem.setImgUrl(builder.toString());
		} else if(localName.equalsIgnoreCase("contents")) {
			promotionItem.setContents(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		builder.append(tempString);
	}
}
