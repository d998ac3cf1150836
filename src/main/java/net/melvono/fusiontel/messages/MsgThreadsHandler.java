/*
 * Applies loaded thread lists to the threads screen on the handler's thread. Code 0 carries one
 * type's Vector in obj and the type in arg1, as ThreadMessagesLoader posts it; code 1 carries a
 * SparseArray from type to Vector, as ThreadsLoader posts it; code 2 refreshes the list for newly
 * loaded avatars. After code 0 or 1, the info text shows the empty-list message when the list's
 * thread count is zero.
 */
package net.melvono.fusiontel.messages;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.Vector;

import net.melvono.fusiontel.R;

class MsgThreadsHandler extends Handler {

    final MsgThreadsActivity activity;

    MsgThreadsHandler(MsgThreadsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: // threads of one type loaded
                onTypeThreadsLoaded(msg);
                break;
            case 1: // threads of all types loaded
                onAllThreadsLoaded(msg);
                break;
            case 2: // avatars loaded
                activity.threadsList.refresh();
                break;
        }
    }

    private void onTypeThreadsLoaded(Message msg) {
        int type = msg.arg1;
        // This may be null when the store serves no repository for the type.
        Vector data = (Vector) msg.obj;

        activity.threadsList.setThreads(type, data);

        if (activity.threadsList.getThreadCount() == 0) {
            activity.showInfoText(R.string.messages_empty_list);
        }
        else {
            activity.setInfoText(null);
        }
    }

    private void onAllThreadsLoaded(Message msg) {
        // Every type in the array is applied before the count is checked, so the empty-list text
        // reflects all the types together.
        SparseArray data = (SparseArray) msg.obj;

        for (int i = 0; i < data.size(); i++) {
            int type = data.keyAt(i);
            activity.threadsList.setThreads(type, (Vector) data.get(type));
        }

        if (activity.threadsList.getThreadCount() == 0) {
            activity.showInfoText(R.string.messages_empty_list);
        }
        else {
            activity.setInfoText(null);
        }
    }
}
