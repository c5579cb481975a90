package com.tallador.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallador.data.utils.LoginInfo;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The login answer, read as the app reads it, fills LoginInfo. */
public class XmlLoginParserTest {
	private static LoginInfo parse(String answer) throws Exception {
		// LoginInfo is one shared instance, so it is cleared first, or fields from an earlier test
		// would stay.
		LoginInfo.Clear();
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(new XmlLoginParser());
		reader.parse(new InputSource(new ByteArrayInputStream(answer.getBytes())));
		return LoginInfo.getInstance();
	}

	@Test
	public void successFillsTheAccount() throws Exception {
		LoginInfo info = parse("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><status>SUCCESS</status>"
				+ "<token>abc</token><msisdn>99112233</msisdn><payment_type_name>Postpaid</payment_type_name>"
				+ "<invoice>25400</invoice><call_used>120</call_used><call_limit>300</call_limit>"
				+ "<data_used></data_used><icon>2</icon></response>");
		assertTrue(info.isSuccess());
		assertEquals("abc", info.getToken());
		assertEquals("99112233", info.getMsisdn());
		assertTrue(info.isPostPaidUser());
		assertEquals(25400f, info.getInvoice(), 0);
		assertEquals(120f, info.getCallUsed(), 0);
		assertEquals(300f, info.getCallLimit(), 0);
		// An empty data_used reads as 0.
		assertEquals(0f, info.getDataUsed(), 0);
		// Icon 2 in the answer gives icon id 1.
		assertEquals(1, info.getIconId());
	}

	@Test
	public void failKeepsTheReason() throws Exception {
		// The status is lower-case here, and Prepaid must not count as postpaid.
		LoginInfo info = parse("<response><status>fail</status><reason>Нууц үг буруу</reason>"
				+ "<payment_type_name>Prepaid</payment_type_name></response>");
		assertFalse(info.isSuccess());
		assertEquals("Нууц үг буруу", info.getReason());
		assertFalse(info.isPostPaidUser());
	}
}
