// Part of the carrier server's stand-in (see CarrierServer): GG bonus: discounts, shop, packages.
package carrier;

class Bonus {
	static void register(final CarrierServer server) {
	}
}
