package net.melvono.fusiontel.settings.social;

class AccountAddedNotifier implements Runnable {
	final AccountServiceCallback parent;
	
	AccountAddedNotifier(AccountServiceCallback parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		// Shows fixed English text. It is posted when a contact is added.
		parent.activity.showToast("Contact added");
	}
}
