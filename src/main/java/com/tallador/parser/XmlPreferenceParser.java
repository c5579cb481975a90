/*
 * Turns a preference document into a list of SectionItem, VasItem, ProductItem and CallForwardItem
 * entries in document order. Products hold SubProductItems from their sub_item children, and
 * call-forward groups hold ServiceItems from their service children. Each container is opened at
 * its start tag, kept in a field while its children are read, and added to its parent or to the
 * list at its end tag. Leaf tags such as title or value are shared by several kinds, so endElement
 * picks the receiver by a fixed order of the open fields.
 */
package com.tallador.parser;

import com.tallador.data.item.BaseItem;
import com.tallador.data.item.CallForwardItem;
import com.tallador.data.item.ProductItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.item.VasItem;
import com.tallador.data.utils.StringUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlPreferenceParser extends DefaultHandler {

	private StringBuilder builder;

	// switch
	private VasItem vasItem;
	// radio group
	private ProductItem productItem;
	private ProductItem.SubProductItem subProductItem;
	// switch group
	private CallForwardItem callForwardItem;
	private CallForwardItem.ServiceItem serviceItem;

	private ArrayList<BaseItem> preferenceItems = null;

	public ArrayList<BaseItem> getPreferenceItems() {
		return preferenceItems;
	}

	@Override
	public void startDocument() throws SAXException {
		preferenceItems = new ArrayList<BaseItem>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		builder = new StringBuilder();
		if(localName.equalsIgnoreCase("vas")) {
			vasItem = new VasItem();
		} else if(localName.equalsIgnoreCase("product")) {
			productItem = new ProductItem();
		} else if(localName.equalsIgnoreCase("sub_item")) {
			subProductItem = new ProductItem.SubProductItem();
		} else if(localName.equalsIgnoreCase("callforward")) {
			callForwardItem = new CallForwardItem();
		} else if(localName.equalsIgnoreCase("service")) {
			serviceItem = new CallForwardItem.ServiceItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The text is read once here because the buffer holds only the text since the latest start
		// tag, which for a leaf element is its full content.
		String text = builder.toString();
		if(localName.equalsIgnoreCase("section_title")) {
			preferenceItems.add(new SectionItem(text));
		} else if(localName.equalsIgnoreCase("vas")) {
			preferenceItems.add(vasItem);
			vasItem = null;
		} else if(localName.equalsIgnoreCase("product")) {
			preferenceItems.add(productItem);
			productItem = null;
		} else if(localName.equalsIgnoreCase("sub_item")) {
			// A sub_item outside any product is dropped rather than added to the list.
			if(productItem != null) {
				productItem.getSubItems().add(subProductItem);
			}
			subProductItem = null;
		} else if(localName.equalsIgnoreCase("callforward")) {
			preferenceItems.add(callForwardItem);
			callForwardItem = null;
		} else if(localName.equalsIgnoreCase("service")) {
			if(callForwardItem != null) {
				callForwardItem.getServiceItems().add(serviceItem);
			}
			serviceItem = null;
		} else if(localName.equalsIgnoreCase("name")) {
			// name and desc go to the open product first and then to the open call-forward group;
			// with neither open they are ignored, even inside a sub_item or service.
			if(productItem != null) {
				productItem.setName(text);
			} else if(callForwardItem != null) {
				callForwardItem.setName(text);
			}
		} else if(localName.equalsIgnoreCase("desc")) {
			if(productItem != null) {
				productItem.setDesc(text);
			} else if(callForwardItem != null) {
				callForwardItem.setDesc(text);
			}
		} else if(localName.equalsIgnoreCase("servicecode")) {
			// Inner levels win here: inside a sub_item within a product, subProductItem is set and
			// takes the service code, and a vas receives it only when no sub_item or service is
			// open.
			if(subProductItem != null) {
				subProductItem.setServiceCode(text);
			} else if(serviceItem != null) {
				serviceItem.setServiceCode(text);
			} else if(vasItem != null) {
				vasItem.setServiceCode(text);
			}
		} else if(localName.equalsIgnoreCase("title")) {
			if(subProductItem != null) {
				subProductItem.setTitle(text);
			} else if(serviceItem != null) {
				serviceItem.setTitle(text);
			} else if(vasItem != null) {
				vasItem.setTitle(text);
			}
		} else if(localName.equalsIgnoreCase("detail")) {
			if(subProductItem != null) {
				subProductItem.setDetail(text);
			} else if(serviceItem != null) {
				serviceItem.setDetail(text);
			} else if(vasItem != null) {
				vasItem.setDetail(text);
			}
		} else if(localName.equalsIgnoreCase("value")) {
			// An empty value returns before parsing. Otherwise "1" turns the setting on and any
			// other integer, such as "0" or "2", turns it off; non-numeric text or text with
			// spaces throws NumberFormatException.
			if(StringUtils.isNullOrEmpty(text)) {
				return;
			}
			boolean on = Integer.valueOf(text) == 1;
			if(subProductItem != null) {
				subProductItem.setOn(on);
			} else if(serviceItem != null) {
				serviceItem.setOn(on);
			} else if(vasItem != null) {
				vasItem.setOn(on);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		builder.append(tempString);
	}
}
