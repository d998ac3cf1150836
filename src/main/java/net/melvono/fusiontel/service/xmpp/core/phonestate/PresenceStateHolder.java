package net.melvono.fusiontel.service.xmpp.core.phonestate;

/**
 * Declares no fields or methods.
 */
class PresenceStateHolder {

}
