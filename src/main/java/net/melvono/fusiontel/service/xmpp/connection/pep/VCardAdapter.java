/*
 * Adapts a Smack vCard to the app's VCard type, passing avatar bytes, avatar hash and Jabber ID
 * straight through from the wrapped vCard.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import net.melvono.fusiontel.service.xmpp.VCard;

public class VCardAdapter extends VCard {
	
	private org.jivesoftware.smackx.packet.VCard vCard;
	
	public VCardAdapter(org.jivesoftware.smackx.packet.VCard vCard) {
		this.vCard = vCard;
	}
	
	@Override
	public byte[] getAvatarData() {
		return vCard.getAvatar();
	}

	@Override
	public String getAvatarHash() {
		return vCard.getAvatarHash();
	}
	
	@Override
	public String getJid() {
		return vCard.getJabberId();
	}
}
