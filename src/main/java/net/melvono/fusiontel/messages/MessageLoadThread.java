/*
 * Loads one conversation in the background. It stores the messages of the given type and address
 * and the contact's avatar in the activity's fields, then posts code 0 so the handler shows them,
 * and then calls onLoadFinished.
 */
package net.melvono.fusiontel.messages;

import net.melvono.fusiontel.VippieApplication;

class MessageLoadThread extends Thread {

    final MessagesActivity activity;
    final int type;
    final String address;

    MessageLoadThread(MessagesActivity activity, int type, String address) {
        this.activity = activity;
        this.type = type;
        this.address = address;
    }

    @Override
    public void run() {
        activity.messages = activity.repository.findByAddress(type, address);
        activity.avatar = VippieApplication.getAvatarCache().getAvatar(address, true);
        // messages loaded
        activity.handler.sendEmptyMessage(0);
        activity.onLoadFinished();
    }
}
