/*
 * Callback for one PEP event, given the sender's JID and the parsed event.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

public interface PepListener {
    void onPepEvent(String from, PepEvent pepEvent);
}
