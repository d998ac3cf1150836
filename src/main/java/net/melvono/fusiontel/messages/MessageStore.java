/*
 * Keeps one process-wide store, created lazily, over one SIP and one XMPP DbMessageRepository.
 * Each change is announced: inserts with a stored id and deletes fire onThreadsChanged, updates
 * fire onMessageChanged, and each of these also passes the type to every MessageListener. The
 * public data methods are synchronized on the store, so database access through it is serialized,
 * and listeners run on the calling thread while that lock is held.
 */
package net.melvono.fusiontel.messages;

import android.content.Context;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.messaging.MessageListener;
import com.voipswitch.messaging.MessageRepository;
import com.voipswitch.messaging.MessageRepositoryListener;
import com.voipswitch.messaging.VoipManager;
import com.voipswitch.util.Logger;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

import net.melvono.fusiontel.VippieApplication;

/**
 * Process-wide store that routes by type: 0 goes to SIP, 1 to XMPP. Any other type is ignored or
 * returns null. As the chat screens' VoipManager it also tells MessageListeners of each change.
 */
public class MessageStore implements MessageRepository, VoipManager {

    private static MessageStore instance;
    /**
     * Each repository takes its database handle in its constructor, so the handle is fixed when
     * the store is built; resetInstance is the way to get a new one.
     */
    private SipMessageRepository sipRepository = new SipMessageRepository();
    private XmppMessageRepository xmppRepository = new XmppMessageRepository();
    /**
     * Copy-on-write sets let a listener be added or removed while a notification is iterating; a
     * listener added twice is kept once.
     */
    private Set listeners = new CopyOnWriteArraySet();
    private final Set<MessageListener> messageListeners = new CopyOnWriteArraySet<MessageListener>();

    protected MessageStore(Context context) {
    }

    /**
     * The check and the creation both happen under the class lock, so only one instance is created
     * until resetInstance clears it.
     */
    public static MessageStore getInstance() {
        synchronized (MessageStore.class) {
            if (instance == null) {
                instance = new MessageStore(VippieApplication.getAppContext());
            }
        }
        return instance;
    }

    /**
     * Drops the instance, so the next one stores into the database the application has opened.
     */
    public static void resetInstance() {
        synchronized (MessageStore.class) {
            instance = null;
        }
    }

    @Override
    public void addListener(MessageRepositoryListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(MessageRepositoryListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addMessageListener(MessageListener listener) {
        messageListeners.add(listener);
    }

    @Override
    public void removeMessageListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    @Override
    public synchronized ContactRecord insertMessage(ContactRecord message) {
        DbMessageRepository repo = null;

        ContactRecord result = null;

        // Types other than 0 and 1 leave repo null, so nothing is stored and null is returned.
        switch (message.getType()) {
            case 0:
                repo = sipRepository;
                break;
            case 1:
                repo = xmppRepository;
                break;
        }

        if (repo != null) {
            result = repo.insert(message);
            // notify listeners that threads changed only when insert was performed.
            if (result.getId() >= 0) {
                notifyThreadsChanged(result.getType());
            }
        }

        return result;
    }

    @Override
    public synchronized void updateMessage(ContactRecord message) {
        // Records of any other type are neither saved nor announced.
        switch (message.getType()) {
            case 0:
                sipRepository.update(message);
                notifyMessageChanged(message);
                break;

            case 1:
                xmppRepository.update(message);
                notifyMessageChanged(message);
                break;
        }
    }

    @Override
    public synchronized ContactRecord getMessage(int messageType, long id) {
        ContactRecord result = null;
        // Types other than 0 and 1 return null.
        switch (messageType) {
            case 0:
                result = sipRepository.getById(id);
                break;
            case 1:
                result = xmppRepository.getById(id);
                break;
        }
        return result;
    }

    @Override
    public synchronized Vector findByAddress(int messageType, String address) {
        Vector result = null;
        // Types other than 0 and 1 return null.
        switch (messageType) {
            case 0:
                result = sipRepository.findByAddress(address);
                break;
            case 1:
                result = xmppRepository.findByAddress(address);
                break;
        }
        return result;
    }

    @Override
    public synchronized void deleteMessage(int messageType, long id) {
        // The thread change is announced even when no row matched the id.
        switch (messageType) {
            case 0:
                sipRepository.deleteById(id);
                notifyThreadsChanged(0);
                break;
            case 1:
                xmppRepository.deleteById(id);
                notifyThreadsChanged(1);
                break;
        }
    }

    @Override
    public synchronized void deleteByAddress(int messageType, String address) {
        switch (messageType) {
            case 0:
                sipRepository.deleteByAddress(address);
                notifyThreadsChanged(0);
                break;
            case 1:
                xmppRepository.deleteByAddress(address);
                notifyThreadsChanged(1);
                break;
        }
    }

    @Override
    public synchronized Vector getThreads(int messageType) {
        Vector result = null;
        switch (messageType) {
            case 0:
                result = sipRepository.getThreads();
                break;
            case 1:
                result = xmppRepository.getThreads();
                break;
        }
        return result;
    }

    /**
     * Repository listeners are told first, then message listeners, both with the same type.
     */
    private void notifyThreadsChanged(int repoType) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            MessageRepositoryListener l = (MessageRepositoryListener) iter.next();
            l.onThreadsChanged(repoType);
        }
        notifyMessageListeners(repoType);
    }

    /**
     * Message listeners get only the record's type, not the record.
     */
    private void notifyMessageChanged(ContactRecord message) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            MessageRepositoryListener l = (MessageRepositoryListener) iter.next();
            l.onMessageChanged(message);
        }
        notifyMessageListeners(message.getType());
    }

    private void notifyMessageListeners(int messageType) {
        for (MessageListener l : messageListeners) {
            l.onMessageChanged(messageType);
        }
    }

    @Override
    public void updateStatus(long msgId, int status) {
        // Only the SIP repository is searched for the id. The read is locked, then updateMessage
        // takes the lock again to save the change and notify listeners.
        ContactRecord m;
        synchronized (this) {
            m = sipRepository.getById(msgId);
        }
        if (m != null) {
            m.setStatus(status);
            updateMessage(m);
        }
        else {
            // An id with no SIP row is only logged.
            Logger.warn("No message for msgId: " + msgId);
        }
    }
}
