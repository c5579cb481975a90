// Part of the carrier server's stand-in (see CarrierServer): public tabs: news, branches, more.
package carrier;

import org.w3c.dom.Element;

class Public {
	static void register(final CarrierServer server) {
		// news, read by XmlPromotionParser
		server.serve("getPromotionInfo", new CarrierServer.Handler() {
			public String handle(Element request) {
				StringBuilder answer = new StringBuilder();
				for (Element promotion : CarrierServer.children(server.part("promotions"), "promotion")) {
					answer.append("<item>").append(CarrierServer.fields(promotion, "img", "title", "contents")).append("</item>");
				}
				return answer.toString();
			}
		});
		// branches by district, read by XmlLocationParser
		server.serve("getLocations", new CarrierServer.Handler() {
			public String handle(Element request) {
				StringBuilder answer = new StringBuilder();
				for (Element district : CarrierServer.children(server.part("branches"), "district")) {
					answer.append(CarrierServer.el("section_title", district.getAttribute("name")));
					for (Element branch : CarrierServer.children(district, "branch")) {
						answer.append("<item>").append(CarrierServer.fields(branch, "title", "descr", "image", "lat", "lng"));
						for (Element time : CarrierServer.children(branch, "time")) {
							answer.append("<time>").append(CarrierServer.fields(time, "days", "hours")).append("</time>");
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
				for (Element entry : CarrierServer.children(server.part("faq"), "entry")) {
					answer.append("<item>").append(CarrierServer.fields(entry, "question", "answer")).append("</item>");
				}
				return answer.toString();
			}
		});
		// the carrier's other apps, read by XmlMoreParser
		server.serve("getApps", new CarrierServer.Handler() {
			public String handle(Element request) {
				StringBuilder answer = new StringBuilder();
				for (Element app : CarrierServer.children(server.part("apps"), "app")) {
					answer.append("<item>").append(CarrierServer.fields(app, "name", "icon", "android_url", "ios_url")).append("<screens>");
					for (Element screen : CarrierServer.children(app, "screen")) {
						answer.append(CarrierServer.el("screen", screen.getTextContent().trim()));
					}
					answer.append("</screens>").append(CarrierServer.fields(app, "descr")).append("</item>");
				}
				return answer.toString();
			}
		});
	}
}
