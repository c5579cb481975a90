/*
 * SAX handler that builds a list of GGShopItem objects from a shop XML feed. startDocument creates
 * the list, startElement clears the buffer and opens a new item, characters appends text, and
 * endElement copies the text into the open item, adding it to the list when its item tag closes. A
 * status of fail, matched in any case, aborts with a SAXException.
 */
package com.tallador.parser;

import com.tallador.data.item.GGShopItem;
import com.tallador.data.utils.StringUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlGGShopParser extends DefaultHandler {

	private GGShopItem ggShopItem;
	private StringBuilder builder;

	private ArrayList<GGShopItem> shopItems = null;

	public ArrayList<GGShopItem> getShopItems() {
		return shopItems;
	}

	@Override
	public void startDocument() throws SAXException {
		shopItems = new ArrayList<GGShopItem>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		builder = new StringBuilder();
		if(localName.equalsIgnoreCase("item")) {
			ggShopItem = new GGShopItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Both the tag name and its text are compared case-insensitively here.
		if(localName.equalsIgnoreCase("status") && builder.toString().equalsIgnoreCase("fail")) {
			throw new SAXException("fail");
		}
		if(localName.equalsIgnoreCase("item")) {
			shopItems.add(ggShopItem);
		} else if(localName.equalsIgnoreCase("title")) {
			ggShopItem.setTitle(builder.toString());
		} else if(localName.equalsIgnoreCase("img")) {
			ggShopItem.setImgUrl(builder.toString());
		} else if(localName.equalsIgnoreCase("id")) {
			ggShopItem.setId(builder.toString());
		} else if(localName.equalsIgnoreCase("gg_amt")) {
			String amount = builder.toString();
			// Empty text or the word null gives 0; other text must be a whole number, so "40"
			// gives 40, and anything else makes Integer.valueOf throw NumberFormatException.
			if(StringUtils.isNullOrEmpty(amount) || amount.equalsIgnoreCase("null"))ggShopItem.setGgAmt(0);
			else ggShopItem.setGgAmt(Integer.valueOf(amount));
		} else if(localName.equalsIgnoreCase("descr")) {
			ggShopItem.setDescription(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// A text node can arrive over several calls, so chunks are appended rather than assigned.
		String tempString = new String(ch, start, length);
		builder.append(tempString);
	}
}
