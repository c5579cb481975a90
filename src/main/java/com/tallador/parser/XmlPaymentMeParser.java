/*
 * SAX handler that reads a payment XML feed into one list whose shape depends on the user's plan.
 * Post-paid users get invoice sections, each with pay items, plus any section headers; pre-paid
 * users get a fixed header followed by card payments. The plan is read from LoginInfo when the
 * parser is constructed, so LoginInfo must already be filled at that point. startElement opens the
 * objects, characters buffers text and endElement fills and appends them.
 */
package com.tallador.parser;

import com.tallador.data.item.BaseItem;
import com.tallador.data.item.PaymentCardItem;
import com.tallador.data.item.PaymentInvoiceItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.StringUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlPaymentMeParser extends DefaultHandler {

	/**
	 * Title of the header placed first in the list for pre-paid users.
	 */
	private static final String CARD_TYPE = "\u041a\u0410\u0420\u0422\u042b\u041d \u0422\u04e8\u0420\u04e8\u041b";
	
	private StringBuilder builder;
	/**
	 * Counts sections seen for post-paid users; only the section opened while it is zero is marked
	 * as now.
	 */
	private int sectionGroupIndex;
	private boolean isPostPaidUser = LoginInfo.getInstance().isPostPaidUser();
	
	// PrePaid
	private PaymentCardItem cardItem;
	// PostPaid
	private PaymentInvoiceItem invoiceItem;
	private PaymentInvoiceItem.PayItem payItem;

	private ArrayList<BaseItem> paymentItems = null;

	public ArrayList<BaseItem> getMeItems() {
		return paymentItems;
	}

	@Override
	public void startDocument() throws SAXException {
		paymentItems = new ArrayList<BaseItem>();
		// Pre-paid lists start with the fixed card header. For post-paid users the counter is not
		// touched here and keeps its earlier value, zero for a new instance.
		if (!isPostPaidUser) {
			paymentItems.add(new SectionItem(CARD_TYPE));
			sectionGroupIndex = 0;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		builder = new StringBuilder();
		if(isPostPaidUser) {
			if (localName.equalsIgnoreCase("section")) {
				invoiceItem = new PaymentInvoiceItem();
				// With sections A, B and C, A gets now true while B and C get false.
				invoiceItem.setNow(sectionGroupIndex == 0);
				sectionGroupIndex++;
			} else if (localName.equalsIgnoreCase("item")) {
				payItem = new PaymentInvoiceItem.PayItem();
			}
		} else {
			if (localName.equalsIgnoreCase("card")) {
				cardItem = new PaymentCardItem();
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Tags that close before the first section or card opens are ignored, because the matching
		// object is still null.
		if(isPostPaidUser && invoiceItem != null) {
			if(localName.equalsIgnoreCase("section")) {
				paymentItems.add(invoiceItem);
			} else if(localName.equalsIgnoreCase("amount")) {
				String amountStr = builder.toString();
				if (!StringUtils.isNullOrEmpty(amountStr)) {
					float amount = Float.valueOf(amountStr);
					invoiceItem.setAmount(amount);
				}
			} else if(localName.equalsIgnoreCase("paidamount")) {
				String amountStr = builder.toString();
				if (!StringUtils.isNullOrEmpty(amountStr)) {
					float amount = Float.valueOf(amountStr);
					invoiceItem.setPaidAmount(amount);
				}
			} else if(localName.equalsIgnoreCase("paiddate")) {
				invoiceItem.setPaidDate(builder.toString());
			} else if(localName.equalsIgnoreCase("invoice_date")) {
				invoiceItem.setInvoiceDate(builder.toString());
			} else if(localName.equalsIgnoreCase("section_title")) {
				// Headers are appended at once, so a header inside a section lands in the list
				// before that section's invoice, which is added only when the section closes.
				paymentItems.add(new SectionItem(builder.toString()));
			} else if(localName.equalsIgnoreCase("type")) {
				invoiceItem.setType(builder.toString());
			} else if(localName.equalsIgnoreCase("item")) {
				// Items and their amt and title tags target the most recently opened pay item.
				invoiceItem.getSubItems().add(payItem);
			} else if(localName.equalsIgnoreCase("amt")) {
				String amountStr = builder.toString();
				if (!StringUtils.isNullOrEmpty(amountStr)) {
					float amount = Float.valueOf(amountStr);
					payItem.setAmount(amount);
				}
			} else if(localName.equalsIgnoreCase("title")) {
				payItem.setTitle(builder.toString());
			}
		} else if(!isPostPaidUser && cardItem != null) {
			if (localName.equalsIgnoreCase("card")) {
				paymentItems.add(cardItem);
			} else if (localName.equalsIgnoreCase("amount")) {
				// Empty amounts are skipped; "2000.5" becomes 2000.5f, and non-numeric text throws
				// NumberFormatException.
				String amountStr = builder.toString();
				if (!StringUtils.isNullOrEmpty(amountStr)) {
					float amount = Float.valueOf(amountStr);
					cardItem.setAmount(amount);
				}
			} else if (localName.equalsIgnoreCase("icon")) {
				cardItem.setIconUrl(builder.toString());
			} else if (localName.equalsIgnoreCase("desc")) {
				cardItem.setDesc(builder.toString());
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		builder.append(tempString);
	}
}
