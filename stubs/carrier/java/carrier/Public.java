// Part of the carrier server's stand-in (see CarrierServer): public tabs: news, branches, more.
package carrier;

import org.w3c.dom.Element;

class Public {
	static void register(final CarrierServer server) {
		// news, read by XmlPromotionParser
		server.serve("getPromotionInfo", new CarrierServer.Handler() {
			public String handle(Element request) {
				StringBuilder answer = new StringBuilder();
				for (Element promotion : CarrierServer.children(part(server, "promotions"), "promotion")) {
					answer.append("<item>").append(fields(promotion, "img", "title", "contents")).append("</item>");
				}
				return answer.toString();
			}
		});
		// branches by district, read by XmlLocationParser
		server.serve("getLocations", new CarrierServer.Handler() {
			public String handle(Element request) {
				StringBuilder answer = new StringBuilder();
				for (Element district : CarrierServer.children(part(server, "branches"), "district")) {
					answer.append(CarrierServer.el("section_title", district.getAttribute("name")));
					for (Element branch : CarrierServer.children(district, "branch")) {
						answer.append("<item>").append(fields(branch, "title", "descr", "image", "lat", "lng"));
						for (Element time : CarrierServer.children(branch, "time")) {
							answer.append("<time>").append(fields(time, "days", "hours")).append("</time>");
						}
						answer.append("</item>");
					}
				}
				return answer.toString();
			}
		});
		// questions and answers, read by XmlMoreSubParser
		server.serve("getFAQ", new CarrierServer.Handler() {
			public String handle(Element request) {
				StringBuilder answer = new StringBuilder();
				for (Element entry : CarrierServer.children(part(server, "faq"), "entry")) {
					answer.append("<item>").append(fields(entry, "question", "answer")).append("</item>");
				}
				return answer.toString();
			}
		});
		// the carrier's other apps, read by XmlMoreParser
		server.serve("getApps", new CarrierServer.Handler() {
			public String handle(Element request) {
				StringBuilder answer = new StringBuilder();
				for (Element app : CarrierServer.children(part(server, "apps"), "app")) {
					answer.append("<item>").append(fields(app, "name", "icon", "android_url", "ios_url")).append("<screens>");
					for (Element screen : CarrierServer.children(app, "screen")) {
						answer.append(CarrierServer.el("screen", screen.getTextContent().trim()));
					}
					answer.append("</screens>").append(fields(app, "descr")).append("</item>");
				}
				return answer.toString();
			}
		});
	}

	/** This part's list in the data, by its element name. */
	private static Element part(CarrierServer server, String name) {
		return (Element) server.data.getElementsByTagName(name).item(0);
	}

	private static String fields(Element from, String... names) {
		StringBuilder out = new StringBuilder();
		for (String name : names) {
			out.append(CarrierServer.el(name, CarrierServer.text(from, name)));
		}
		return out.toString();
	}
}
