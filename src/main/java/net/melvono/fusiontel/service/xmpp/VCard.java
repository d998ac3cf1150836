/*
 * Abstract vCard exposing a JID, avatar bytes and an avatar hash; toString logs only whether
 * avatar bytes exist, not the bytes themselves.
 */
package net.melvono.fusiontel.service.xmpp;

public abstract class VCard {
	public abstract String getJid();

	public abstract byte[] getAvatarData();

	public abstract String getAvatarHash();

	@Override
	public String toString() {
		return String.format("vCard jid: %s avatarHash: %s avatarData: %b", getJid(), getAvatarHash(), getAvatarData() != null);
	}
}
