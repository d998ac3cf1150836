/*
 * Draws one address-book contact into a recycled or newly inflated row and decides what its tap,
 * details tap and long-press do, depending on whether a ContactMenuListener was given. The filter
 * text and the name's match offsets are kept from applyFilter until getView, where the name is
 * highlighted. types sets which number type is labelled and is passed on when a tap calls the
 * contact.
 */
package net.melvono.fusiontel.contacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.voipswitch.contacts.Contact;
import com.voipswitch.contacts.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;

/**
 * List row for one address-book contact: photo, name with the filter's matches highlighted, the
 * primary number with its type, type icon and details icon. A tap selects it through its menu
 * listener; a row without one (the dialer's) calls the contact.
 */
public class ContactItem extends ContactRow implements View.OnClickListener {

	private Contact contact;

	private final ContactMenuListener listener;

	/** The number-types filter (see PhoneNumberPicker) for the shown number and for calls. */
	private final int types;

	private String filterText;

	/**
	 * Positions in the name matched by the last filter; applyFilter fills them and highlight reads
	 * them in getView.
	 */
	private final List offsets = new ArrayList();

	public ContactItem(Contact contact, ContactMenuListener listener) {
		// Rows with a menu listener use types 1, the same default ContactsActivity takes when no
		// filter extra is given.
		this(contact, listener, 1);
	}

	private ContactItem(Contact contact, ContactMenuListener listener, int types) {
		this.contact = contact;
		this.listener = listener;
		this.types = types;
	}

	/**
	 * A row with no menu listener, for a list whose taps call the contact on the given number types.
	 */
	public static ContactRow create(Contact contact, int types) {
		return new ContactItem(contact, null, types);
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
		// The old match offsets would not fit the new name, so the filter is cleared; the list's
		// next setFilter applies it again.
		applyFilter(null);
	}

	public View getView(Context ctx, LayoutInflater inflater, View view, int position) {
		SelectionColor.loadColor(ctx);
		if (view == null) {
			// A given view is reused as it is; the list's view types keep ContactItem views apart
			// from the other rows' views.
			view = inflater.inflate(R.layout.contacts_list_row, null);
		}
		((TextView) view.findViewById(R.id.contacts_row_name)).setText(highlight(getName(), filterText, offsets));
		PhoneNumber primary = contact.getPrimaryNumber();
		// The label's type comes from the types filter, while the number shown is always the
		// contact's primary one.
		int type = PhoneNumberPicker.findPrimaryType(contact, types);
		((TextView) view.findViewById(R.id.contacts_row_number)).setText(primary == null ? ""
				: ctx.getString(PhoneNumberPicker.labelForType(type)) + " " + primary.getUri().getUserName());
		// Without a listener the photo comes from ContactsRepository.getPhoto, which loads it at
		// once on this thread when it is not cached.
		Bitmap photo = listener != null ? listener.getPhoto(contact) : ContactsRepository.getInstance().getPhoto(contact, null);
		ImageView photoView = (ImageView) view.findViewById(R.id.contacts_row_photo);
		if (photo != null) {
			photoView.setImageBitmap(photo);
		} else {
			photoView.setImageResource(R.drawable.ic_list_contact);
		}
		ImageView iconView = (ImageView) view.findViewById(R.id.contacts_row_icon_type);
		ImageView detailsView = (ImageView) view.findViewById(R.id.contacts_row_details);
		// Both icons are hidden on rows without a listener, and only listener rows get the click
		// handler, which onClick relies on.
		iconView.setVisibility(listener == null ? View.GONE : View.VISIBLE);
		detailsView.setVisibility(listener == null ? View.GONE : View.VISIBLE);
		if (listener != null) {
			iconView.setImageResource(listener.getIconRes(contact));
			detailsView.setImageResource(listener.getDetailsIconRes(contact));
			detailsView.setOnClickListener(this);
		}
		return view;
	}

	private String getName() {
		return VippieApplication.getDisplayName(contact, "");
	}

	/**
	 * Matches the name's words as XmppContactItem does (digits as keypad letters), and each
	 * number from its start.
	 */
	public boolean applyFilter(String filter) {
		// Null or blank means no filter: every row passes and nothing is highlighted.
		filterText = filter == null || filter.trim().equals("") ? null : filter;
		offsets.clear();
		if (filterText == null) {
			return true;
		}
		// Lowercased once. The name's matches fill offsets, while each number is matched into a
		// throwaway list, so only the name is highlighted. For example, filter "55" passes a
		// contact whose number begins with 55 even when nothing in its name is highlighted.
		char[] chars = filterText.toLowerCase().toCharArray();
		boolean matched = matchWords(getName(), chars, offsets);
		for (PhoneNumber number : contact.getNumbers()) {
			matched |= matchWords(number.getUri().getUserName(), chars, new ArrayList());
		}
		return matched;
	}

	/** The details icon was tapped. */
	public void onClick(View v) {
		listener.onContactClick(contact);
	}

	void select(Activity activity) {
		// A row without a listener opens the contact for its number types; a listener row is
		// handed over only when the listener says it is selectable.
		if (listener == null) {
			VippieApplication.openContact(activity, contact, 0, types);
		} else if (listener.isSelectable(contact)) {
			listener.onItemSelected(this);
		}
	}

	void createContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		if (listener != null) {
			listener.createContextMenu(this, menu, view, menuInfo);
		}
	}

	boolean onContextItemSelected(int position, MenuItem item) {
		return listener != null && listener.onContextItemSelected(this, position, item);
	}

	/** Address-book rows carry no presence. */
	public PresenceInfo getPresenceInfo() {
		return null;
	}

	/**
	 * The listener, as the row's status display; null for rows made by create.
	 */
	public ContactDisplay getStatusInfo() {
		return listener;
	}
}
