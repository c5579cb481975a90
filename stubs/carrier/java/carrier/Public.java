// Part of the carrier server's stand-in (see CarrierServer): public tabs: news, branches, more.
package carrier;

class Public {
	static void register(final CarrierServer server) {
	}
}
