/*
 * Handles PEP events for the avatar metadata node. When the item payload is an
 * AvatarMetadataExtension, it builds XmppAvatarInfo from the sender, item id and url and hands it
 * to the owning AvatarPep's notifier.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.packet.PacketExtension;

import net.melvono.fusiontel.service.xmpp.XmppAvatarInfo;

/**
 * Forwards avatar metadata (sender, item id and url) to the avatar notifier.
 */
class AvatarMetadataListener implements PepListener {

	/**
	 * Set by the AvatarPep constructor right after this object is created; it must be non-null
	 * before any event arrives.
	 */
	AvatarPep avatarPep;

	@Override
	public void onPepEvent(String from, PepEvent pepEvent) {
		
		PepItem item = pepEvent.getItem();
		String id = item.getId();
        PacketExtension payload = item.getPayload();
        // Any other payload type is ignored and nothing is notified.
        if (payload instanceof AvatarMetadataExtension) {
        	AvatarMetadataExtension metadata = (AvatarMetadataExtension) payload;
        	XmppAvatarInfo avatarInfo = new XmppAvatarInfo(from, id, metadata.getUrl());
            avatarPep.notifier.notifyContactChanged(avatarInfo);
        }
	}
}
