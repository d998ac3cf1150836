package net.melvono.fusiontel.settings.social;

class StatusUpdater implements Runnable {
	final SocialHubCallback callback;
	final int 				status;
	
	StatusUpdater(SocialHubCallback callback, int status) {
		this.callback 	= callback;
		this.status 	= status;
	}
	
	@Override
	public void run() {
		// Posted with runOnUiThread because it changes the title panel view.
		callback.activity.titlePanel.setPresenceIcon(status);
	}
}
