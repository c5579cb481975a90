/*
 * SAX handler that writes a login response straight into the shared LoginInfo singleton rather
 * than building a list. startElement clears the text buffer, characters collects text and
 * endElement maps each known tag onto one LoginInfo setter. It never throws on a failed status:
 * the status only sets the success flag, so callers read success and reason from LoginInfo after
 * parsing. Values from an earlier response stay in the singleton wherever this one leaves a field
 * empty or absent.
 */
package com.tallador.parser;

import android.annotation.SuppressLint;

import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlLoginParser extends DefaultHandler {

	StringBuilder builder;

	private static final String SUCCESS = "SUCCESS";
	private static final String FAIL = "FAIL";

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		builder = new StringBuilder();
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String item = builder.toString();
		// Only FAIL or SUCCESS, in any case, change the flag; any other status text leaves the
		// previous value.
		if(localName.equalsIgnoreCase("status")) {
			if(item.equalsIgnoreCase(FAIL)) {
				LoginInfo.getInstance().setSuccess(false);
			} else if(item.equalsIgnoreCase(SUCCESS)) {
				LoginInfo.getInstance().setSuccess(true);
			}
		} else if(localName.equalsIgnoreCase("reason")) {
			// Reason, token, owner, msisdn and the service and payment fields are stored even when
			// empty, unlike the numeric and date fields below.
			LoginInfo.getInstance().setReason(item);
		} else if(localName.equalsIgnoreCase("token")) {
			LoginInfo.getInstance().setToken(item);
		} else if(localName.equalsIgnoreCase("now")) {
			if(!StringUtils.isNullOrEmpty(item)) {
				LoginInfo.getInstance().setNow(item);
			}
		} else if(localName.equalsIgnoreCase("owner_name")) {
			LoginInfo.getInstance().setOwner(item);
		} else if(localName.equalsIgnoreCase("msisdn")) {
			LoginInfo.getInstance().setMsisdn(item);
		} else if(localName.equalsIgnoreCase("service_type_code")) {
			LoginInfo.getInstance().setServiceType(item);
		} else if(localName.equalsIgnoreCase("service_type_name")) {
			LoginInfo.getInstance().setServiceName(item);
		} else if(localName.equalsIgnoreCase("payment_type_code")) {
			LoginInfo.getInstance().setPaymentType(item);
		} else if(localName.equalsIgnoreCase("payment_type_name")) {
			LoginInfo.getInstance().setPaymentName(item);
		} else if(localName.equalsIgnoreCase("remains")) {
			// Empty numeric fields are skipped; non-empty ones go through Float.valueOf, so "12.5"
			// gives 12.5f and non-numeric text throws NumberFormatException out of the parse.
			if(!StringUtils.isNullOrEmpty(item)) {
				LoginInfo.getInstance().setRemains(Float.valueOf(item));
			}
		} else if(localName.equalsIgnoreCase("gg")) {
			if(!StringUtils.isNullOrEmpty(item)) {
				LoginInfo.getInstance().setGg(Float.valueOf(item));
			}
		} else if(localName.equalsIgnoreCase("invoice")) {
			if(!StringUtils.isNullOrEmpty(item)) {
				LoginInfo.getInstance().setInvoice(Float.valueOf(item));
			}
		} else if(localName.equalsIgnoreCase("call_limit")) {
			if(!StringUtils.isNullOrEmpty(item)) {
				LoginInfo.getInstance().setCallLimit(Float.valueOf(item));
			}
		} else if(localName.equalsIgnoreCase("call_used")) {
			if(!StringUtils.isNullOrEmpty(item)) {
				LoginInfo.getInstance().setCallUsed(Float.valueOf(item));
			}
		} else if(localName.equalsIgnoreCase("sms_limit")) {
			if(!StringUtils.isNullOrEmpty(item)) {
				LoginInfo.getInstance().setSmsLimit(Float.valueOf(item));
			}
		} else if(localName.equalsIgnoreCase("sms_used")) {
			if(!StringUtils.isNullOrEmpty(item)) {
				LoginInfo.getInstance().setSmsUsed(Float.valueOf(item));
			}
		} else if(localName.equalsIgnoreCase("data_limit")) {
			if(!StringUtils.isNullOrEmpty(item)) {
				LoginInfo.getInstance().setDataLimit(Float.valueOf(item));
			}
		} else if(localName.equalsIgnoreCase("data_used")) {
			if(!StringUtils.isNullOrEmpty(item)) {
				LoginInfo.getInstance().setDataUsed(Float.valueOf(item));
			}
		} else if(localName.equalsIgnoreCase("bill_date")) {
			if(!StringUtils.isNullOrEmpty(item)) {
				LoginInfo.getInstance().setBill(item);
			}
		} else if(localName.equalsIgnoreCase("icon")) {
			if(!StringUtils.isNullOrEmpty(item)) {
				// The icon number is shifted to start at zero, so "1" stores 0 and "3" stores 2.
				LoginInfo.getInstance().setIconId(Integer.valueOf(item) - 1);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		builder.append(tempString);
	}

}
