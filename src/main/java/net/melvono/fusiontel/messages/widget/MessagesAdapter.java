/*
 * Shows a conversation's records as list rows and reuses each inflated row through a
 * MessageViewHolder stored as its tag. Each row gets an icon, a sender label, the text and a date
 * or status label. The direction decides which: 0 is incoming and 1 is outgoing. The caller
 * supplies the list, contact and avatar. setMessages, addMessage and updateMessage throw
 * IllegalStateException when called off the main thread. None of them calls notifyDataSetChanged,
 * so the list shows a change only after it is notified.
 */
package net.melvono.fusiontel.messages.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;
import com.voipswitch.contacts.Contact;
import com.voipswitch.messaging.ContactRecord;

public class MessagesAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;

	/**
	 * Month-day and 24-hour patterns: a record at 14:05 formats as 14:05 for time and as its
	 * two-digit month and day for the date.
	 */
	private final DateFormat dayFormat = new SimpleDateFormat("MM-dd");
	private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Holds the Vector given to setMessages as passed, not a copy, so the adapter and the caller
	 * share one list and each sees the other's additions.
	 */
	private List messages;

	private Contact contact;

	/** The other party's photo for incoming rows; null shows the default icon. */
	private Bitmap avatar;

	public MessagesAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return messages != null ? messages.size() : 0;
	}

	public Object getItem(int position) {
		// Returns null only when no list is set. getCount is then 0, so the list never asks for a
		// row that would bind a null record.
		return messages != null ? messages.get(position) : null;
	}

	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever records are inserted ahead of a row.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		final MessageViewHolder holder;

		if (convertView == null) {
			view = inflater.inflate(R.layout.messages_list_row, null);
			holder = createHolder(view);
			// add the holder as tag on the view
			view.setTag(holder);
		} else {
			// get the holder back from the tag
			view = convertView;
			// A recycled row still shows the previous record, so bindRow must overwrite all four
			// views on every call.
			holder = (MessageViewHolder) view.getTag();
		}
		// bind view item -> fast
		bindRow(holder, (ContactRecord) getItem(position));
		return view;
	}

	private MessageViewHolder createHolder(final View view) {
		final MessageViewHolder holder = new MessageViewHolder();
		holder.icon = (ImageView) view.findViewById(R.id.messages_list_row_icon);
		holder.address = (TextView) view.findViewById(R.id.messages_list_row_address);
		holder.text = (TextView) view.findViewById(R.id.messages_list_row_text);
		holder.date = (TextView) view.findViewById(R.id.messages_list_row_date);
		return holder;
	}

	private void bindRow(final MessageViewHolder holder, final ContactRecord message) {
		bindIcon(holder.icon, message);
		holder.address.setText(senderText(message));
		holder.text.setText(message.getText());
		holder.date.setText(statusText(message));
	}

	private void bindIcon(final ImageView view, final ContactRecord message) {
		// The avatar appears only on incoming rows. Outgoing rows, and every row when no avatar is
		// set, get the default icon, and each branch sets an image so a reused row keeps no stale
		// picture.
		if (avatar != null && message.getDirection() == 0) {
			view.setImageBitmap(avatar);
		} else {
			view.setImageResource(R.drawable.ic_list_contact);
		}
	}

	private String senderText(final ContactRecord message) {
		String text;
		switch (message.getDirection()) {
			// An incoming type 1 record gets an empty sender label. Other incoming records are
			// named from the contact and the record's address, and any direction other than 0 or 1
			// yields null.
			case 0:
				// incoming
				text = message.getType() == 1 ?
						"" :
						VippieApplication.getDisplayName(contact, message.getAddress());
				break;
			case 1:
				// outgoing
				text = context.getString(R.string.messages_me);
				break;
			default:
				text = null;
		}
		return text;
	}

	private String statusText(final ContactRecord message) {
		String text;
		// Incoming rows show only the date. Outgoing rows show the label for the first flag found
		// in the order 16, 8, 4, 32: flags 4 and 32 together read as sent, and a record with none
		// of the four reads as sending.
		if (message.getDirection() == 0) {
			text = formatDate(message.getDate());
		} else {
			// status flags: 16 displayed, 8 delivered, 4 sent, 32 error
			if (message.hasStatus(16)) {
				text = formatStatus(R.string.messages_displayed, message.getDate());
			} else if (message.hasStatus(8)) {
				text = formatStatus(R.string.messages_delivered, message.getDate());
			} else if (message.hasStatus(4)) {
				text = formatStatus(R.string.messages_sent, message.getDate());
			} else if (message.hasStatus(32)) {
				text = formatStatus(R.string.send_error, message.getDate());
			} else {
				text = formatStatus(R.string.messages_sending, message.getDate());
			}
		}
		return text;
	}

	/**
	 * Builds the status label, a space and then formatDate's text, which itself may begin with the
	 * today label.
	 */
	private String formatStatus(final int resId, final Date date) {
		final String dateText = formatDate(date);
		return String.format("%s %s", context.getString(resId), dateText);
	}

	@SuppressWarnings("deprecation")
	private String formatDate(final Date msgDate) {
		// Compares year, month and day of month in the default time zone; msgDate must not be
		// null. A record at 14:05 today gives the today label, a space and 14:05. The same time on
		// any other day gives month-day, a space and 14:05, with no year, so a record from this
		// day last year also shows only month and day.
		final Date now = Calendar.getInstance().getTime();
		if (msgDate.getYear() == now.getYear() &&
				msgDate.getMonth() == now.getMonth() &&
				msgDate.getDate() == now.getDate()) {
			// today
			final String timeText = this.timeFormat.format(msgDate);
			return context.getString(R.string.date_today) + " " + timeText;
		} else {
			final String dayText = this.dayFormat.format(msgDate);
			final String timeText = this.timeFormat.format(msgDate);
			return dayText + " " + timeText;
		}
	}

	public void setMessages(final Vector messages) {
		// The check runs before the assignment, so an off-thread call leaves the old list in
		// place.
		checkMainThread();
		this.messages = messages;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public void setAvatar(Bitmap avatar) {
		this.avatar = avatar;
	}

	/** Adds the record at the end; must run on the main thread. */
	public void addMessage(final ContactRecord message) {
		checkMainThread();
		// The first add with no list set starts an empty Vector.
		if (this.messages == null) {
			this.messages = new Vector();
		}
		// When the list came from setMessages, this appends to the caller's own Vector as well.
		this.messages.add(message);
	}

	public void updateMessage(final ContactRecord message) {
		checkMainThread();
		if (this.messages != null) {
			// Linear scan by id. Only the first record with a matching id is replaced, and with no
			// match or no list nothing changes.
			for (int i = 0; i < this.messages.size(); i++) {
				final ContactRecord m = (ContactRecord) this.messages.get(i);
				if (m.getId() == message.getId()) {
					this.messages.set(i, message);
					break;
				}
			}
		}
	}

	private void checkMainThread() {
		// Compares the main looper's thread with the calling thread; any mismatch throws.
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			throw new IllegalStateException("Access from non-main thread!");
		}
	}
}
