// Part of the carrier server's stand-in (see CarrierServer): payments: bills, top-up cards, paying by bank, history.
package carrier;

class Payments {
	static void register(final CarrierServer server) {
	}
}
