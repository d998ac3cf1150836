/*
 * Loads the threads of every type from MsgThreadsActivity.getMessageTypes in the background, each
 * with its avatars filled in, and posts them together as code 1 in a SparseArray from type to
 * Vector. If no handler has been set by the time run finishes, the result is dropped.
 */
package net.melvono.fusiontel.messages;

import android.os.Handler;
import android.util.SparseArray;

import java.util.Iterator;
import java.util.Vector;

import com.voipswitch.messaging.MessageRepository;
import com.voipswitch.messaging.MessageThread;

import net.melvono.fusiontel.VippieApplication;

class ThreadsLoader extends Thread {

    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        SparseArray data = new SparseArray(4);
        int[] types = MsgThreadsActivity.getMessageTypes();
        for (int type : types) {
            Vector records = loadThreads(type);
            // A type the store does not serve maps to null here.
            data.put(type, records);
        }
        Handler handler = this.handler;
        if (handler != null) {
            // threads of all types loaded
            handler.sendMessage(handler.obtainMessage(1, data));
        }
    }

    private Vector loadThreads(int messageType) {
        MessageRepository store = VippieApplication.getMessageRepository();
        Vector messages = store.getThreads(messageType);
        if (messages != null) {
            Iterator iter = messages.iterator();
            while (iter.hasNext()) {
                MessageThread t = (MessageThread) iter.next();
                // The avatar lookups run on this background thread, so the UI receives threads
                // with their avatars already set.
                t.setAvatar(VippieApplication.getAvatarCache().getAvatar(t.getAddress(), true));
            }
        }
        return messages;
    }
}
