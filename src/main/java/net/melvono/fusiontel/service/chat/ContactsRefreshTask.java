package net.melvono.fusiontel.service.chat;

class ContactsRefreshTask implements Runnable {

    final ContactsController owner;

    ContactsRefreshTask(ContactsController owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        // Calls stop on the XMPP manager. owner.xmppService is null after shutdown, so this must
        // run before it.
        owner.xmppService.stop();
    }
}
