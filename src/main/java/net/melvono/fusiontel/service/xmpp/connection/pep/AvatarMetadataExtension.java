/*
 * Represents the urn:xmpp:avatar:metadata PEP payload. It holds one avatar's id, MIME type,
 * optional url and sizes, and serializes them as a single info element inside metadata.
 * AvatarMetadataListener reads the url from it.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.packet.PacketExtension;

public class AvatarMetadataExtension implements PacketExtension {

	/**
	 * -1 marks a size as unset; toXML writes bytes, height and width only when they are greater
	 * than zero.
	 */
	private int bytes = -1;
	private int height = -1;
	private int width = -1;
	private String id;
    private String type;
    private String url;
    
    @Override
    public String getElementName() {
        return "metadata";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:avatar:metadata";
    }

    @Override
    public String toXML() {
    	
        StringBuilder xml = new StringBuilder();
        xml.append("<metadata xmlns='urn:xmpp:avatar:metadata'>");
        // Without both id and type, the result is an empty metadata element. For example, id "a",
        // type "image/png" and bytes 1024 give <info id='a' type='image/png' bytes='1024' />
        // inside metadata.
        if (id != null && type != null) {
            xml.append("<info ");
            
            xml.append("id='" + id + "' ");
            xml.append("type='" + type + "' ");
            if (bytes > 0) {
            	xml.append("bytes='" + bytes + "' ");
            }
            if (height > 0) {
            	xml.append("height='" + height + "' ");
            }
            if (url != null) {
                xml.append("url='" + url + "' ");
            }
            if (width > 0) {
            	xml.append("width='" + width + "' ");
            }
            
            xml.append("/>");
        }
        xml.append("</metadata>");
        return xml.toString();
    }
    
    public String getUrl() {
    	return url;
    }
}
