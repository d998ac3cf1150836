/*
 * Renders the social hub contact list from a database cursor in which each row is either a contact
 * or an account separator. getItemViewType decodes the row at a position and returns 1 for LABEL
 * contacts and 0 otherwise. newView inflates the matching layout with a view holder in its tag,
 * and bindView fills that holder from the row. Separator rows also show their account's connection
 * state, read from the ContactsController by account id.
 */
package net.melvono.fusiontel.settings.social;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.service.chat.ContactType;
import net.melvono.fusiontel.service.chat.ContactsController;
import net.melvono.fusiontel.service.chat.HubContact;
import net.melvono.fusiontel.service.chat.store.ChatDatabase;
import net.melvono.fusiontel.service.xmpp.AccountType;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.core.ConnectionState;

/**
 * Adapter is used to build UI of contact list for social hub
 */
public class ContactListAdapter extends CursorAdapter {
    /**
     * Queried only for the connection states of separator rows' accounts.
     */
    private net.melvono.fusiontel.service.chat.ContactsController source;
    private LayoutInflater inflater;

    /**
     * Kept to resolve connection state strings.
     */
    private Context context;

    public ContactListAdapter(Context context, Cursor cursor, ContactsController ms) {
        super(context, cursor);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        source = ms;
        this.context = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // CursorAdapter passes the cursor already at the row being created, so its position gives
        // that row's view type.
        final int position = cursor.getPosition();
        int viewType = getItemViewType(position);
        View view;
        if (viewType == 0) {
            view = createContactRow();
        } else if (viewType == 1) {
            view = createSeparatorRow();
        } else {
            throw new IllegalStateException("Unsupported type");
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The contact is decoded first. getItemViewType then moves the cursor back to the same
        // position, so both read the same row.
        HubContact contact = ChatDatabase.readContact(cursor);
        final int position = cursor.getPosition();
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            // The cast holds because the list recycles a view only into rows of the same type, and
            // type 0 views come from createContactRow with a MessageViewHolder tag.
            bindContactRow((MessageViewHolder)view.getTag(), contact);
        } else if (viewType == 1) {
            bindSeparatorRow(view, contact);
        } else {
            throw new IllegalStateException("Unsupported type");
        }

    }

    private void bindContactRow(MessageViewHolder holder, HubContact c) {
        // Rows without a name use the JID as title; the second line shows the last message.
        String title = c.getName() != null ? c.getName() : c.getJid();
        holder.getMessageText().setText(title);
        holder.getAddress().setText(c.getLastMessage());
        holder.getStatusIcon().setImageResource(presenceResource(c.getPresence()));
        // Avatar bytes are decoded on every bind; with none, a placeholder image is shown.
        if (c.getAvatar() != null) {
            holder.getAvatar().setImageBitmap(decodeAvatar(c
                .getAvatar()));
        } else {
            holder.getAvatar().setImageResource(
                R.drawable.calling_unknown_image);
        }
        // The unread count is shown only when positive. INVISIBLE rather than GONE keeps the
        // row layout unchanged.
        if (c.getUnreadCount() > 0) {
            holder.getDate().setVisibility(View.VISIBLE);
            holder.getDate().setText(String.valueOf(c.getUnreadCount()));
        } else {
            holder.getDate().setVisibility(View.INVISIBLE);
        }
    }

    private Bitmap decodeAvatar(byte[] avatarBytes) {
        // BitmapFactory.decodeByteArray returns null for bytes it can't decode, which leaves the
        // image view empty.
        return BitmapFactory.decodeByteArray(avatarBytes, 0,
            avatarBytes.length);
    }

    private void bindSeparatorRow(View view, HubContact c) {
        TextViewHolder holder = (TextViewHolder)view.getTag();
        TextView title = holder.getTitle();
        // The predefined account's separator shows an empty title, and other separators show their
        // display name. The display name must be non-null here, because equals is called on it.
        if ((c.getDisplayName()).equals(AccountType.PREDEFINED.name())) {
            title.setText("");
        } else {
            title.setText(c.getDisplayName());
        }
        TextView status = holder.getSubtitle();
        // The state is asked for on each bind, so it reflects the controller at bind time and is
        // not a value stored in the cursor.
        status.setText(connectionStateText(source.getConnectionState(c.getAccountId())));
    }

    private View createContactRow() {
        // Inflated without a parent. The holder caches the five child views so that bindContactRow
        // needs no findViewById.
        View itemView = inflater.inflate(R.layout.sh_hub_contact, null);
        MessageViewHolder holder = new MessageViewHolder();
        holder.setAvatar((ImageView)itemView
            .findViewById(R.id.sh_contact_avatar));
        holder.setMessageText((TextView)itemView
            .findViewById(R.id.sh_contact_name));
        holder.setAddress((TextView)itemView
            .findViewById(R.id.sh_contact_presence_text));
        holder.setStatusIcon((ImageView)itemView
            .findViewById(R.id.sh_contact_presence_icon));
        holder.setDate((TextView)itemView
            .findViewById(R.id.sh_unread_messages));
        itemView.setTag(holder);
        return itemView;
    }

    private View createSeparatorRow() {
        // Title and subtitle views are cached the same way, in a TextViewHolder.
        View itemView = inflater.inflate(R.layout.sh_account_separator, null, false);
        TextView title = (TextView)itemView.findViewById(R.id.main_text);
        TextView additionalTitle = (TextView)itemView.findViewById(R.id.additional_text);
        TextViewHolder holder = new TextViewHolder();
        holder.setTitle(title);
        holder.setSubtitle(additionalTitle);
        itemView.setTag(holder);
        return itemView;
    }

    /**
     * As a side effect, this moves the adapter's cursor to position. It decodes the whole row only
     * to test its type: LABEL rows are separators (1) and all others are contacts (0).
     */
    @Override
    public final int getItemViewType(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        HubContact c = ChatDatabase.readContact(cursor);
        int result = c.getType() == ContactType.LABEL ? 1 : 0;
        return result;
    }

    /**
     * Two types give contacts and separators separate recycle pools, matching the values
     * getItemViewType returns.
     */
    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    private int presenceResource(int i) {
        return XmppPresence.getPresenceIcon(i);
    }

    private String connectionStateText(ConnectionState state) {
        // Any state other than CONNECTING, CONNECTED and CONNECTION_ERROR keeps this disconnected
        // string.
        int resourceId = R.string.xmpp_disconnected;
        Resources resources = context.getResources();
        switch (state) {
            case CONNECTING:
                resourceId = R.string.xmpp_connecting;
                break;
            case CONNECTED:
                resourceId = R.string.xmpp_connected;
                break;
            case CONNECTION_ERROR:
                resourceId = R.string.xmpp_connection_error;
                break;
            default:
                break;
        }
        return resources.getString(resourceId);
    }

}
