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
	}
}
