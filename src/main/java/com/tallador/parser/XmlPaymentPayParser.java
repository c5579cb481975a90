/*
 * Fills one PayResponseItem from a payment reply. The status, reason, bank_url and method elements
 * go straight onto it wherever they appear, and each param element builds a PayResponseItem.Param
 * from its name and value children before joining the item's parameter list. startDocument must
 * run before any tag so that the item exists; startElement resets the text buffer and characters
 * fills it.
 */
package com.tallador.parser;

import com.tallador.data.item.PayResponseItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlPaymentPayParser extends DefaultHandler {

	private static final String SUCCESS = "SUCCESS";
	private static final String POST = "POST";

	private StringBuilder builder;
	private PayResponseItem.Param param;

	private PayResponseItem payResponseItem = null;

	public PayResponseItem getPayResponseItem() {
		return payResponseItem;
	}

	@Override
	public void startDocument() throws SAXException {
		payResponseItem = new PayResponseItem();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		builder = new StringBuilder();
		if(localName.equalsIgnoreCase("param")) {
			param = new PayResponseItem.Param();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(localName.equalsIgnoreCase("status")) {
			payResponseItem.setStatus(builder.toString());
			// Success is a case-insensitive match on SUCCESS, so "success" counts, and any other
			// status, including an empty one, does not.
			payResponseItem.setSuccess(builder.toString().equalsIgnoreCase(SUCCESS));
		} else if(localName.equalsIgnoreCase("reason")) {
			payResponseItem.setReason(builder.toString());
		} else if(localName.equalsIgnoreCase("bank_url")) {
			payResponseItem.setBankUrl(builder.toString());
		} else if(localName.equalsIgnoreCase("method")) {
			// Only a method of POST, in any case, sets the post flag; "GET" or an empty method
			// leaves it false.
			payResponseItem.setPostMethod(builder.toString().equalsIgnoreCase(POST));
		} else if(localName.equalsIgnoreCase("param")) {
			payResponseItem.getParams().add(param);
			param = null;
		} else if(param != null) {
			if(localName.equalsIgnoreCase("name")) {
				param.setName(builder.toString());
			} else if(localName.equalsIgnoreCase("value")) {
				param.setValue(builder.toString());
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		builder.append(tempString);
	}
}
