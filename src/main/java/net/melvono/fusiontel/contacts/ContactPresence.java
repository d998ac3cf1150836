package net.melvono.fusiontel.contacts;

/**
 * An XMPP row's presence, which the row also hands out as its status display.
 */
public interface ContactPresence extends PresenceInfo, ContactDisplay {
}
