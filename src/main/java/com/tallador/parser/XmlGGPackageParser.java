/*
 * SAX handler that flattens a package XML feed into one list mixing section headers and
 * GGPackageItem objects in document order. startDocument creates the list, startElement clears the
 * text buffer and opens a new package on each item tag, characters collects text, and endElement
 * stores it on the open package or appends a header. A status element reading fail aborts the
 * parse with a SAXException.
 */
package com.tallador.parser;

import com.tallador.data.item.BaseItem;
import com.tallador.data.item.GGPackageItem;
import com.tallador.data.item.SectionItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlGGPackageParser extends DefaultHandler {

	GGPackageItem ggPackage;
	StringBuilder builder;

	private ArrayList<BaseItem> ggPackageItems = null;

	public ArrayList<BaseItem> getPackageItems() {
		return ggPackageItems;
	}

	@Override
	public void startDocument() throws SAXException {
		ggPackageItems = new ArrayList<BaseItem>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Cleared at each opening tag, so a leaf's closing tag sees only that leaf's text.
		builder = new StringBuilder();
		if(localName.equalsIgnoreCase("item")) {
			ggPackage = new GGPackageItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(localName.equals("status") && builder.toString().equalsIgnoreCase("fail")) {
			throw new SAXException("fail");
		}
		if(localName.equalsIgnoreCase("item")) {
			ggPackageItems.add(ggPackage);
		} else if(localName.equalsIgnoreCase("id")) {
			ggPackage.setId(builder.toString());
		} else if(localName.equalsIgnoreCase("title")) {
			ggPackage.setTitle(builder.toString());
		} else if(localName.equalsIgnoreCase("section_title")) {
			// Headers go straight into the result list, so section_title A followed by items 1 and
			// 2 yields [A, 1, 2].
			ggPackageItems.add(new SectionItem(builder.toString()));
		} else if(localName.equalsIgnoreCase("postpaid_valid_date")) {
			ggPackage.setPostpaid_valid_date(builder.toString());
		} else if(localName.equalsIgnoreCase("prepaid_valid_date")) {
			ggPackage.setPrepaid_valid_date(builder.toString());
		} else if(localName.equalsIgnoreCase("sms")) {
			ggPackage.setSms(builder.toString());
		} else if(localName.equalsIgnoreCase("gg_amt")) {
			// Here the amount is kept as raw text, with no numeric parsing, unlike the discount
			// and shop feeds.
			ggPackage.setGg_amt(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		builder.append(tempString);
	}

}
