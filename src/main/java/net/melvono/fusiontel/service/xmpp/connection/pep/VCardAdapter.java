package net.melvono.fusiontel.service.xmpp.connection.pep;

import net.melvono.fusiontel.service.xmpp.VCard;

/**
 * Presents a loaded vCard as VCard. Every getter reads the wrapped object afresh, and nothing is
 * copied.
 */
public class VCardAdapter extends VCard {
	
	private d.b.b.a.f vCard;
	
	public VCardAdapter(d.b.b.a.f vCard) {
		this.vCard = vCard;
	}
	
	@Override
	public byte[] getAvatarData() {
		return vCard.c();
	}

	@Override
	public String getAvatarHash() {
		return vCard.d();
	}
	
	@Override
	public String getJid() {
		return vCard.b();
	}
}
