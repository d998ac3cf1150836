/*
 * Fills one calls-list row from a Call: status text, display name, avatar and call-control
 * buttons. bindRow runs the four binders in that order. Each binder resolves its view from the row
 * only while the holder field is still null, so a reused holder skips repeated findViewById
 * lookups. The avatar is looked up in the bitmap cache given at construction, keyed by display
 * name or else SIP URI, and subclasses override loadAvatar to change that source.
 */
package net.melvono.fusiontel.dialer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.voipswitch.addressbook.Contact;
import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipAudioManager;
import com.voipswitch.sip.SipCallsManager;
import com.voipswitch.util.Logger;
import net.melvono.fusiontel.R;
import net.melvono.fusiontel.contacts.AvatarBitmapCache;
import net.melvono.fusiontel.contacts.ContactsRepository;

class CallRowRenderer {

    private Context context;
    /**
     * Read only by the base loadAvatar, so a subclass that passes null here must override
     * loadAvatar.
     */
    private AvatarBitmapCache avatarCache;

    private SipCallsManager callsManager;

    private SipAudioManager audioManager;

    public CallRowRenderer(Context context,
            SipCallsManager callsManager,
            SipAudioManager audioManager,
            AvatarBitmapCache avatarCache) {
        this.context = context;
        this.avatarCache = avatarCache;
        this.callsManager = callsManager;
        this.audioManager = audioManager;
    }

    public void bindRow(Call call, View row, CallRowHolder holder) {
        bindStatus(call, row, holder);
        bindUri(call, row, holder);
        bindAvatar(call, row, holder);
        bindControls(call, row, holder);
    }

    /**
     * Maps the call state to a status string. An unrecognised state only logs and leaves whatever
     * text the row already showed.
     */
    public void bindStatus(Call call, View row, CallRowHolder holder) {
        if (holder.statusView == null) {
            holder.statusView = (TextView) row.findViewById(
                    R.id.call_status);
        }

        // call states: 1 incoming, 2 dialing, 3 ringing, 4 established, 5 disconnected
        switch (call.getState()) {
        case 1:
            holder.statusView
                    .setText(R.string.call_state_incoming);
            break;
        case 2:
            holder.statusView
                    .setText(R.string.call_state_dialing);
            break;
        case 3:
            holder.statusView
                    .setText(R.string.call_state_ringing);
            break;
        case 4:
            holder.statusView
                    .setText(R.string.call_state_active);
            break;
        case 5:
            // A disconnected call with a positive error code, e.g. 3, shows as failed. A code of 0
            // or below shows as a plain disconnect.
            if (call.getErrorCode() > 0) {
                holder.statusView
                        .setText(R.string.call_state_failed);
            } else {
                holder.statusView
                        .setText(R.string.call_state_disconnected);
            }
            break;
        default:
            Logger
                    .error("ContentViewCallsList updateCallStatus: unsupported status: "
                            + call);
            break;
        }

    }

    public void bindUri(Call call, View convertView,
            CallRowHolder holder) {
        if (holder.uriView == null) {
            holder.uriView = (TextView) convertView
                    .findViewById(R.id.call_uri);
        }

        holder.uriView.setText(getDisplayName(call));
    }

    public void bindAvatar(Call call, View row, CallRowHolder holder) {
        // get avatar
        if (holder.avatarView == null) {
            holder.avatarView = (ImageView) row
                    .findViewById(R.id.call_avatar);
        }

        // The avatar key prefers the remote display name over the URI, unlike the label, which
        // prefers the contact name.
        String uri = call.getRemoteParty().getDisplayName();
        // fall back to the SIP URI
        if (uri == null) {
            uri = call.getRemoteParty().getUri();
        }

        loadAvatar(uri, holder);
    }

    /**
     * Picks the row label in priority order: the name of a matching address-book contact with a
     * non-negative id, then the remote display name, then the SIP URI, and finally an empty string
     * so setText never receives null.
     */
    private String getDisplayName(Call call) {
        String sipUri = call.getRemoteParty().getUri();

        String contactName = null;

        // try to get contact for the SIP URI
        Contact contact = ContactsRepository.getInstance().findBySipUri(sipUri, true);
        // A contact with a negative id is ignored even when the lookup returns it, so the label
        // falls through to the remote party fields.
        if (contact != null && contact.getId() >= 0) {
            contactName = contact.getName();
        }
        // try to get the remote display name
        if (contactName == null) {
            contactName = call.getRemoteParty().getDisplayName();
        }
        // if no display name get the URI
        if (contactName == null) {
            contactName = call.getRemoteParty().getUri();
        }

        if (contactName == null) {
            contactName = "";
        }
        return contactName;
    }

    /**
     * Sets the placeholder first so a recycled row does not keep the previous call's avatar when
     * the cache has no bitmap for this key.
     */
    protected void loadAvatar(String uri, CallRowHolder holder) {

        holder.avatarView.setImageResource(R.drawable.calling_unknown_image);

        Bitmap bitmap = avatarCache.get(uri);
        if (bitmap != null) {
            holder.avatarView.setImageBitmap(bitmap);
        }
    }

    /**
     * The controls object is created once per holder and then updated with the current call on
     * every bind.
     */
    public void bindControls(Call call, View row, CallRowHolder holder) {
        if (holder.controller == null) {
            holder.controller = new CallControls(row,
                    callsManager, audioManager);
        }

        holder.controller.update(call);
    }

}
