/*
 * Reads a payment history document into a list, in document order, that mixes SectionItem headings
 * from section_title elements with PaymentHistoryItem entries from item elements. The shared
 * buffer is reset at each start tag and filled by characters. endElement sets the open item's
 * amount and paid date and adds the item to the list once its item element closes.
 */
package com.tallador.parser;

import com.tallador.data.item.BaseItem;
import com.tallador.data.item.PaymentHistoryItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.utils.StringUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlPaymentHistoryParser extends DefaultHandler {

	private PaymentHistoryItem historyItem;
	private StringBuilder builder;

	private ArrayList<BaseItem> historyItems = null;

	public ArrayList<BaseItem> getPayHistory() {
		return historyItems;
	}

	@Override
	public void startDocument() throws SAXException {
		historyItems = new ArrayList<BaseItem>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		builder = new StringBuilder();
		if(localName.equalsIgnoreCase("item")) {
			historyItem = new PaymentHistoryItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(localName.equalsIgnoreCase("section_title")) {
			historyItems.add(new SectionItem(builder.toString()));
		} else if(historyItem != null) {
			if(localName.equalsIgnoreCase("item")) {
				historyItems.add(historyItem);
				historyItem = null;
			} else if(localName.equalsIgnoreCase("amount")) {
				String amountStr = builder.toString();
				// An empty amount leaves the field unset. Any other text goes through
				// Float.valueOf, so "12.5" becomes 12.5f, while non-numeric text throws
				// NumberFormatException and ends the parse.
				if(!StringUtils.isNullOrEmpty(amountStr)) {
					historyItem.setAmount(Float.valueOf(amountStr));
				}
			} else if(localName.equalsIgnoreCase("paiddate")) {
				historyItem.setPaidDate(builder.toString());
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		builder.append(tempString);
	}
}
