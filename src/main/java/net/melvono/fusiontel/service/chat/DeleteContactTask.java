/*
 * Runnable that asks the owner's xmppService to delete the given HubContact when run, and reports
 * no result or failure.
 */
package net.melvono.fusiontel.service.chat;

/** Removes one contact from the roster. */
class DeleteContactTask implements Runnable {

	final ContactsController owner;
	final HubContact contact;

	DeleteContactTask(ContactsController owner, HubContact contact) {
		this.owner = owner;
		this.contact = contact;
	}

	@Override
	public void run() {
		owner.xmppService.deleteContact(contact);
	}
}
