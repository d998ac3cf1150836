/*
 * Reloads the threads of one message type in the background. It asks the application repository
 * for them, fills each thread's avatar from the avatar cache, and posts code 0 with the type in
 * arg1 and the Vector in obj. setHandler must be called before run finishes for the result to be
 * delivered, and a null result is still posted.
 */
package net.melvono.fusiontel.messages;

import android.os.Handler;

import java.util.Iterator;
import java.util.Vector;

import com.voipswitch.messaging.MessageThread;

import net.melvono.fusiontel.VippieApplication;

class ThreadMessagesLoader extends Thread {

    private int type;
    private Handler handler;

    public ThreadMessagesLoader(int type) {
        this.type = type;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        final int messageType = this.type;
        Vector messages = VippieApplication.getMessageRepository().getThreads(messageType);
        if (messages != null) {
            Iterator iter = messages.iterator();
            while (iter.hasNext()) {
                MessageThread t = (MessageThread) iter.next();
                // The avatars are fetched here, off the UI thread, so the handler gets threads
                // that already have their avatars.
                t.setAvatar(VippieApplication.getAvatarCache().getAvatar(t.getAddress(), true));
            }
        }
        // Read once into a local, so the value checked for null is the same one used to send.
        Handler handler = this.handler;
        if (handler != null) {
            // threads of one type loaded
            handler.sendMessage(handler.obtainMessage(0, messageType, 0, messages));
        }
    }
}
