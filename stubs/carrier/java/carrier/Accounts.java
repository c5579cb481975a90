// Part of the carrier server's stand-in (see CarrierServer): logging in and the subscriber's account: registering
// and activating it, and a forgotten password. A subscriber has an app account once it has a <password>; a
// registration waits in <pending_password> and the code sent by SMS in <sent_code>, until the code comes back.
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

		// a known number without an app account asks for one: it waits for the code sent to it
		server.serve("register", new CarrierServer.Handler() {
			public String handle(Element request) {
				String msisdn = CarrierServer.text(request, "msisdn");
				Element subscriber = server.subscriber(msisdn);
				if (subscriber == null) {
					return CarrierServer.status(false, "Энэ дугаар манай сүлжээнд бүртгэлгүй байна");
				}
				if (!CarrierServer.text(subscriber, "password").isEmpty()) {
					return CarrierServer.status(false, "Энэ дугаар аппликейшнд бүртгэлтэй байна");
				}
				CarrierServer.setText(subscriber, "email", CarrierServer.text(request, "email"));
				CarrierServer.setText(subscriber, "pending_password", CarrierServer.text(request, "password"));
				CarrierServer.setText(subscriber, "sent_code", server.sendCode(msisdn));
				return CarrierServer.status(true, "Баталгаажуулах кодыг мессежээр илгээлээ");
			}
		});

		server.serve("activate", new CarrierServer.Handler() {
			public String handle(Element request) {
				Element subscriber = server.subscriber(CarrierServer.text(request, "msisdn"));
				if (subscriber == null || CarrierServer.text(subscriber, "pending_password").isEmpty()) {
					return CarrierServer.status(false, "Идэвхжүүлэх бүртгэл олдсонгүй");
				}
				if (!codeMatches(subscriber, CarrierServer.text(request, "code"))) {
					return CarrierServer.status(false, "Баталгаажуулах код буруу байна");
				}
				CarrierServer.setText(subscriber, "password", take(subscriber, "pending_password"));
				return CarrierServer.status(true, "Таны бүртгэл идэвхжлээ");
			}
		});

		// a forgotten password: a code to the number, then the code and the new password
		server.serve("forgetpassword", new CarrierServer.Handler() {
			public String handle(Element request) {
				String msisdn = CarrierServer.text(request, "msisdn");
				Element subscriber = server.subscriber(msisdn);
				if (subscriber == null || CarrierServer.text(subscriber, "password").isEmpty()) {
					return CarrierServer.status(false, "Энэ дугаар аппликейшнд бүртгэлгүй байна");
				}
				CarrierServer.setText(subscriber, "sent_code", server.sendCode(msisdn));
				return CarrierServer.status(true, "Баталгаажуулах кодыг мессежээр илгээлээ");
			}
		});

		server.serve("activatepassword", new CarrierServer.Handler() {
			public String handle(Element request) {
				Element subscriber = server.subscriber(CarrierServer.text(request, "msisdn"));
				String password = CarrierServer.text(request, "password");
				if (password.isEmpty()) {
					return CarrierServer.status(false, "Шинэ нууц үгээ оруулна уу");
				}
				if (subscriber == null || CarrierServer.text(subscriber, "password").isEmpty()
						|| !codeMatches(subscriber, CarrierServer.text(request, "confirmcode"))) {
					return CarrierServer.status(false, "Баталгаажуулах код буруу байна");
				}
				CarrierServer.setText(subscriber, "password", password);
				return CarrierServer.status(true, "Нууц үг солигдлоо");
			}
		});
	}

	/** Whether the code is the one last sent to the subscriber; a right code is used up. */
	private static boolean codeMatches(Element subscriber, String code) {
		String sent = CarrierServer.text(subscriber, "sent_code");
		if (sent.isEmpty() || !sent.equals(code)) {
			return false;
		}
		take(subscriber, "sent_code");
		return true;
	}

	/** Removes a field of the subscriber and hands back its text. */
	private static String take(Element subscriber, String name) {
		String value = CarrierServer.text(subscriber, name);
		for (Element e : CarrierServer.children(subscriber, name)) {
			subscriber.removeChild(e);
		}
		return value;
	}
}
