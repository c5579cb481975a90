/*
 * SAX handler that turns each item element into a LoanItem and fills it from its code, title and
 * amount children. Tag names are matched case-insensitively on localName. getItems returns the
 * list after parsing, or null if no document has been started.
 */
package com.tallador.parser;

import com.tallador.data.item.BaseItem;
import com.tallador.data.item.LoanItem;
import com.tallador.data.utils.StringUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlLoanParser extends DefaultHandler {

	private LoanItem loanItem;
	private StringBuilder builder;

	private ArrayList<BaseItem> loanItems = null;

	public ArrayList<BaseItem> getItems() {
		return loanItems;
	}

	@Override
	public void startDocument() throws SAXException {
		// Recreated for each document, so reusing the handler drops earlier results.
		loanItems = new ArrayList<BaseItem>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Reset at every start tag, so at an end tag it holds only that element's own text when
		// the element has no children.
		builder = new StringBuilder();
		if(localName.equalsIgnoreCase("item")) {
			loanItem = new LoanItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(loanItem == null) {
			// Tags outside an item are ignored, including code, title or amount.
			return;
		}
		if(localName.equalsIgnoreCase("item")) {
			loanItems.add(loanItem);
			loanItem = null;
		} else if(localName.equalsIgnoreCase("code")) {
			loanItem.setCode(builder.toString());
		} else if(localName.equalsIgnoreCase("title")) {
			loanItem.setTitle(builder.toString());
		} else if(localName.equalsIgnoreCase("amount")) {
			String amount = builder.toString();
			// Empty text leaves the default 0; non-numeric text makes Integer.valueOf throw
			// NumberFormatException, which aborts the parse.
			if(!StringUtils.isNullOrEmpty(amount)) {
				loanItem.setAmount(Integer.valueOf(amount));
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		// SAX may split one text node over several calls, so chunks are appended rather than
		// assigned.
		builder.append(tempString);
	}
}
