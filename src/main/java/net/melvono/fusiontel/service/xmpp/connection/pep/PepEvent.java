/*
 * Represents the pubsub#event extension as a holder for a single PepItem. PepEventProvider builds
 * it from incoming XML, and PepPacketListener reads the item to choose which listeners to call.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Wraps exactly one PepItem. The item must be non-null, because toXML() and the listeners read it.
 */
public class PepEvent implements PacketExtension {
    private PepItem item;

    public PepEvent(PepItem item) {
        this.item = item;
    }

    @Override
    public String getElementName() {
        return "event";
    }

    @Override
    public String getNamespace() {
        return "http://jabber.org/protocol/pubsub#event";
    }

    @Override
    public String toXML() {
        // Serializes as an event element in the pubsub#event namespace, with the item's own XML
        // inside.
        return new StringBuffer().append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">").append(item.toXML()).append("</").append(getElementName()).append(">")
                .toString();
    }

    public PepItem getItem() {
        return item;
    }
    
}
