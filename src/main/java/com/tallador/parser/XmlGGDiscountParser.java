/*
 * SAX handler that turns a discount XML feed into a list of GGDiscountItem objects, each holding
 * section headers and sub items in document order. startDocument creates the list, startElement
 * resets the text buffer and opens a new item or sub item, characters collects text, and
 * endElement copies the buffered text into whichever object is currently open. A status element
 * whose text is fail stops the parse with a SAXException.
 */
package com.tallador.parser;

import com.tallador.data.item.GGDiscountItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.utils.StringUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlGGDiscountParser extends DefaultHandler {

	GGDiscountItem ggDiscount;
	GGDiscountItem.GGItem ggSubItem;
	StringBuilder builder;
	
    /**
     * Null until startDocument runs; after a parse aborted by a fail status it holds only the
     * items completed before the abort.
     */
    private ArrayList<GGDiscountItem> ggDiscountItems = null;

    public ArrayList<GGDiscountItem> getDiscountItems() {
        return ggDiscountItems;
    }
    
    @Override
	public void startDocument() throws SAXException {
		ggDiscountItems = new ArrayList<GGDiscountItem>();
	}
    
    @Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Reset on every opening tag so each leaf element's value starts empty; characters may
		// deliver one text node in several chunks, which is why it appends.
		builder = new StringBuilder();
		if(localName.equalsIgnoreCase("item")) {
			ggDiscount = new GGDiscountItem();
		} else if(localName.equalsIgnoreCase("sub_item")) {
			ggSubItem = new GGDiscountItem.GGItem();
		}
	}
    
    @Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The tag name is matched case-sensitively here, unlike the other tags, while the fail
		// text is matched in any case.
		if(localName.equals("status") && builder.toString().equalsIgnoreCase("fail")) {
			throw new SAXException("fail");
		}
		if(localName.equalsIgnoreCase("item")) {
			ggDiscountItems.add(ggDiscount);
		} else if(localName.equalsIgnoreCase("img")) {
			ggDiscount.setImgUrl(builder.toString());
		} else if(localName.equalsIgnoreCase("title")) {
			ggDiscount.setTitle(builder.toString());
		} else if(localName.equalsIgnoreCase("requirement_text")) {
			// Requirement text becomes a header inside the current item's sub item list, so
			// headers and sub items interleave in the order they appear.
			ggDiscount.getSubItems().add(new SectionItem(builder.toString()));
		} else if(localName.equalsIgnoreCase("sub_item")) {
			ggDiscount.getSubItems().add(ggSubItem);
		} else if(localName.equalsIgnoreCase("id")) {
			// The id, percent, time and sms values go to the most recently opened sub item, not to
			// the outer item.
			ggSubItem.setId(builder.toString());
		} else if(localName.equalsIgnoreCase("discount_percent")) {
			ggSubItem.setPercent(builder.toString());
		} else if(localName.equalsIgnoreCase("time_sheet")) {
			ggSubItem.setTime(builder.toString());
		} else if(localName.equalsIgnoreCase("sms")) {
			ggSubItem.setSms(builder.toString());
		} else if(localName.equalsIgnoreCase("gg_amt")) {
			String amount = builder.toString();
			// Empty text or the literal null becomes 0; otherwise Integer.valueOf parses it, so
			// "150" gives 150 and a non-integer such as "1.5" throws NumberFormatException out of
			// the parse.
			if(StringUtils.isNullOrEmpty(amount) || amount.equalsIgnoreCase("null"))ggSubItem.setAmount(0);
			else ggSubItem.setAmount(Integer.valueOf(amount));
		}
	}
    
    @Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		builder.append(tempString);
	}
}
