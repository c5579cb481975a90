// Part of the carrier server's stand-in (see CarrierServer): payments: bills, top-up cards, paying by bank, history.
// The bank's site is not rebuilt: a payment waits for the bank until a test confirms it with confirm(order).
package carrier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;

public class Payments {
	private static CarrierServer server;

	static void register(final CarrierServer server) {
		Payments.server = server;

		// the caller's bills (postpaid) or the top-up cards (prepaid), read by XmlPaymentMeParser
		server.serve("getinvoice", new CarrierServer.Handler() {
			public String handle(Element request) {
				Element subscriber = server.caller(request);
				if (subscriber == null) {
					return "";
				}
				StringBuilder answer = new StringBuilder();
				if (!"Postpaid".equalsIgnoreCase(CarrierServer.text(subscriber, "payment_type_name"))) {
					for (Element card : CarrierServer.children(server.part("payments"), "card")) {
						answer.append("<card>").append(CarrierServer.el("amount", CarrierServer.text(card, "amount")))
								.append(CarrierServer.el("icon", CarrierServer.text(card, "icon")))
								.append(CarrierServer.el("desc", CarrierServer.text(card, "desc"))).append("</card>");
					}
					return answer.toString();
				}
				List<Element> bills = bills(CarrierServer.text(subscriber, "msisdn"));
				Collections.reverse(bills);
				for (int i = 0; i < bills.size(); i++) {
					Element bill = bills.get(i);
					answer.append("<section>");
					if (i == 0) {
						answer.append(CarrierServer.el("section_title", "ЭНЭ САРЫН ТӨЛБӨР"));
					} else if (i == 1) {
						answer.append(CarrierServer.el("section_title", "ӨМНӨХ САРУУДЫН ТӨЛБӨР"));
					}
					for (String name : new String[] {"type", "invoice_date", "amount", "paidamount", "paiddate"}) {
						answer.append(CarrierServer.el(name, CarrierServer.text(bill, name)));
					}
					for (Element item : CarrierServer.children(bill, "item")) {
						answer.append("<item>").append(CarrierServer.el("title", CarrierServer.text(item, "title")))
								.append(CarrierServer.el("amt", CarrierServer.text(item, "amt"))).append("</item>");
					}
					answer.append("</section>");
				}
				return answer.toString();
			}
		});

		// a payment for a number by bank: kept as waiting for the bank; the answer tells the app where to send the payer
		server.serve("pay", new CarrierServer.Handler() {
			public String handle(Element request) {
				String msisdn = CarrierServer.text(request, "msisdn");
				Element bank = bank(CarrierServer.text(request, "bank"));
				BigDecimal amount;
				try {
					amount = new BigDecimal(CarrierServer.text(request, "amount"));
				} catch (NumberFormatException e) {
					amount = BigDecimal.ZERO;
				}
				String reason = null;
				if (server.caller(request) == null) {
					reason = "Нэвтэрч орно уу";
				} else if (server.subscriber(msisdn) == null) {
					reason = "Ийм дугаар бүртгэлгүй байна";
				} else if (amount.signum() <= 0) {
					reason = "Төлөх дүн буруу байна";
				} else if (bank == null) {
					reason = "Банкаа сонгоно уу";
				}
				if (reason != null) {
					return CarrierServer.el("status", "FAIL") + CarrierServer.el("reason", reason);
				}
				int order = 1;
				for (Element payment : CarrierServer.children(server.part("payments"), "payment")) {
					order = Math.max(order, Integer.parseInt(CarrierServer.text(payment, "order")) + 1);
				}
				String sum = amount.stripTrailingZeros().toPlainString();
				Element payment = server.data.createElement("payment");
				server.part("payments").appendChild(payment);
				CarrierServer.setText(payment, "order", String.valueOf(order));
				CarrierServer.setText(payment, "msisdn", msisdn);
				CarrierServer.setText(payment, "amount", sum);
				CarrierServer.setText(payment, "bank", bank.getAttribute("code"));
				CarrierServer.setText(payment, "status", "waiting");
				CarrierServer.setText(payment, "paiddate", "");

				String[][] params = {{"order_id", String.valueOf(order)}, {"msisdn", msisdn}, {"amount", sum}};
				String url = CarrierServer.text(bank, "url");
				String method = CarrierServer.text(bank, "method");
				StringBuilder answer = new StringBuilder(CarrierServer.el("status", "SUCCESS") + CarrierServer.el("reason", ""));
				StringBuilder query = new StringBuilder();
				for (String[] param : params) {
					answer.append("<param>").append(CarrierServer.el("name", param[0]))
							.append(CarrierServer.el("value", param[1])).append("</param>");
					query.append(query.length() == 0 ? "?" : "&").append(param[0]).append('=').append(param[1]);
				}
				if (!"POST".equalsIgnoreCase(method)) {
					url += query;
				}
				return answer.append(CarrierServer.el("bank_url", url)).append(CarrierServer.el("method", method)).toString();
			}
		});

		// the caller's paid payments, newest first, a section for each month
		server.serve("getpaymenthistory", new CarrierServer.Handler() {
			public String handle(Element request) {
				Element subscriber = server.caller(request);
				if (subscriber == null) {
					return "";
				}
				List<Element> paid = new ArrayList<Element>();
				for (Element payment : CarrierServer.children(server.part("payments"), "payment")) {
					if (CarrierServer.text(payment, "msisdn").equals(CarrierServer.text(subscriber, "msisdn"))
							&& "paid".equals(CarrierServer.text(payment, "status"))) {
						paid.add(payment);
					}
				}
				Collections.sort(paid, new Comparator<Element>() {
					public int compare(Element a, Element b) {
						int byDate = CarrierServer.text(b, "paiddate").compareTo(CarrierServer.text(a, "paiddate"));
						return byDate != 0 ? byDate : Integer.parseInt(CarrierServer.text(b, "order"))
								- Integer.parseInt(CarrierServer.text(a, "order"));
					}
				});
				StringBuilder answer = new StringBuilder();
				String month = null;
				for (Element payment : paid) {
					String date = CarrierServer.text(payment, "paiddate");
					if (!date.substring(0, 7).equals(month)) {
						month = date.substring(0, 7);
						answer.append(CarrierServer.el("section_title", month.substring(0, 4) + " оны "
								+ Integer.parseInt(month.substring(5)) + " сар"));
					}
					answer.append("<item>").append(CarrierServer.el("amount", CarrierServer.text(payment, "amount")))
							.append(CarrierServer.el("paiddate", date)).append("</item>");
				}
				return answer.toString();
			}
		});
	}

	/** The bank confirms a waiting payment, as after the payer paid on its site: the payment is paid today; a
	 *  prepaid number's remains grow by its amount, and a postpaid number's oldest bill not yet paid in full takes
	 *  it. False for an unknown or paid order. */
	public static boolean confirm(String order) {
		synchronized (server) {
			Element payment = payment(order);
			if (payment == null || !"waiting".equals(CarrierServer.text(payment, "status"))) {
				return false;
			}
			CarrierServer.setText(payment, "status", "paid");
			CarrierServer.setText(payment, "paiddate", CarrierServer.today());
			BigDecimal amount = new BigDecimal(CarrierServer.text(payment, "amount"));
			Element subscriber = server.subscriber(CarrierServer.text(payment, "msisdn"));
			if (!"Postpaid".equalsIgnoreCase(CarrierServer.text(subscriber, "payment_type_name"))) {
				BigDecimal remains = new BigDecimal(CarrierServer.text(subscriber, "remains"));
				CarrierServer.setText(subscriber, "remains", remains.add(amount).stripTrailingZeros().toPlainString());
				return true;
			}
			for (Element bill : bills(CarrierServer.text(payment, "msisdn"))) {
				BigDecimal paid = new BigDecimal(CarrierServer.text(bill, "paidamount"));
				if (paid.compareTo(new BigDecimal(CarrierServer.text(bill, "amount"))) < 0) {
					CarrierServer.setText(bill, "paidamount", paid.add(amount).stripTrailingZeros().toPlainString());
					CarrierServer.setText(bill, "paiddate", CarrierServer.today());
					break;
				}
			}
			return true;
		}
	}

	/** A payment's field as the stand-in holds it now (order, msisdn, amount, bank, status, paiddate), or null. */
	public static String payment(String order, String name) {
		synchronized (server) {
			Element payment = payment(order);
			return payment == null ? null : CarrierServer.text(payment, name);
		}
	}

	/** A bill's field as the stand-in holds it now, by number and month (invoice_date), or null. */
	public static String bill(String msisdn, String invoiceDate, String name) {
		synchronized (server) {
			for (Element bill : bills(msisdn)) {
				if (CarrierServer.text(bill, "invoice_date").equals(invoiceDate)) {
					return CarrierServer.text(bill, name);
				}
			}
			return null;
		}
	}

	private static Element payment(String order) {
		for (Element payment : CarrierServer.children(server.part("payments"), "payment")) {
			if (CarrierServer.text(payment, "order").equals(order)) {
				return payment;
			}
		}
		return null;
	}

	/** A number's bills, oldest first. */
	private static List<Element> bills(String msisdn) {
		List<Element> bills = new ArrayList<Element>();
		for (Element bill : CarrierServer.children(server.part("payments"), "bill")) {
			if (CarrierServer.text(bill, "msisdn").equals(msisdn)) {
				bills.add(bill);
			}
		}
		Collections.sort(bills, new Comparator<Element>() {
			public int compare(Element a, Element b) {
				return CarrierServer.text(a, "invoice_date").compareTo(CarrierServer.text(b, "invoice_date"));
			}
		});
		return bills;
	}

	private static Element bank(String code) {
		for (Element bank : CarrierServer.children(server.part("payments"), "bank")) {
			if (bank.getAttribute("code").equals(code)) {
				return bank;
			}
		}
		return null;
	}
}
