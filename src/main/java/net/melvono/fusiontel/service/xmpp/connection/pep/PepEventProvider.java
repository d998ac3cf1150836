package net.melvono.fusiontel.service.xmpp.connection.pep;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.voipswitch.util.Logger;

/**
 * Parses a pubsub event into one PepEvent. Returns null if no items element yields a payload.
 */
public class PepEventProvider implements d.b.a.d.b_2 {

    private d.b.a.d.c_2 providerManager = d.b.a.d.c_2.a();
    private HashMap parsersByNode = new HashMap();

    @Override
    public d.b.a.c.l a(XmlPullParser parser) throws IOException, XmlPullParserException {
        Logger.verbose("PEP event " + parser);
        d.b.a.c.l pepEvent = null;
        boolean done = false;
        String id = null;
        while (!done) {
            // Event type 2 is START_TAG and 3 is END_TAG. Expects <items node>, then <item id>,
            // then the payload element, each as the very next event.
            if (parser.getEventType() == 2 && parser.getName().equals("items")) {
                String node = parser.getAttributeValue(null, "node");
                parser.next();
                if (parser.getName().equals("item")) {
                    id = parser.getAttributeValue(null, "id");
                }
                parser.next();
                String itemName = parser.getName();
                Logger.debug("PEP event item name: " + itemName);
                // A node-specific parser takes priority, and only this branch stores the item id.
                if (parsersByNode.containsKey(node)) {
                	d.b.a.d.b_2 parser2 = (d.b.a.d.b_2) parsersByNode.get(node);
                    d.b.a.c.l item = parser2.a(parser);
                    PepItem pepItem = new PepItem(item);
                    pepItem.setId(id);
                    // When there are several items, each overwrites the last, so the final one
                    // parsed is returned.
                    pepEvent = new PepEvent(pepItem);
                } else {
                    d.b.a.d.b_2 provider = (d.b.a.d.b_2) providerManager.b(itemName, node);
                    if (provider != null) {
                        d.b.a.c.l item = provider.a(parser);
                        if (item != null) {
                            PepItem pepItem = new PepItem(item);
                            pepEvent = new PepEvent(pepItem);
                        }
                    }
                }
            }
            // Reading stops at the closing event tag, leaving the parser positioned there for the
            // caller.
            if (parser.getEventType() == 3 && parser.getName().equals("event")) {
                done = true;
            } else {
                parser.next();
            }
        }
        return pepEvent;
    }
}
