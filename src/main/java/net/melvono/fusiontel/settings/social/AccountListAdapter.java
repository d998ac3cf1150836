/*
 * Shows each AccountItem as a list row with the account's name, avatar, provider badge, presence
 * icon and text, and connection state. getView reuses rows through an AccountViewHolder kept in
 * the row's tag, and it tags the clickable views with the current item so the shared click
 * listeners can tell which account a click belongs to. The avatar and the presence icon open a
 * list dialog of presence choices for the account type. The presence text opens an editor whose
 * result reaches HubService through PresenceCallback. Each row is rebuilt from its item on every
 * getView, and the connection state and the error override parts of the presence display.
 */
package net.melvono.fusiontel.settings.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.service.chat.HubService;
import net.melvono.fusiontel.service.xmpp.AccountType;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.core.ConnectionState;

class AccountListAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    private int itemLayout;
    /**
     * Package-private so that PresenceCallback can reach it through the click listener it holds
     * and pass presence changes to it.
     */
    HubService manager;

    /**
     * Passes 0 as ArrayAdapter's own layout because getView inflates itemLayout itself; every item
     * added must be an AccountItem, since getView casts each one.
     */
    public AccountListAdapter(Context ctx, HubService mgr, int itemLayout) {
        super(ctx, 0);

        this.manager = mgr;
        this.itemLayout = itemLayout;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AccountViewHolder holder;
        AccountItem item = (AccountItem) getItem(position);

        // Only a new row is inflated and has its child views looked up; those views are kept in a
        // holder in the row's tag, and a reused row takes its holder back from the tag.
        if (view == null) {
            view = inflater.inflate(itemLayout, null);

            holder = new AccountViewHolder();

            ImageView avatarView = (ImageView) view.findViewById(R.id.sh_account_avatar);
            // Each new row gets its own listener objects, all pointing back at this adapter; the
            // avatar and the status icon both lead to the presence choice dialog.
            avatarView.setOnClickListener(new AvatarClickListener(this));

            ImageView badgeView = (ImageView) view.findViewById(R.id.sh_account_provider);

            ImageView presenceIconView = (ImageView) view.findViewById(R.id.sh_account_status);
            presenceIconView.setOnClickListener(new StatusClickListener(this));

            TextView connectionStateView = (TextView) view.findViewById(R.id.sh_connection_state);

            TextView presenceTextView = (TextView) view.findViewById(R.id.sh_account_presence_text);
            presenceTextView.setOnClickListener(new PresenceClickListener(this));

            TextView name = (TextView) view.findViewById(R.id.sh_account_name);

            holder.setAvatar(avatarView);
            holder.setBadgeView(badgeView);
            holder.setPresenceIconView(presenceIconView);
            holder.setConnectionStateView(connectionStateView);
            holder.setPresenceTextView(presenceTextView);
            holder.setNameView(name);

            view.setTag(holder);
        } else {
            holder = (AccountViewHolder) view.getTag();
        }

        // tag clickable views with the current item
        holder.avatarView.setTag(item);
        // This runs on every bind because a reused row still carries its previous item, and the
        // listeners read the clicked account only from these tags.
        holder.presenceIconView.setTag(item);
        holder.presenceTextView.setTag(item);

        bindAccount(item, holder);

        return view;
    }

    /**
     * Used by both the avatar and the status icon listeners; the view must be one of the tagged
     * views, so that its tag is an AccountItem.
     */
    void onAccountViewClick(View view) {
        AccountItem item = (AccountItem) view.getTag();
        showPresenceDialog(item.getAccount());
    }

    private void bindAccount(AccountItem item, AccountViewHolder holder) {
        XmppAccount account = item.getAccount();

        // Falls back to the login when no display name is set.
        String label = (account.getName() == null) ? account.getLogin() : account.getName();
        holder.nameView.setText(label);

        holder.presenceTextView.setText(account.getPresenceText());

        // With no avatar bytes, a placeholder is set so that a reused row doesn't keep another
        // account's picture.
        byte[] bits = account.getAvatar();
        if (bits != null) {
            Bitmap image = BitmapFactory.decodeByteArray(bits, 0, bits.length);
            holder.avatarView.setImageBitmap(image);
        } else {
            holder.avatarView.setImageResource(R.drawable.calling_unknown_image);
        }

        // Set before bindConnectionState, which may replace it with the away icon; in the other
        // order the away icon would be overwritten.
        holder.presenceIconView.setImageResource(presenceIconRes(account.getPresence()));
        holder.badgeView.setBackgroundResource(providerIconRes(account.getAccountType()));

        // bindError runs last and replaces the presence text set above, so an error message takes
        // the place of the account's own text.
        bindConnectionState(holder, item);
        bindError(holder, item);
    }

    private void bindConnectionState(AccountViewHolder holder, AccountItem item) {
        ConnectionState state = item.getState();
        holder.connectionStateView.setText(connectionStateLabel(state));

        // Any state declared at or before CONNECTING in the enum shows the away icon, whatever
        // presence the account holds.
        if (state.ordinal() <= ConnectionState.CONNECTING.ordinal()) {
            holder.presenceIconView.setImageResource(R.drawable.ic_list_contact_away);
        }
    }

    /**
     * States not named in the switch show the disconnected text.
     */
    private String connectionStateLabel(ConnectionState state) {
        Resources res = getContext().getResources();
        int id = R.string.xmpp_disconnected;

        switch (state) {
            case CONNECTING:
                id = R.string.xmpp_connecting;
                break;
            case CONNECTED:
                id = R.string.xmpp_connected;
                break;
            case CONNECTION_ERROR:
                id = R.string.xmpp_connection_error;
                break;
        }

        return res.getString(id);
    }

    private void bindError(AccountViewHolder holder, AccountItem item) {
        Logger.debug(String.format("account [%s] -> error: %s", item.getAccount(), item.getInfo()));
        Resources res = getContext().getResources();
        // Starts empty so that a row with no error and no presence text is cleared instead of
        // keeping a reused row's text.
        String message = "";

        XmppError error = item.getInfo();
        if (error != null) {
            message = res.getString(errorStringRes(error));
        } else if (item.getAccount().getPresenceText() != null) {
            message = item.getAccount().getPresenceText();
        }

        holder.presenceTextView.setText(message);
    }

    /**
     * Only code 4 has its own message; any other code shows the generic connection error.
     */
    private int errorStringRes(XmppError error) {
        int result = 0;

        switch (error.getCode()) {
            case 4:
                result = R.string.xmpp_error_invalid_credentials;
                break;
            default:
                result = R.string.xmpp_connection_error;
                break;
        }

        return result;
    }

    /**
     * An unlisted type returns 0, which setBackgroundResource treats as removing the background; a
     * null type throws NullPointerException in the switch.
     */
    private int providerIconRes(AccountType type) {
        int result = 0;

        switch (type) {
            case CUSTOM:
                result = R.drawable.ic_message_type_xmpp;
                break;
            case GOOGLE:
                result = R.drawable.google_icon;
                break;
            case FACEBOOK:
                result = R.drawable.facebook_icon;
                break;
        }

        return result;
    }

    private int presenceIconRes(int presence) {
        return XmppPresence.getPresenceIcon(presence);
    }

    /**
     * Builds a list dialog from labels chosen by account type; PresenceTypeClickListener gets the
     * adapter, the resources and the account, and it handles the position the user picks.
     */
    private void showPresenceDialog(XmppAccount account) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        Resources res = getContext().getResources();

        AccountType type = account.getAccountType();
        String[] labels = presenceLabels(res, type);

        dialog.setItems(labels, new PresenceTypeClickListener(this, res, account));
        dialog.create().show();
    }

    private String[] presenceLabels(Resources res, AccountType type) {
        String[] labels;

        switch (type) {
            case FACEBOOK:
                labels = res.getStringArray(R.array.xmpp_presence_fb);
                break;
            case GOOGLE:
                labels = res.getStringArray(R.array.xmpp_presence);
                break;
            default:
                labels = res.getStringArray(R.array.xmpp_presence);
                break;
        }

        return labels;
    }

    /**
     * Uses the same switch as presenceLabels, so for a given type the labels and the values always
     * come from the matching Facebook or default pair.
     */
    String[] presenceValues(Resources res, AccountType type) {
        String[] values;

        switch (type) {
            case FACEBOOK:
                values = res.getStringArray(R.array.xmpp_presence_values_fb);
                break;
            case GOOGLE:
                values = res.getStringArray(R.array.xmpp_presence_values);
                break;
            default:
                values = res.getStringArray(R.array.xmpp_presence_values);
                break;
        }

        return values;
    }

    /**
     * PresenceClickListener passes a PresenceCallback here, so the presence the editor returns
     * goes on to the manager.
     */
    void showPresenceEditor(XmppAccount account, PresenceUpdateListener listener) {
        SetPresenceTextDialog dlg = new SetPresenceTextDialog(getContext(), account, listener);
        dlg.show();
    }
}
