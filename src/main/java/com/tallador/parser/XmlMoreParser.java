/*
 * SAX handler that reads a list of remote app entries into AboutRemoteItem objects. An item tag
 * opens a new entry and a screens tag opens a new string list; each screen tag appends its text to
 * that list, and closing screens attaches the list to the open entry. Other child tags copy their
 * text onto the entry, which joins the result when its item tag closes. A status of fail aborts
 * with a SAXException.
 */
package com.tallador.parser;

import com.tallador.data.item.AboutRemoteItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlMoreParser extends DefaultHandler {

    private AboutRemoteItem item;
    private List<String> screens;
    private StringBuilder builder;

    private ArrayList<AboutRemoteItem> remoteItems = null;

    public ArrayList<AboutRemoteItem> getRemoteItems() {
        return remoteItems;
    }

    @Override
    public void startDocument() throws SAXException {
        remoteItems = new ArrayList<AboutRemoteItem>();
    }

    @Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
        builder = new StringBuilder();
        if(localName.equalsIgnoreCase("item")) {
            item = new AboutRemoteItem();
        } else if(localName.equalsIgnoreCase("screens")) {
            // A fresh list for each screens block, so one entry's screens are not added to the
            // next entry's list.
            screens = new ArrayList<String>();
        }
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
        if(localName.equalsIgnoreCase("status") && builder.toString().equalsIgnoreCase("fail")) {
            throw new SAXException("fail");
        }
        if(localName.equalsIgnoreCase("item")) {
            remoteItems.add(item);
        } else if(localName.equalsIgnoreCase("name")) {
            // The name tag supplies the entry's title.
            item.setTitle(builder.toString());
        } else if(localName.equalsIgnoreCase("icon")) {
            item.setIconUrl(builder.toString());
        } else if(localName.equalsIgnoreCase("android_url")) {
            item.setAndroidLink(builder.toString());
        } else if(localName.equalsIgnoreCase("ios_url")) {
            item.setIosLink(builder.toString());
        } else if(localName.equalsIgnoreCase("screens")) {
            // Attached when the block closes, after all of its screen tags have been added.
            item.setScreens(screens);
        } else if(localName.equalsIgnoreCase("screen")) {
            screens.add(builder.toString());
        } else if(localName.equalsIgnoreCase("descr")) {
            item.setDescr(builder.toString());
        }
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
        builder.append(tempString);
	}
}
