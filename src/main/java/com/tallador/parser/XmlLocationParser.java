/*
 * SAX handler that flattens a locations XML feed into one list of section headers and LocationItem
 * objects in document order. Each item tag opens a location and each nested time tag opens a time
 * entry; days and hours fill the open time entry, which is attached to the location when its time
 * tag closes. Coordinates are parsed as floats. A status of fail aborts the parse with a
 * SAXException.
 */
package com.tallador.parser;

import com.tallador.data.item.BaseItem;
import com.tallador.data.item.LocationItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.utils.StringUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlLocationParser extends DefaultHandler {

	LocationItem location;
	LocationItem.Time timeSubItem;
	StringBuilder builder;

	private ArrayList<BaseItem> locationItems = null;

	public ArrayList<BaseItem> getLocationItems() {
		return locationItems;
	}

	@Override
	public void startDocument() throws SAXException {
		locationItems = new ArrayList<BaseItem>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		builder = new StringBuilder();
		if(localName.equalsIgnoreCase("item")) {
			location = new LocationItem();
		} else if(localName.equalsIgnoreCase("time")) {
			timeSubItem = new LocationItem.Time();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(localName.equals("status") && builder.toString().equalsIgnoreCase("fail")) {
			throw new SAXException("fail");
		}
		if(localName.equalsIgnoreCase("section_title")) {
			// Headers are appended directly, so they sit between the locations in the order read.
			locationItems.add(new SectionItem(builder.toString()));
		} else if(localName.equalsIgnoreCase("item")) {
			locationItems.add(location);
		} else if(localName.equalsIgnoreCase("image")) {
			// This feed names the picture tag image, not img as in the shop and discount feeds.
			location.setImgUrl(builder.toString());
		} else if(localName.equalsIgnoreCase("title")) {
			location.setTitle(builder.toString());
		} else if(localName.equalsIgnoreCase("time")) {
			// Attached only on close, after days and hours have been filled in.
			location.getTimeSheets().add(timeSubItem);
		} else if(localName.equalsIgnoreCase("days")) {
			timeSubItem.setDays(builder.toString());
		} else if(localName.equalsIgnoreCase("hours")) {
			timeSubItem.setHours(builder.toString());
		} else if(localName.equalsIgnoreCase("descr")) {
			location.setDescr(builder.toString());
		} else if(localName.equalsIgnoreCase("lng")) {
			// Empty coordinates are skipped, leaving the location's existing value; "47.9" becomes
			// 47.9f, and text that is not a number throws NumberFormatException.
			if(!StringUtils.isNullOrEmpty(builder.toString())) {
				location.setLongitude(Float.valueOf(builder.toString()));
			}
		} else if(localName.equalsIgnoreCase("lat")) {
			if(!StringUtils.isNullOrEmpty(builder.toString())) {
				location.setLatitude(Float.valueOf(builder.toString()));
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		builder.append(tempString);
	}

}
