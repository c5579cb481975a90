/*
 * Builds a list of VasItem entries, one per item element, from their servicecode, title, detail
 * and value children. startDocument creates the list, startElement resets the text buffer and
 * opens an item, characters collects text, and endElement fills the open item and appends it once
 * its item tag closes. Tags outside an item are skipped.
 */
package com.tallador.parser;

import com.tallador.data.item.BaseItem;
import com.tallador.data.item.VasItem;
import com.tallador.data.utils.StringUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlVASParser extends DefaultHandler {

	private VasItem vasItem;
	private StringBuilder builder;

	private ArrayList<BaseItem> vasItems = null;

	public ArrayList<BaseItem> getItems() {
		return vasItems;
	}

	@Override
	public void startDocument() throws SAXException {
		vasItems = new ArrayList<BaseItem>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		builder = new StringBuilder();
		if(localName.equalsIgnoreCase("item")) {
			vasItem = new VasItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(vasItem == null) {
			return;
		}
		if(localName.equalsIgnoreCase("item")) {
			vasItems.add(vasItem);
			vasItem = null;
		} else if(localName.equalsIgnoreCase("servicecode")) {
			vasItem.setServiceCode(builder.toString());
		} else if(localName.equalsIgnoreCase("title")) {
			vasItem.setTitle(builder.toString());
		} else if(localName.equalsIgnoreCase("detail")) {
			vasItem.setDetail(builder.toString());
		} else if(localName.equalsIgnoreCase("value")) {
			String value = builder.toString();
			// An empty value leaves the switch unset; "1" turns it on, any other integer turns it
			// off, and non-numeric text throws NumberFormatException.
			if(!StringUtils.isNullOrEmpty(value)) {
				vasItem.setOn(Integer.valueOf(value) == 1);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		builder.append(tempString);
	}
}
