package net.melvono.fusiontel.service.chat;

class ContactsRefreshTask implements Runnable {

    final ContactsController owner;

    ContactsRefreshTask(ContactsController owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        // Logs every account in (start). owner.xmppService is null after shutdown, so this must
        // run before it.
        owner.xmppService.start();
    }
}
