/*
 * Turns message threads, grouped by type in a MessageGroups, into list rows that are reused
 * through a ThreadViewHolder tag. setThreads replaces one type's group and notifies the list, and
 * positions run across all groups through totalSize and get. Each row shows an icon, a title with
 * the message count (bold when unread), a preview of up to 32 characters and a time or date.
 * release nulls the groups, context, inflater and callback. After it, getCount and getItem return
 * 0 and null, but the other public methods must not be called.
 */
package net.melvono.fusiontel.messages.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import java.util.Vector;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.messages.MessageGroups;
import net.melvono.fusiontel.util.ImageCallback;
import com.voipswitch.contacts.Contact;
import com.voipswitch.messaging.MessageThread;

public class ThreadsAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	@SuppressWarnings("rawtypes")
	private MessageGroups threads = new MessageGroups();

	private final DateFormat dateFormat = new SimpleDateFormat("MM-dd");
	private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private Context context;

	private ImageCallback imageCallback;

	public ThreadsAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// threads is null only after release; the list then sees no rows.
		return threads != null ? threads.totalSize() : 0;
	}

	public Object getItem(int position) {
		return threads != null ? threads.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The thread is read before the row is built, because every bind step below needs it.
		final MessageThread thread = (MessageThread) getItem(position);
		final View view;
		final ThreadViewHolder holder;

		if (convertView == null) {
			view = inflater.inflate(R.layout.messages_threads_list_row, null);
			holder = new ThreadViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.messages_threads_list_row_icon);
			holder.statusIcon = (ImageView) view.findViewById(R.id.contacts_row_status_icon);
			holder.address = (TextView) view.findViewById(R.id.messages_threads_list_row_address);
			holder.thumbnail = (TextView) view.findViewById(R.id.messages_threads_list_row_thumbnail);
			holder.date = (TextView) view.findViewById(R.id.messages_threads_list_row_date);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ThreadViewHolder) view.getTag();
		}
		bindIcon(holder.icon, thread);
		hideStatusIcon(holder.statusIcon, thread);
		holder.address.setText(threadTitle(thread));
		applyUnreadStyle(holder, thread);
		holder.thumbnail.setText(preview(thread));
		holder.date.setText(formatTime(thread));
		return view;
	}

	private void bindIcon(final ImageView view, final MessageThread thread) {
		// Only type 0 sets an image here. Other types clear the row's ImageView, as a new row has
		// none, so a reused row drops the photo it showed.
		switch (thread.getType()) {
			case 0:
				// With no image callback set, type 0 rows always get the default icon. With one
				// set, the contact comes from the thread when it holds a Contact, otherwise from a
				// lookup by address.
				if (imageCallback != null) {
					final Object contactObj = thread.getContact();
					Contact contact = null;
					if (contactObj instanceof Contact) {
						contact = (Contact) contactObj;
					} else {
						contact = VippieApplication.getContactsManager().findContact(thread.getAddress(), true);
					}
					if (contact != null) {
						// The callback goes to loadAvatar along with the contact. A null bitmap,
						// like a failed lookup, falls back to the default icon.
						Bitmap bmp = VippieApplication.getContactsManager().loadAvatar(contact, imageCallback);
						if (bmp != null) {
							view.setImageBitmap(bmp);
						} else {
							setDefaultIcon(view);
						}
					} else {
						setDefaultIcon(view);
					}
				} else {
					setDefaultIcon(view);
				}
				break;
			default:
				view.setImageDrawable(null);
				break;
		}
	}

	private void setDefaultIcon(ImageView view) {
		view.setImageResource(R.drawable.ic_list_contact);
	}

	private void hideStatusIcon(final ImageView view, final MessageThread thread) {
		// Every row hides its status icon, whatever the thread holds.
		view.setVisibility(View.GONE);
	}

	private void applyUnreadStyle(ThreadViewHolder holder, final MessageThread thread) {
		// Keeps the current typeface's family and switches only the style. A reused row's bold
		// typeface is replaced by its normal form, so a read thread does not stay bold.
		final Typeface tp = holder.address.getTypeface();
		if (thread.isUnread()) {
			// unread
			holder.address.setTypeface(tp, Typeface.BOLD);
		} else {
			holder.address.setTypeface(Typeface.create(tp, Typeface.NORMAL), Typeface.NORMAL);
		}
	}

	private String threadTitle(final MessageThread thread) {
		String addr;

		// Type 0 uses the contact's display name when the thread holds a Contact and the raw
		// address otherwise. Type 1 and every other type use the address as is.
		switch (thread.getType()) {
			case 0:
				addr = contactName(thread);
				break;
			case 1:
				addr = rawAddress(thread);
				break;
			default:
				addr = thread.getAddress();
				break;
		}
		// For example, address 12345 with 3 messages gives the title "12345 (3)".
		return addr + " (" + thread.getMessageCount() + ")";
	}

	private String contactName(final MessageThread th) {
		String contactName;
		Object contact = th.getContact();
		if (contact instanceof Contact) {
			contactName = VippieApplication.getDisplayName((Contact) contact, th.getAddress());
		} else {
			contactName = th.getAddress();
		}
		return contactName;
	}

	private String rawAddress(final MessageThread th) {
		return th.getAddress();
	}

	private String preview(final MessageThread thread) {
		final String text = thread.getLastMessage().getText();
		// A 40-character text becomes its first 32 characters plus "...", 35 in all. Exactly 32
		// characters stay unchanged, and null passes through. The thread must have a last message.
		if (text != null && text.length() > 32) {
			return text.substring(0, 32) + "...";
		}
		return text;
	}

	@SuppressWarnings("deprecation")
	private String formatTime(final MessageThread thread) {
		// A last message at 09:30 today shows only 09:30; one from any earlier day shows only its
		// two-digit month and day, with no time.
		final Date threadDate = thread.getLastMessage().getDate();
		final Date now = Calendar.getInstance().getTime();
		if (threadDate.getYear() == now.getYear() &&
				threadDate.getMonth() == now.getMonth() &&
				threadDate.getDate() == now.getDate()) {
			// today
			return this.timeFormat.format(threadDate);
		} else {
			return this.dateFormat.format(threadDate);
		}
	}

	@SuppressWarnings("rawtypes")
	public void setThreads(final int type, final Vector newThreads) {
		threads.setGroup(type, newThreads);
		this.notifyDataSetChanged();
	}

	public int getThreadCount() {
		return threads.totalSize();
	}

	public void clearThreads() {
		// Unlike setThreads, clearing does not notify the list; the owner has to call refresh for
		// the rows to go.
		threads.clear();
	}

	public void setImageCallback(ImageCallback callback) {
		this.imageCallback = callback;
	}

	public void release() {
		// After this the adapter keeps no reference to the context, inflater or callback, so none
		// of them is held past detach.
		threads = null;
		context = null;
		inflater = null;
		imageCallback = null;
	}

}
