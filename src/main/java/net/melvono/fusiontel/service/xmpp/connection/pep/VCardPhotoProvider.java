/*
 * Parses a vcard-temp:x:update element into a VCardUpdateExtension, keeping the text of its photo
 * child.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VCardPhotoProvider implements PacketExtensionProvider {

    public VCardPhotoProvider() {
    }

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {
        String photo = null;
        boolean done = false;
        while (!done) {
            // Advancing first skips the start tag of x itself; the loop stops at the matching end
            // tag, with element names compared ignoring case.
            parser.next();
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("photo")) {
            	// nextText leaves the parser on photo's end tag. With no photo element the result
            	// carries null, and with several the last one wins.
            	photo = parser.nextText();
            }
            if (parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("x")) {
                done = true;
            }
        }
        return new VCardUpdateExtension(photo);
    }
}
