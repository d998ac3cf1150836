/*
 * Parses a pubsub#event element into a PepEvent that wraps one PepItem. It finds the items node
 * and the item id, then hands the payload to a parser chosen by node. The loop reads until the
 * closing event tag, so the parser ends positioned there as Smack expects.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.voipswitch.util.Logger;

public class PepEventProvider implements PacketExtensionProvider {

    private ProviderManager providerManager = ProviderManager.getInstance();
    /**
     * Parsers keyed by node name; a match here is used instead of the global ProviderManager
     * lookup.
     */
    private HashMap parsersByNode = new HashMap();

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        Logger.verbose("PEP event " + parser);
        PacketExtension pepEvent = null;
        boolean done = false;
        String id = null;
        // Every other start tag, text or end tag is passed over by parser.next() until the closing
        // event tag.
        while (!done) {
            // Expects <items node>, then <item id>, then the payload element, each as the next tag
            // (whitespace between them is skipped).
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("items")) {
                String node = parser.getAttributeValue(null, "node");
                parser.nextTag();
                // If the tag after items is not item, id stays null and the payload is looked for
                // one tag further on.
                if (parser.getName().equals("item")) {
                    id = parser.getAttributeValue(null, "id");
                }
                parser.nextTag();
                String itemName = parser.getName();
                Logger.debug("PEP event item name: " + itemName);
                // A node-specific parser takes priority; both branches store the item id.
                if (parsersByNode.containsKey(node)) {
                	PacketExtensionProvider nodeParser = (PacketExtensionProvider) parsersByNode.get(node);
                    PacketExtension item = nodeParser.parseExtension(parser);
                    PepItem pepItem = new PepItem(item);
                    pepItem.setId(id);
                    pepEvent = new PepEvent(pepItem);
                } else {
                    // For <items node='urn:xmpp:avatar:metadata'><item id='x'><metadata .../>, the
                    // lookup is by element name "metadata" and namespace urn:xmpp:avatar:metadata.
                    PacketExtensionProvider provider = (PacketExtensionProvider) providerManager.getExtensionProvider(itemName, node);
                    if (provider != null) {
                        PacketExtension item = provider.parseExtension(parser);
                        // With no provider, or a null parse result, pepEvent stays null and the
                        // method returns null.
                        if (item != null) {
                            PepItem pepItem = new PepItem(item);
                            pepItem.setId(id);
                            pepEvent = new PepEvent(pepItem);
                        }
                    }
                }
            }
            // The closing event tag ends the loop; every other event advances the parser by one
            // step.
            if (parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("event")) {
                done = true;
            } else {
                parser.next();
            }
        }
        return pepEvent;
    }
}
