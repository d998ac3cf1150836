package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.packet.PacketExtension;

public class PepItem implements PacketExtension {
    public String node;
    private PacketExtension payload;
    private String id;

    public PepItem(PacketExtension payload) {
        this.payload = payload;
        // The node is copied from the payload's getNamespace(), which for the extensions here is their
        // namespace. Dispatch looks listeners up by this node, so the payload must be non-null.
        node = payload.getNamespace();
    }

    @Override
    public String getElementName() {
        return "items";
    }

    @Override
    public String getNamespace() {
        return node;
    }

    public PacketExtension getPayload() {
        return payload;
    }

    /**
     * Serialized as a pubsub publish to node, with the payload inside a single item element.
     */
    @Override
    public String toXML() {
        return new StringBuffer().append("<pubsub xmlns='http://jabber.org/protocol/pubsub'>").append("<publish node=\"" + node + "\">").append("<item>")
                .append(payload.toXML()).append("</item>").append("</publish>").append("</pubsub>").toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
