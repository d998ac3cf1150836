package net.melvono.fusiontel.service.xmpp.connection;

/**
 * Simple marker class.
 */
class CommandMarker {
	
}
