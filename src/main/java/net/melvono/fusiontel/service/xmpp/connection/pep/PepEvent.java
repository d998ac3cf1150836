package net.melvono.fusiontel.service.xmpp.connection.pep;

/**
 * Wraps exactly one PepItem. The item must be non-null, because c() and the listeners read it.
 */
public class PepEvent implements d.b.a.c.l {
    private PepItem item;

    public PepEvent(PepItem item) {
        this.item = item;
    }

    @Override
    public String a() {
        return "event";
    }

    @Override
    public String b() {
        return "http://jabber.org/protocol/pubsub#event";
    }

    /**
     * Serializes as <event xmlns="...pubsub#event"> wrapped around the item's own XML.
     */
    @Override
    public String c() {
        return new StringBuffer().append("<").append(a()).append(" xmlns=\"").append(b()).append("\">").append(item.c()).append("</").append(a()).append(">")
                .toString();
    }

    public PepItem getItem() {
        return item;
    }
    
}
