/*
 * Renders a conversation's message cursor as chat rows of three kinds: outgoing messages, incoming
 * messages and timestamp separators. The kind is chosen per position from a MessageThread read at
 * that cursor position. newView inflates the matching layout and attaches a MessageRowHolder, and
 * bindView fills that holder from the same thread. Incoming rows show the contact's avatar and
 * name, while outgoing rows show a fixed image and the local "me" label. The adapter is created
 * without a cursor and receives one through changeCursor.
 */
package net.melvono.fusiontel.settings.social;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.voipswitch.messaging.ContactRecord;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.service.chat.HubContact;
import net.melvono.fusiontel.service.chat.MessageThread;

public class MessageAdapter extends CursorAdapter {
	private final DateFormat dayFormat = new SimpleDateFormat("MM-dd");
	/**
	 * Times are shown as 24-hour hours and minutes, for example 14:07.
	 */
	private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private final LayoutInflater inflater;
	private final String todayLabel;
	private final String meLabel;

	public MessageAdapter(Context context) {

		// No cursor is given here, so the list stays empty until a cursor is set.
		super(context, null);
		inflater = LayoutInflater.from(context);
		// Both labels are read once, so they follow the resources in effect when the adapter is
		// created.
		todayLabel = context.getString(R.string.date_today);
		meLabel = context.getString(R.string.messages_me);
	}

	@Override
	public final int getViewTypeCount() {
		// The count must cover every value getItemViewType returns (0, 1 and 2) so that the list
		// recycles each kind of row only within its own kind.
		return 3;
	}

	@Override
	public final int getItemViewType(int position) {
		Cursor cursor = this.getCursor();
		// Moving the shared cursor is harmless here because newView and bindView pass the cursor's
		// current position, so it ends up where it already was.
		cursor.moveToPosition(position);
		MessageThread thread = MessageThread.fromCursor(cursor);
		int type = 0;
		// A separator takes precedence over status. Without one, status 0 gives type 1 and any
		// other status gives type 0. For example, no separator and status 0 give type 1, which is
		// inflated from the incoming layout.
		if (thread.getSeparator() != null) {
			type = 2;
		} else if (thread.getStatus() == 0) {
			type = 1;
		}
		return type;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup group) {
		View view = null;
		// The cases match the three values getItemViewType can return.
		switch (getItemViewType(cursor.getPosition())) {
		case 0:
			view = inflateOutgoing();
			break;
		case 1:
			view = inflateIncoming();
			break;
		case 2:
			view = inflateTimestamp();
			break;
		}
		return view;
	}

	private View inflateIncoming() {
		View view = inflater.inflate(R.layout.sh_incomming_message, null,
				false);
		MessageRowHolder holder = new MessageRowHolder();
		attachHolder(view, holder);

		return view;
	}

	private void attachHolder(View view, MessageRowHolder holder) {
		ImageView avatar = (ImageView) view
				.findViewById(R.id.sh_contact_avatar);
		TextView address = (TextView) view
				.findViewById(R.id.sh_message_address);
		TextView text = (TextView) view.findViewById(R.id.sh_message_text);
		TextView date = (TextView) view.findViewById(R.id.sh_message_date);
		holder.setAvatar(avatar);
		holder.setAddress(address);
		holder.setText(text);
		holder.setDate(date);
		view.setTag(holder);
	}

	private View inflateOutgoing() {
		View view = inflater.inflate(R.layout.sh_outgoing_message, null,
				false);
		MessageRowHolder holder = new MessageRowHolder();
		attachHolder(view, holder);

		return view;
	}

	private View inflateTimestamp() {
		TextView root = (TextView) inflater.inflate(R.layout.sh_timestamp,
				null, false);
		MessageRowHolder holder = new MessageRowHolder();
		// Timestamp rows get an empty holder, and their text is later set on this root TextView
		// itself.
		root.setTag(holder);
		return root;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder was attached by newView for the same row type, because the list reuses a view
		// only for rows of its own type.
		MessageRowHolder holder = (MessageRowHolder) view.getTag();
		MessageThread thread = MessageThread.fromCursor(cursor);
		switch (getItemViewType(cursor.getPosition())) {
		case 0:
			bindOutgoing(holder, thread);
			break;
		case 1:
			bindIncoming(holder, thread);
			break;
		case 2:
			setTimestampText(view, thread.getSeparator());
			break;
		}
	}

	private void bindIncoming(MessageRowHolder holder, MessageThread thread) {
		bindHeader(holder, thread);
		// A null avatar byte array falls back to the unknown-contact image.
		bindAvatar(holder, thread.getContact().getAvatar());
		bindSenderName(holder, thread.getContact());
	}

	private void bindOutgoing(MessageRowHolder holder, MessageThread thread) {
		bindHeader(holder, thread);
		setUnknownAvatar(holder);
		bindSelfName(holder);
	}

	private void bindHeader(MessageRowHolder holder, MessageThread thread) {
		holder.text.setText(thread.getMessage().getBody());

		holder.date.setText(formatDate(thread.getMessage()));
	}

	private void bindAvatar(MessageRowHolder holder, byte[] avatarSource) {
		// If the bytes cannot be decoded, BitmapFactory returns null and the image view is
		// cleared.
		if (avatarSource != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(avatarSource, 0,
					avatarSource.length);
			holder.avatar.setImageBitmap(bitmap);
		} else {
			holder.avatar.setImageResource(R.drawable.calling_unknown_image);
		}
	}

	private void setUnknownAvatar(MessageRowHolder holder) {
		holder.avatar.setImageResource(R.drawable.calling_unknown_image);
	}

	private void bindSenderName(MessageRowHolder holder, HubContact contact) {
		// Falls back to the contact's JID when the contact has no name.
		String from = contact.getName() == null ? contact.getJid() : contact
				.getName();
		holder.address.setText(from);
	}

	private void bindSelfName(MessageRowHolder holder) {
		holder.address.setText(meLabel);
	}

	private String formatDate(ContactRecord record) {
		// Compares the year, month and day of month with the current date. A message at 09:05
		// today gives the today label followed by 09:05, and the same time on any other day gives
		// just 09:05.
		Date date = record.getDate();
		// The current time is read again for each row, in the default time zone.
		Date currentDate = Calendar.getInstance().getTime();
		return date.getYear() == currentDate.getYear()
				&& date.getMonth() == currentDate.getMonth()
				&& date.getDate() == currentDate.getDate() ? todayLabel + " "
				+ timeFormat.format(date) : timeFormat.format(date);
	}

	private void setTimestampText(View view, String separator) {
		((TextView) view).setText(separator);
	}
}
