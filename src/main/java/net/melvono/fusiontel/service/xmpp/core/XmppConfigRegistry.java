package net.melvono.fusiontel.service.xmpp.core;

import java.util.HashMap;
import java.util.Map;

import com.voipswitch.util.Logger;

public class XmppConfigRegistry {

	/**
	 * Keyed by each provider's getDomain() value and filled once in the static initializer.
	 */
	private final static Map<String, BaseXmppConfig> configsByDomain = new HashMap<String, BaseXmppConfig>();

	/**
	 * Default configuration
	 */
	private final static BaseXmppConfig defaultConfig = new BaseXmppConfig();

	static {
		registerConfigs();
	}

	/**
	 * Register all built-in configurations
	 */
	private static void registerConfigs() {
		// For providers sharing a domain, the last one registered wins.
		BaseXmppConfig[] providers = { new GoogleConfigProvider(),
				new FacebookConfigProvider() };

		for (BaseXmppConfig configProvider : providers) {
			configsByDomain.put(configProvider.getDomain(), configProvider);
		}
	}

	/**
	 * Create XMPP account configuration for domain
	 */
	public XmppSettings createConfig(String login, String host,
			int port, String serviceName) {
		// The lookup key is the host argument. Any value without a registered entry falls back to
		// defaultConfig.
		BaseXmppConfig configProvider = configsByDomain.get(host);

		if (configProvider != null) {
			Logger.info(String.format("XMPP - using predefined configuration for: %s", host));
		} else {
			// if no specialized provider has been found use default config
			configProvider = defaultConfig;
		}

		return configProvider.createSettings(login, host, port, serviceName);
	}

}
