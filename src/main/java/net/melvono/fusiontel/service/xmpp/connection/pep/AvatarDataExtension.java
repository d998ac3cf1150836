/*
 * Represents the urn:xmpp:avatar:data PEP payload. data holds Base64 text, toXML writes it
 * unchanged inside a data element, and getBytes decodes it with Smack's Base64 decoder.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class AvatarDataExtension implements PacketExtension {
    private String data;

    @Override
    public String getElementName() {
        return "data";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:avatar:data";
    }

    @Override
    public String toXML() {
    	
        StringBuilder xml = new StringBuilder();
        xml.append("<data xmlns='urn:xmpp:avatar:data'>");
        // Null data gives an empty data element.
        if (data != null) {
        	xml.append(data);
        }
        xml.append("</data>");
        return xml.toString();
    }
    
    public byte[] getBytes() {
    	return StringUtils.decodeBase64(data);
    }
}
