/*
 * Declares an empty package-private class with no members.
 */
package net.melvono.fusiontel.service.xmpp.core;

class XmppHolder {
}
