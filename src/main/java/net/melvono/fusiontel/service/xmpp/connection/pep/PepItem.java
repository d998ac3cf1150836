package net.melvono.fusiontel.service.xmpp.connection.pep;

public class PepItem implements d.b.a.c.l {
    public String node;
    private d.b.a.c.l payload;
    private String id;

    public PepItem(d.b.a.c.l payload) {
        this.payload = payload;
        // The node is copied from the payload's b(), which for the extensions here is their
        // namespace. Dispatch looks listeners up by this node, so the payload must be non-null.
        node = payload.b();
    }

    @Override
    public String a() {
        return "items";
    }

    @Override
    public String b() {
        return node;
    }

    public d.b.a.c.l getPayload() {
        return payload;
    }

    /**
     * Serialized as a pubsub publish to node, with the payload inside a single item element.
     */
    @Override
    public String c() {
        return new StringBuffer().append("<pubsub xmlns='http://jabber.org/protocol/pubsub'>").append("<publish node=\"" + node + "\">").append("<item>")
                .append(payload.c()).append("</item>").append("</publish>").append("</pubsub>").toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
