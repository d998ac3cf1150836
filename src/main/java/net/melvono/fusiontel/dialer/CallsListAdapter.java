/*
 * ListView adapter over an array of calls that recycles row views and hands each row to a
 * CallRowRenderer backed by an AvatarCache. setCalls only swaps the array, so the caller must
 * request a redraw. The cache triggers notifyDataSetChanged itself whenever a bitmap is stored.
 */
package net.melvono.fusiontel.dialer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipAudioManager;
import com.voipswitch.sip.SipCallsManager;
import net.melvono.fusiontel.R;
import net.melvono.fusiontel.contacts.AvatarLoader;

class CallsListAdapter extends BaseAdapter {

    /**
     * Built during field initialisation with this adapter, so it exists before the constructor
     * passes it to the renderer. The cache reads avatarLoader, activity and handler only later,
     * when it requests an avatar.
     */
    private final AvatarCache avatarCache = new AvatarCache(this);


    AvatarLoader avatarLoader;

    Activity activity;

    Handler handler;

    private LayoutInflater inflater;

    private Call[] calls;

    private final CallRowRenderer rowRenderer;
    private SipCallsManager callsManager;
    private SipAudioManager audioManager;

    public CallsListAdapter(Context context, SipCallsManager callsManager,
            SipAudioManager audioManager, AvatarLoader avatarLoader, Activity activity, Handler handler) {
        inflater = LayoutInflater.from(context);
        this.callsManager = callsManager;
        this.audioManager = audioManager;
        this.avatarLoader = avatarLoader;
        this.activity = activity;
        this.handler = handler;
        rowRenderer = new CallRowRenderer(context, callsManager, audioManager,
                avatarCache);
    }

    public void setCalls(Call[] calls) {
        this.calls = calls;
    }

    public int getCount() {
        // A null array, as before the first setCalls, counts as an empty list.
        return calls != null ? calls.length : 0;
    }

    public Object getItem(int i) {
        return calls[i];
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View row, ViewGroup parent) {
        CallRowHolder holder;
        // The holder is stored as the row's tag so a recycled row keeps its resolved views and
        // controls across binds.
        if (row == null) {
            row = inflater.inflate(R.layout.new_calling_calls_list_entry, null);
            holder = new CallRowHolder();
            row.setTag(holder);
        } else {
            holder = (CallRowHolder) row.getTag();
        }

        Call call = calls[i];

        rowRenderer.bindRow(call, row, holder);

        return row;
    }

}
