/*
 * Row renderer variant that fetches avatars through the owning calls list's avatar loader instead
 * of a bitmap cache, which is why it passes a null cache to its superclass.
 */
package net.melvono.fusiontel.dialer;

import android.content.Context;
import android.view.View;

import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipAudioManager;
import com.voipswitch.sip.SipCallsManager;
import com.voipswitch.util.Logger;

class CallRowAvatarRenderer extends CallRowRenderer {

    final ContentViewCallsList owner;

    public CallRowAvatarRenderer(ContentViewCallsList owner, Context context,
            SipCallsManager callsManager,
            SipAudioManager audioManager) {
        super(context, callsManager, audioManager, null);
        this.owner = owner;
    }

    /**
     * Each render takes a fresh holder, so the lookups are made on the given row view.
     */
    public void renderRow(Call call, View convertView) {
        // Because the holder starts empty, bindControls also builds a new controls object for this
        // row on every render.
        super.bindRow(call, convertView, new CallRowHolder());
    }

    @Override
    protected void loadAvatar(String uri, CallRowHolder holder) {
        try {
            // Replaces the base cache lookup entirely. A loader failure is logged so one bad
            // avatar does not abort the row bind.
            owner.avatarLoader.loadAvatar(uri, new AvatarLoadCallback(owner, uri), holder.avatarView, owner.activity, owner.handler);
        } catch (Exception e) {
            Logger.error("ContentViewCallsList error loading avatar: "
                    + e);
        }
    }

}
