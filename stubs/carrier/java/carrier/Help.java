// Part of the carrier server's stand-in (see CarrierServer): help: PUK code, SMS and data packages, unit gift, unit loan.
package carrier;

class Help {
	static void register(final CarrierServer server) {
	}
}
