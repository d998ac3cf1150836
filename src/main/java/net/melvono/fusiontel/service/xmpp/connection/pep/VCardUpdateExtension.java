/*
 * Represents the vcard-temp:x:update presence extension, which carries an optional photo value.
 * toXML writes a photo child only when one is set.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.packet.PacketExtension;

public class VCardUpdateExtension implements PacketExtension {

	private String photo;
	
	public VCardUpdateExtension(String photo) {
        this.photo = photo;
    }
	
	@Override
	public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "vcard-temp:x:update";
    }

    @Override
    public String toXML() {

        String xml = "<x xmlns=\"vcard-temp:x:update\">";
        if (photo != null) {
        	// The photo text is inserted unchanged; a null photo gives an empty x element.
        	xml += "<photo>" + photo + "</photo>";
        }
        xml += "</x>";
        return xml;
    }

    public String getPhoto() {
        return photo;
    }
}
