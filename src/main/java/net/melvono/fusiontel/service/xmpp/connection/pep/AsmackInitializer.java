/*
 * Registers the Smack IQ parsers this client needs, keyed by child element name and namespace:
 * disco items and info, pubsub, ping and vCard. The static flag means registration runs at most
 * once per class load, however often initialize is called.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.pubsub.provider.PubSubProvider;

import com.voipswitch.util.Logger;

public class AsmackInitializer {

	private static boolean initialized;

	public static final void initialize() {

		if (!initialized) {

			Logger.error("Initializing asmack");
			// The flag is set before registering, so any later call returns without registering
			// again.
			initialized = true;
			registerProviders();
		}
	}
	
	private static void registerProviders() {

		ProviderManager providerManager = ProviderManager.getInstance();
		providerManager.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
		providerManager.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());

		providerManager.addIQProvider("pubsub", "http://jabber.org/protocol/pubsub", new PubSubProvider());
		// Incoming ping IQs are parsed by PingProvider into a PingRequest.
		providerManager.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
		
		providerManager.addIQProvider("vCard", "vcard-temp", new VCardProvider());
	}
}
