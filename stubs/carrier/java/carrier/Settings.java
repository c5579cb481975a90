// Part of the carrier server's stand-in (see CarrierServer): settings (services, products, call forward,
// password) and notifications.
package carrier;

import org.w3c.dom.Element;

class Settings {
	static void register(final CarrierServer server) {
		// a service (value-added, SMS or data package) on or off for the caller
		server.serve("setvas", new CarrierServer.Handler() {
			public String handle(Element request) {
				Element subscriber = server.caller(request);
				Element service = server.service(CarrierServer.text(request, "servicecode"));
				if (subscriber == null || service == null) {
					return CarrierServer.status(false, "Үйлчилгээ олдсонгүй");
				}
				server.setOn(service, CarrierServer.text(subscriber, "msisdn"), "1".equals(CarrierServer.text(request, "value")));
				return CarrierServer.status(true, "");
			}
		});

		// the caller's settings: value-added services, products (one current), call forward group
		server.serve("getvas", new CarrierServer.Handler() {
			public String handle(Element request) {
				Element subscriber = server.caller(request);
				if (subscriber == null) {
					return CarrierServer.status(false, "Нэвтэрч орно уу");
				}
				String msisdn = CarrierServer.text(subscriber, "msisdn");
				Element settings = server.part("settings");
				StringBuilder answer = new StringBuilder(CarrierServer.el("section_title", settings.getAttribute("vas_section")));
				for (Element service : CarrierServer.children(server.part("services"), "service")) {
					if (service.getAttribute("kind").equals("vas")) {
						answer.append("<vas>").append(item(service, CarrierServer.isOn(service, msisdn), ""))
								.append("</vas>");
					}
				}
				Element products = CarrierServer.children(settings, "products").get(0);
				answer.append(group(products, "product"));
				String current = CarrierServer.text(subscriber, "service_type_code");
				for (Element product : CarrierServer.children(products, "product")) {
					answer.append("<sub_item>").append(item(product, product.getAttribute("code").equals(current), ""))
							.append("</sub_item>");
				}
				answer.append("</product>");
				Element callforward = CarrierServer.children(settings, "callforward").get(0);
				answer.append(group(callforward, "callforward"));
				for (Element forward : CarrierServer.children(callforward, "forward")) {
					Element on = forwardOn(forward, msisdn);
					answer.append("<service>").append(item(forward, on != null, on == null ? "" : " (" + on.getAttribute("to") + " руу)"))
							.append("</service>");
				}
				answer.append("</callforward>");
				return answer.toString();
			}
		});

		// the caller's current product
		server.serve("setproduct", new CarrierServer.Handler() {
			public String handle(Element request) {
				Element subscriber = server.caller(request);
				Element product = null;
				for (Element e : CarrierServer.children(CarrierServer.children(server.part("settings"), "products").get(0), "product")) {
					if (e.getAttribute("code").equals(CarrierServer.text(request, "servicecode"))) {
						product = e;
					}
				}
				if (subscriber == null || product == null) {
					return CarrierServer.status(false, "Багц олдсонгүй");
				}
				CarrierServer.setText(subscriber, "service_type_code", product.getAttribute("code"));
				CarrierServer.setText(subscriber, "service_type_name", CarrierServer.text(product, "title"));
				return CarrierServer.status(true, "");
			}
		});

		// a call forward on to a number, or off with "(null)"
		server.serve("set_callforward", new CarrierServer.Handler() {
			public String handle(Element request) {
				Element subscriber = server.caller(request);
				Element forward = null;
				for (Element e : CarrierServer.children(CarrierServer.children(server.part("settings"), "callforward").get(0), "forward")) {
					if (e.getAttribute("code").equals(CarrierServer.text(request, "service"))) {
						forward = e;
					}
				}
				if (subscriber == null || forward == null) {
					return CarrierServer.status(false, "Дуудлага шилжүүлэх үйлчилгээ олдсонгүй");
				}
				String msisdn = CarrierServer.text(subscriber, "msisdn");
				String to = CarrierServer.text(request, "msisdn");
				server.setOn(forward, msisdn, false);
				if (!to.equals("(null)")) {
					server.setOn(forward, msisdn, true);
					forwardOn(forward, msisdn).setAttribute("to", to);
				}
				return CarrierServer.status(true, "");
			}
		});

		server.serve("passwordchange", new CarrierServer.Handler() {
			public String handle(Element request) {
				Element subscriber = server.caller(request);
				if (subscriber == null || !CarrierServer.text(subscriber, "password").equals(CarrierServer.text(request, "oldpassword"))) {
					return CarrierServer.status(false, "Хуучин нууц үг буруу байна");
				}
				CarrierServer.setText(subscriber, "password", CarrierServer.text(request, "newpassword"));
				return CarrierServer.status(true, "");
			}
		});

		// the caller's notifications newer than last_noti_id, by section
		server.serve("getNotification", new CarrierServer.Handler() {
			public String handle(Element request) {
				Element subscriber = server.caller(request);
				if (subscriber == null) {
					return CarrierServer.status(false, "Нэвтэрч орно уу");
				}
				String msisdn = CarrierServer.text(subscriber, "msisdn");
				int last = Integer.parseInt(CarrierServer.text(request, "last_noti_id"));
				StringBuilder answer = new StringBuilder();
				Element notifications = server.part("notifications");
				for (Element section : CarrierServer.children(notifications, "section")) {
					StringBuilder items = new StringBuilder();
					for (Element n : CarrierServer.children(section, "notification")) {
						if (n.getAttribute("to").equals(msisdn) && Integer.parseInt(n.getAttribute("id")) > last) {
							items.append("<item>").append(CarrierServer.el("id", n.getAttribute("id")))
									.append(CarrierServer.el("title", CarrierServer.text(n, "title")))
									.append(CarrierServer.el("detail", CarrierServer.text(n, "detail")))
									.append(CarrierServer.el("html", CarrierServer.text(n, "html"))).append("</item>");
						}
					}
					if (items.length() > 0) {
						answer.append(CarrierServer.el("section_title", section.getAttribute("title"))).append(items);
					}
				}
				return answer.toString();
			}
		});
	}

	/** The opening tag and the name and desc of a product or call forward group. */
	static String group(Element group, String tag) {
		return CarrierServer.el("section_title", group.getAttribute("section")) + "<" + tag + ">"
				+ CarrierServer.el("name", group.getAttribute("name")) + CarrierServer.el("desc", group.getAttribute("desc"));
	}

	/** servicecode, title, detail and value of a service, product or forward. */
	static String item(Element e, boolean on, String more) {
		return CarrierServer.el("servicecode", e.getAttribute("code")) + CarrierServer.el("title", CarrierServer.text(e, "title"))
				+ CarrierServer.el("detail", CarrierServer.text(e, "detail") + more) + CarrierServer.el("value", on ? 1 : 0);
	}

	/** The forward's <on> of that number, or null. */
	static Element forwardOn(Element forward, String msisdn) {
		for (Element on : CarrierServer.children(forward, "on")) {
			if (on.getTextContent().equals(msisdn)) {
				return on;
			}
		}
		return null;
	}
}
