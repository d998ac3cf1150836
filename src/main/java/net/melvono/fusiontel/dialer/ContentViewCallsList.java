/*
 * Ties the calling screen to call updates. It owns the rows' adapter and avatar loader, forwards
 * each snapshot to CallingActivity, and takes the activity's own list back through setCalls.
 */
package net.melvono.fusiontel.dialer;

import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipAudioManager;
import com.voipswitch.sip.SipCallsManager;

import java.util.List;

import net.melvono.fusiontel.contacts.AvatarLoader;

/**
 * The calling screen's list of calls, each row with the call's avatar, name, state and buttons
 * (CallsListAdapter); it hears the calls manager's calls for the screen, on the main thread.
 */
class ContentViewCallsList extends CallsStateListener {

    final AvatarLoader avatarLoader = new AvatarLoader();
    final CallingActivity activity;
    private final CallsListAdapter adapter;

    ContentViewCallsList(CallingActivity activity, ListView view, SipCallsManager callsManager, SipAudioManager audioManager) {
        // A main-looper handler, so snapshots reach the activity on the UI thread; the adapter
        // gets the same handler.
        super(new Handler(Looper.getMainLooper()));
        this.activity = activity;
        adapter = new CallsListAdapter(activity, callsManager, audioManager, avatarLoader, activity, handler);
        view.setAdapter(adapter);
    }

    @Override
    void onFirstCalls(Call[] calls, Call activeCall) {
        // The snapshot is not passed on; the activity picks its selection from its intent instead.
        activity.onFirstCalls();
    }

    @Override
    void onCallsUpdated(Call[] calls, Call activeCall) {
        activity.onCallsUpdated(calls, activeCall);
    }

    void setCalls(List<Call> calls) {
        // toArray copies the list, so later changes to the activity's list reach the adapter only
        // on the next setCalls.
        adapter.setCalls(calls.toArray(new Call[calls.size()]));
        adapter.notifyDataSetChanged();
    }

    void release() {
        // Called from the activity's onDestroy.
        avatarLoader.shutdown();
    }
}
