// Part of the carrier server's stand-in (see CarrierServer): GG bonus: discounts, shop, packages.
package carrier;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Bonus {
	private static final String[] DISCOUNT_FIELDS = {"id", "discount_percent", "time_sheet", "sms", "gg_amt"};
	private static final String[] SHOP_FIELDS = {"id", "title", "img", "gg_amt", "descr"};
	private static final String[] PACKET_FIELDS = {"id", "title", "postpaid_valid_date", "prepaid_valid_date", "sms", "gg_amt"};

	static void register(final CarrierServer server) {
		// discounts: each partner with its requirement lines and discounts, in their order
		server.serve("get_gg_discount", new CarrierServer.Handler() {
			public String handle(Element request) {
				StringBuilder answer = new StringBuilder();
				for (Element partner : CarrierServer.children(server.part("gg_discounts"), "partner")) {
					answer.append("<item>");
					for (Element e : CarrierServer.children(partner, null)) {
						if (e.getNodeName().equals("sub_item")) {
							answer.append(item("sub_item", e, DISCOUNT_FIELDS));
						} else {
							answer.append(CarrierServer.el(e.getNodeName(), e.getTextContent().trim()));
						}
					}
					answer.append("</item>");
				}
				return answer.toString();
			}
		});
		server.serve("get_gg_shop", new CarrierServer.Handler() {
			public String handle(Element request) {
				StringBuilder answer = new StringBuilder();
				for (Element e : CarrierServer.children(server.part("gg_shop"), "item")) {
					answer.append(item("item", e, SHOP_FIELDS));
				}
				return answer.toString();
			}
		});
		server.serve("get_gg_packet", new CarrierServer.Handler() {
			public String handle(Element request) {
				StringBuilder answer = new StringBuilder();
				for (Element section : CarrierServer.children(server.part("gg_packets"), "section")) {
					answer.append(CarrierServer.el("section_title", CarrierServer.text(section, "section_title")));
					for (Element e : CarrierServer.children(section, "packet")) {
						answer.append(item("item", e, PACKET_FIELDS));
					}
				}
				return answer.toString();
			}
		});

		// taking an offer: the discount and the package by their sms, the shop's goods by id
		server.serve("gg_discount", new CarrierServer.Handler() {
			public String handle(Element request) {
				return take(server, request, "sms", "Хөнгөлөлт олдсонгүй");
			}
		});
		server.serve("gg_shop", new CarrierServer.Handler() {
			public String handle(Element request) {
				return take(server, request, "id", "Бараа олдсонгүй");
			}
		});
		server.serve("gg_packet", new CarrierServer.Handler() {
			public String handle(Element request) {
				return take(server, request, "sms", "Багц олдсонгүй");
			}
		});
	}

	/** Takes the offer's price off the caller's GG points and records it, or refuses. */
	private static String take(CarrierServer server, Element request, String key, String unknown) {
		String type = CarrierServer.text(request, "type");
		String code = CarrierServer.text(request, key);
		Element subscriber = server.caller(request);
		if (subscriber == null) {
			return CarrierServer.status(false, "Нэвтэрч орно уу");
		}
		Element offer = offer(server, type, code);
		if (offer == null) {
			return CarrierServer.status(false, unknown);
		}
		int points = Integer.parseInt(CarrierServer.text(subscriber, "gg"));
		int price = Integer.parseInt(CarrierServer.text(offer, "gg_amt"));
		if (points < price) {
			return CarrierServer.status(false, "GG оноо хүрэлцэхгүй байна");
		}
		CarrierServer.setText(subscriber, "gg", String.valueOf(points - price));
		Element taken = (Element) server.part("gg_taken").appendChild(server.data.createElement("taken"));
		CarrierServer.setText(taken, "msisdn", CarrierServer.text(subscriber, "msisdn"));
		CarrierServer.setText(taken, "type", type);
		CarrierServer.setText(taken, "code", code);
		CarrierServer.setText(taken, "gg_amt", String.valueOf(price));
		CarrierServer.setText(taken, "date", CarrierServer.today());
		return CarrierServer.status(true, "Үлдсэн GG оноо: " + (points - price));
	}

	/** The offer a take request names: a discount's sub_item, a shop item or a package. */
	private static Element offer(CarrierServer server, String type, String code) {
		String[] where = type.equals("gg_discount") ? new String[] {"gg_discounts", "sub_item", "sms"}
				: type.equals("gg_shop") ? new String[] {"gg_shop", "item", "id"} : new String[] {"gg_packets", "packet", "sms"};
		NodeList list = server.part(where[0]).getElementsByTagName(where[1]);
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			if (!code.isEmpty() && CarrierServer.text(e, where[2]).equals(code)) {
				return e;
			}
		}
		return null;
	}

	private static String item(String name, Element e, String[] fields) {
		return "<" + name + ">" + CarrierServer.fields(e, fields) + "</" + name + ">";
	}

	// ---- for the tests

	/** What a number has taken, one "type code points" a line. */
	public static String taken(CarrierServer server, String msisdn) {
		synchronized (server) {
			StringBuilder out = new StringBuilder();
			for (Element e : CarrierServer.children(server.part("gg_taken"), "taken")) {
				if (CarrierServer.text(e, "msisdn").equals(msisdn)) {
					out.append(CarrierServer.text(e, "type")).append(' ').append(CarrierServer.text(e, "code")).append(' ')
							.append(CarrierServer.text(e, "gg_amt")).append('\n');
				}
			}
			return out.toString();
		}
	}

	/** Withdraws an offer from its catalogue, as the carrier may while a list is on the user's screen. */
	public static void withdraw(CarrierServer server, String type, String code) {
		synchronized (server) {
			Element offer = offer(server, type, code);
			offer.getParentNode().removeChild(offer);
		}
	}

	/** Sets an offer's price in its catalogue, as the carrier may leave it empty. */
	public static void price(CarrierServer server, String type, String code, String points) {
		synchronized (server) {
			CarrierServer.setText(offer(server, type, code), "gg_amt", points);
		}
	}
}
