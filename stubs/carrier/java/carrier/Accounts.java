// Part of the carrier server's stand-in (see CarrierServer): logging in and the subscriber's account.
package carrier;

import org.w3c.dom.Element;

class Accounts {
	private static final String[] LOGIN_FIELDS = {"owner_name", "msisdn", "service_type_code", "service_type_name",
			"payment_type_code", "payment_type_name", "invoice", "remains", "gg", "call_used", "call_limit",
			"sms_used", "sms_limit", "data_used", "data_limit", "bill_date", "icon"};

	static void register(final CarrierServer server) {
		server.serve("login", new CarrierServer.Handler() {
			public String handle(Element request) {
				Element subscriber = server.subscriber(CarrierServer.text(request, "msisdn"));
				String password = subscriber == null ? "" : CarrierServer.text(subscriber, "password");
				if (password.isEmpty() || !password.equals(CarrierServer.text(request, "password"))) {
					return CarrierServer.el("status", "FAIL") + CarrierServer.el("reason", "Утасны дугаар эсвэл нууц үг буруу байна");
				}
				StringBuilder answer = new StringBuilder(CarrierServer.el("status", "SUCCESS"));
				answer.append(CarrierServer.el("token", server.newToken(subscriber)));
				answer.append(CarrierServer.el("now", CarrierServer.today()));
				for (String name : LOGIN_FIELDS) {
					answer.append(CarrierServer.el(name, CarrierServer.text(subscriber, name)));
				}
				return answer.toString();
			}
		});
	}
}
