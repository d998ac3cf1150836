package net.melvono.fusiontel.settings.social;

/**
 * Carries a presence icon id to the UI thread and sets it on the title panel of the messages
 * screen.
 */
class StatusUpdater implements Runnable {
	final SocialHubCallback callback;
	final int 				presenceIcon;
	
	StatusUpdater(SocialHubCallback callback, int presenceIcon) {
		this.callback 	= callback;
		this.presenceIcon 	= presenceIcon;
	}
	
	@Override
	public void run() {
		callback.activity.titlePanel.setPresenceIcon(presenceIcon);
	}
}
