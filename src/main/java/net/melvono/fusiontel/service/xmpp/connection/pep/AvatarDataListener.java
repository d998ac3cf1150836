package net.melvono.fusiontel.service.xmpp.connection.pep;

import net.melvono.fusiontel.service.xmpp.XmppAvatarInfo;

/**
 * Forwards published avatar bytes, tagged with the sender and item id, to the avatar notifier.
 */
class AvatarDataListener implements PepListener {
	
	AvatarPep avatarPep;

	@Override
	public void onPepEvent(String from, PepEvent pepEvent) {
		
		PepItem item = pepEvent.getItem();
		String id = item.getId();
        // Unchecked cast: any payload other than AvatarDataExtension throws ClassCastException
        // here.
        AvatarDataExtension avatarData = (AvatarDataExtension) item.getPayload();
        
        XmppAvatarInfo avatarInfo = new XmppAvatarInfo(from, id);
        avatarPep.notifier.notifyAvatarChanged(avatarInfo, avatarData.getBytes());
	}
}
