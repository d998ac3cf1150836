/*
 * Opens the tapped conversation: the activity's thread list maps the row position to a
 * MessageThread, which is passed to openThread.
 */
package net.melvono.fusiontel.messages;

import android.view.View;
import android.widget.AdapterView;

import com.voipswitch.messaging.MessageThread;

class ThreadClickListener implements AdapterView.OnItemClickListener {

    final MsgThreadsActivity activity;

    ThreadClickListener(MsgThreadsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        MessageThread t = activity.threadsList.getThread(position);
        activity.openThread(t);
    }
}
