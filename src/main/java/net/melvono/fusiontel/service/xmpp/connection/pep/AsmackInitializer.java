package net.melvono.fusiontel.service.xmpp.connection.pep;

import com.voipswitch.util.Logger;

public class AsmackInitializer {

	private static boolean initialized;

	/**
	 * Registers providers once per process. The flag is set before registering, so later calls
	 * never repeat the registration.
	 */
	public static final void initialize() {

		if (!initialized) {

			Logger.error("Initializing asmack");
			initialized = true;
			registerProviders();
		}
	}
	
	/**
	 * Each entry maps an element name plus a namespace to the parser used for it.
	 */
	private static void registerProviders() {

		d.b.a.d.c_2 providerManager = d.b.a.d.c_2.a();
		providerManager.a("query", "http://jabber.org/protocol/disco#items", new d.b.b.b.b_2());
		providerManager.a("query", "http://jabber.org/protocol/disco#info", new d.b.b.b.a_2());

		providerManager.a("pubsub", "http://jabber.org/protocol/pubsub", new d.b.b.c.b.a_2());
		providerManager.a("ping", "urn:xmpp:ping", new PingProvider());
		
		providerManager.a("vCard", "vcard-temp", new d.b.b.b.c_2());
	}
}
