// Part of the carrier server's stand-in (see CarrierServer): help: PUK code, SMS and data packages, unit gift, unit loan.
package carrier;

import org.w3c.dom.Element;

class Help {
	static void register(final CarrierServer server) {
		// the caller's PUK code (XmlPukParser)
		server.serve("getPUKCode", new CarrierServer.Handler() {
			public String handle(Element request) {
				Element subscriber = server.caller(request);
				if (subscriber == null) {
					return CarrierServer.status(false, "Хэрэглэгч олдсонгүй");
				}
				return CarrierServer.status(true, "") + CarrierServer.el("puk", CarrierServer.text(subscriber, "puk"));
			}
		});
		// the SMS and data packages with the caller's on/off state (XmlVASParser); setvas turns them on
		server.serve("get_sms_packet", packets(server, "sms"));
		server.serve("get_data_packet", packets(server, "data"));
		// units from the caller's remains to another number's
		server.serve("ugift", new CarrierServer.Handler() {
			public String handle(Element request) {
				Element subscriber = server.caller(request);
				Element other = server.subscriber(CarrierServer.text(request, "to_msisdn"));
				String amount = CarrierServer.text(request, "amt");
				if (subscriber == null) {
					return CarrierServer.status(false, "Хэрэглэгч олдсонгүй");
				}
				if (other == null) {
					return CarrierServer.status(false, "Дугаар олдсонгүй");
				}
				if (!amount.matches("[0-9]{1,9}")) {
					return CarrierServer.status(false, "Дүн буруу байна");
				}
				long units = Long.parseLong(amount);
				long left = Long.parseLong(CarrierServer.text(subscriber, "remains"));
				if (units > left) {
					return CarrierServer.status(false, "Нэгжийн үлдэгдэл хүрэлцэхгүй байна");
				}
				CarrierServer.setText(subscriber, "remains", String.valueOf(left - units));
				CarrierServer.setText(other, "remains", String.valueOf(Long.parseLong(CarrierServer.text(other, "remains")) + units));
				return CarrierServer.status(true, "");
			}
		});
		// the loan offers (XmlLoanParser)
		server.serve("get_loan", new CarrierServer.Handler() {
			public String handle(Element request) {
				if (server.caller(request) == null) {
					return CarrierServer.status(false, "Хэрэглэгч олдсонгүй");
				}
				StringBuilder answer = new StringBuilder(CarrierServer.status(true, ""));
				for (Element loan : CarrierServer.children(server.data.getDocumentElement(), "loan")) {
					answer.append("<item>").append(CarrierServer.el("code", loan.getAttribute("code")))
							.append(CarrierServer.fields(loan, "title", "amount")).append("</item>");
				}
				return answer.toString();
			}
		});
		// a loan offer's units added to the caller's remains
		server.serve("uloan", new CarrierServer.Handler() {
			public String handle(Element request) {
				Element subscriber = server.caller(request);
				Element loan = null;
				for (Element e : CarrierServer.children(server.data.getDocumentElement(), "loan")) {
					if (e.getAttribute("code").equals(CarrierServer.text(request, "code"))) {
						loan = e;
					}
				}
				if (subscriber == null) {
					return CarrierServer.status(false, "Хэрэглэгч олдсонгүй");
				}
				if (loan == null) {
					return CarrierServer.status(false, "Зээлийн санал олдсонгүй");
				}
				long remains = Long.parseLong(CarrierServer.text(subscriber, "remains"));
				CarrierServer.setText(subscriber, "remains", String.valueOf(remains + Long.parseLong(CarrierServer.text(loan, "amount"))));
				return CarrierServer.status(true, "");
			}
		});
	}

	private static CarrierServer.Handler packets(final CarrierServer server, final String kind) {
		return new CarrierServer.Handler() {
			public String handle(Element request) {
				Element subscriber = server.caller(request);
				if (subscriber == null) {
					return CarrierServer.status(false, "Хэрэглэгч олдсонгүй");
				}
				String msisdn = CarrierServer.text(subscriber, "msisdn");
				StringBuilder answer = new StringBuilder(CarrierServer.status(true, ""));
				for (Element service : CarrierServer.children(server.part("services"), "service")) {
					if (service.getAttribute("kind").equals(kind)) {
						answer.append("<item>").append(CarrierServer.el("servicecode", service.getAttribute("code")))
								.append(CarrierServer.fields(service, "title", "detail"))
								.append(CarrierServer.el("value", CarrierServer.isOn(service, msisdn) ? 1 : 0)).append("</item>");
					}
				}
				return answer.toString();
			}
		};
	}
}
