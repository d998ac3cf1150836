package net.melvono.fusiontel.service.xmpp.core;

import java.util.Calendar;
import java.util.Date;

import com.voipswitch.messaging.MessageRepository;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.VippieDatabaseHelper;
import net.melvono.fusiontel.messages.ChatMessage;
import net.melvono.fusiontel.service.chat.ContactEventListener;
import net.melvono.fusiontel.service.chat.store.AccountDao;
import net.melvono.fusiontel.service.chat.store.ChatDatabase;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppAvatarInfo;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.XmppListenerAdapter;
import net.melvono.fusiontel.service.xmpp.XmppMessage;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.XmppRoster;
import net.melvono.fusiontel.service.xmpp.VCard;
import net.melvono.fusiontel.util.ActivationNotifier;

/**
 * Forwards XMPP events to the chat database, the connection state of the
 * manager and the registered contact event listeners.
 * 
 */
class XmppEventForwarder extends XmppListenerAdapter {

    /**
     * The forwarder reads and writes the manager's database, eventListeners, lock, accountStates
     * and accountErrors directly.
     */
    private final XmppManagerImpl manager;

    XmppEventForwarder(XmppManagerImpl manager) {
        this.manager = manager;
    }

    /**
     * Saves the roster before telling listeners, then requests vCards for every contact whose
     * stored avatar is out of date.
     */
    @Override
    public void onRosterChanged(XmppAccount account, XmppRoster roster) {
        Logger.info(String.format("XMPP manager - roster retrieved, size: %d", roster.getCount()));

        ChatDatabase.saveRoster(manager.database, account, roster);

        for (ContactEventListener listener : manager.eventListeners) {
            listener.onRosterChanged(account, roster);
        }

        this.synchronizeAvatars(account, roster);
    }

    /**
     * Synchronize avatars for whole roster
     * 
     * @param account
     *            account whose roster we will be updating. Must not be null.
     * @param roster
     *            roster instance received from the Xmpp server. Must not be
     *            null.
     */
    private void synchronizeAvatars(XmppAccount account, XmppRoster roster) {

        Logger.debug("Synchronizing avatars for account id:  " + account.getId());

        // Sends one vCard request per contact whose avatar is not current, so a large stale roster
        // sends many requests.
        for (int i = 0; i < roster.getCount(); i++) {
            String contactName = roster.getContact(i).getJid();

            if (ChatDatabase.isAvatarUpToDate(manager.database, account, contactName)) {
                Logger.debug(contactName + " avatar is up-to-date");
            } else {
                Logger.debug("Synchronizing avatar for: " + contactName);

                this.scheduleVCardRetrieve(manager.findHandler(account.getId()), contactName);
            }
        }
    }

    /**
     * Send vCard retrieve using specified account handler
     * 
     * @param accountHandler
     *            account handler to send the vCard retrieve with
     * @param contactId
     *            id of contact that we want to retrieve vCard for
     */
    private void scheduleVCardRetrieve(AccountHandler accountHandler, String contactId) {
        // A failed request is only logged, so one contact's failure does not stop the roster loop
        // or the calling event. With no handler for the account (removed meanwhile) none is sent.
        if (accountHandler == null) {
            return;
        }
        try {
            accountHandler.requestVCard(contactId);
        } catch (XmppException e) {
            Logger.warn(String.format("Error while scheduling vCard retrieve: %s", contactId));
        }
    }

    /**
     * Saves the contact, requests its vCard by bare JID, then notifies listeners.
     */
    @Override
    public void onContactAdded(XmppAccount account, XmppContact contact) {
        Logger.info(String.format("XMPP manager - contact added: %s", contact));

        ChatDatabase.saveContact(this.manager.database, account, contact);

        AccountHandler accountHandler = this.manager.findHandler(account.getId());
        // With no handler for this account id, no vCard is requested, but the contact is still
        // saved and listeners notified.
        if (accountHandler != null) {
            this.scheduleVCardRetrieve(accountHandler, contact.getJid().getBareJid());
        }

        for (ContactEventListener listener : this.manager.eventListeners) {
            listener.onContactAdded(account);
        }
    }

    /**
     * Only logs; nothing is removed from the database and no listener is told.
     */
    @Override
    public void onContactUpdated(XmppAccount account, XmppContact contact) {
        Logger.info(String.format("XMPP manager - contact updated: %s", contact));
    }

    /**
     * Deletes the contact for this JID. Listeners are told only when at least one row was removed;
     * zero rows is logged as an error.
     */
    @Override
    public void onContactRemoved(XmppAccount account, String jId) {
        Logger.info(String.format("XMPP manager - contact deleted: %s", jId));

        int result = ChatDatabase.deleteContact(manager.database, account, jId);
        if (result > 0) {
            for (ContactEventListener listener : manager.eventListeners) {
                listener.onContactRemoved(account, jId);
            }
        } else {
            Logger.error("Failed to delete " + jId + " from account: " + account);
        }
    }

    @Override
    public void onPresenceChanged(XmppAccount account, XmppPresence presence) {
        Logger.info(String.format("XMPP manager - presence changed: %s", presence));

        ChatDatabase.savePresence(manager.database, account, presence);

        for (ContactEventListener listener : manager.eventListeners) {
            listener.onPresenceChanged(account, presence);
        }
    }

    /**
     * Persists the presence first, then updates the in-memory account so listeners read the new
     * values from it.
     */
    @Override
    public void onPresenceSent(XmppAccount account, int status, String statusText) {
        AccountDao.updatePresence(manager.database, account, status, statusText);

        account.setPresence(status);
        account.setPresenceText(statusText);

        for (ContactEventListener listener : manager.eventListeners) {
            listener.onPresenceSent(account, status, statusText);
        }
    }

    /**
     * Runs under manager.lock, the same lock that guards the connection-state maps.
     */
    @Override
    public void onMessageReceived(XmppAccount account, XmppMessage message) {
        Logger.info(String.format("XMPP manager - message received: %s", message));

        synchronized (manager.lock) {
            handleIncomingMessage(account, message);
        }
    }

    /**
     * Handle incoming text message
     * 
     * @param account
     *            account that message was received on
     * @param message
     *            message representation
     */
    private void handleIncomingMessage(XmppAccount account, XmppMessage message) {
        MessageRepository engine = VippieApplication.getMessageRepository();
        // The stored time is local receipt time, taken when the message is handled.
        Date time = Calendar.getInstance().getTime();

        engine.insertMessage(ChatMessage.create(1, message.getBareJid(), message.getBody(), time));
        ActivationNotifier.notifyMessage(VippieApplication.getContext(),
                ChatDatabase.getConversation(VippieDatabaseHelper.getDatabase(), message.getBareJid()), message, time);
    }

    /**
     * The maps are updated under the lock, but notifyContactInfo runs outside it, so listeners are
     * called without holding manager.lock.
     */
    @Override
    public void onAccountReset(XmppAccount account) {
        synchronized (manager.lock) {
            manager.accountStates.put(account, ConnectionState.CONNECTING);
            // A non-error state drops any error left by an earlier onErrorReceived.
            manager.accountErrors.remove(account);
        }
        manager.notifyContactInfo(account, ConnectionState.CONNECTING, null);
    }

    @Override
    public void onAccountConnected(XmppAccount account) {
        synchronized (manager.lock) {
            manager.accountStates.put(account, ConnectionState.CONNECTED);
            manager.accountErrors.remove(account);
        }
        manager.notifyContactInfo(account, ConnectionState.CONNECTED, null);
    }

    /**
     * Stored data for the account is cleared before listeners hear DISCONNECTED.
     */
    @Override
    public void onAccountDisconnected(XmppAccount account) {
        synchronized (manager.lock) {
            manager.accountStates.put(account, ConnectionState.DISCONNECTED);
            manager.accountErrors.remove(account);
        }

        this.clearAccountData(account);

        manager.notifyContactInfo(account, ConnectionState.DISCONNECTED, null);
    }

    /**
     * The error stays in accountErrors until the next connect, disconnect or reset event removes
     * it.
     */
    @Override
    public void onErrorReceived(XmppAccount account, XmppError error) {
        Logger.error(String.format("XMPP manager - on connection error: %s", error));

        synchronized (manager.lock) {
            manager.accountStates.put(account, ConnectionState.CONNECTION_ERROR);
            manager.accountErrors.put(account, error);
        }

        // The account's stored data is cleared before listeners are notified, as in
        // onAccountReset.
        this.clearAccountData(account);

        manager.notifyContactInfo(account, ConnectionState.CONNECTION_ERROR, error);
    }

    /**
     * Clear data for specified account
     * 
     * @param account
     *            account to clear data for
     */
    private void clearAccountData(XmppAccount account) {
        ChatDatabase.clearAccount(manager.database, account);
    }

    /**
     * Subscribes back to the contact, then re-sends the account's current presence. Each step has
     * its own catch, so a failed subscription still sends presence.
     */
    @Override
    public void onSubscriptionRequest(XmppAccount account, String jid) {
        Logger.info(String.format("XMPP manager - on subscription request: %s", jid));

        AccountHandler accountHandler = manager.findHandler(account.getId());

        try {
            accountHandler.subscribe(jid);
        } catch (XmppException e) {
            Logger.logException(e);
        }

        try {
            accountHandler.setPresence(account.getPresence(), account.getPresenceText());
        } catch (XmppException e) {
            Logger.logException(e);
        }
    }

    /**
     * Saves the vCard and avatar before listeners are told, so they can read both from the
     * database.
     */
    @Override
    public void onVCardReceived(XmppAccount account, String jid, VCard vCard) {
        Logger.info(String.format("XMPP manager - vCard retrieved for jid: %s - %s", jid, vCard));

        ChatDatabase.saveVCard(manager.database, account, jid, vCard);
        AccountDao.updateAvatar(manager.database, account, jid, vCard);

        for (ContactEventListener listener : manager.eventListeners) {
            listener.onVCardReceived(account, vCard);
        }
    }

    @Override
    public void onAvatarInfoReceived(XmppAccount account, XmppAvatarInfo avatarInfo) {
        Logger.info(String.format("XMPP manager - onAvatarInfo: %s", avatarInfo));

        String jid = avatarInfo.getJid();

        // A vCard is requested only when the advertised hash differs from the stored one or none
        // is stored.
        if (ChatDatabase.avatarChanged(manager.database, account, jid, avatarInfo.getHash())) {
            // avatar has been changed or is brand new
            Logger.info("Scheduling vCard/avatar retrieve for: " + jid);

            this.scheduleVCardRetrieve(manager.findHandler(account.getId()), jid);
        }
    }
}
