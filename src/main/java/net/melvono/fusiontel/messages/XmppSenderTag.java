package net.melvono.fusiontel.messages;

/**
 * Declares no members.
 */
class XmppSenderTag {
}
