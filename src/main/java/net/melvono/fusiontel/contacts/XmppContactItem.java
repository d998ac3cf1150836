/*
 * Contacts-list row for an XMPP contact, showing its display name with filter matches highlighted,
 * an XMPP icon, and its group as the status line. applyFilter stores the filter and recomputes the
 * match offsets, and the next getView uses them for highlighting. The display name is built on
 * first use and cached until setContact replaces the contact.
 */
package net.melvono.fusiontel.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.service.xmpp.XmppContact;

public class XmppContactItem extends ContactRow {
	
	private XmppContact contact;
	
	private ContactPresence presenceInfo;
	
	/**
	 * Cached result of formatContactName; null means it must be rebuilt.
	 */
	private String displayName;
	
	/**
	 * Holds Integer start offsets into getDisplayName() of each word that matched the filter.
	 * matchFilter clears it.
	 */
	public List offsets = new ArrayList();
	
	/**
	 * Last filter given to applyFilter, or null when it was blank. Its length sets the highlight
	 * span width.
	 */
	private String filterText;
	
	public XmppContactItem(XmppContact contact) {
		this.contact = contact;
	}
	
	public String getDisplayName() {
		if (displayName == null) {
			updateDisplayName();
		}
		return displayName;
	}
	
	private void updateDisplayName() {
		displayName = formatContactName(contact);
	}
	
	/**
	 * Example: name "Ann Smith" and jid user name "ann" give "Ann Smith (ann)". A null or
	 * whitespace-only name gives just "ann".
	 */
	public static String formatContactName(XmppContact contact) {
		
		String name = contact.getName();
		String username = contact.getJid().getUserName();		
		if (name != null && !name.trim().equals("")) {
			return String.format("%s (%s)", name, username);	
		} else {
			return username;
		}		
	}
	
	public View getView(Context ctx, LayoutInflater inflater, View view, int position) {
		
		// Reloads the highlight colour before the name spans are built.
		SelectionColor.loadColor(ctx);
		
		XmppRowHolder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.contacts_list_xmpp_row, null);
			holder = new XmppRowHolder();			
			holder.nameView = (TextView)view.findViewById(R.id.contacts_row_name);
			holder.statusView = (TextView)view.findViewById(R.id.contacts_row_presence_status);			
			holder.typeIcon = (ImageView)view.findViewById(R.id.contacts_row_icon_type);
			holder.statusIcon = (ImageView)view.findViewById(R.id.contacts_row_status_icon);
			
			view.setTag(holder);
		} else {
			// Recycled views must come from this row type, because the tag is cast to
			// XmppRowHolder.
			holder = (XmppRowHolder)view.getTag();
		}
		
		highlightName(ctx, holder.nameView);		
		setIcon(ctx, holder.typeIcon);
		setStatusText(ctx, holder.statusView);		
		return view;
	}
	
	private void highlightName(Context ctx, TextView nameView) {
		// Once the filter is cleared, filterText is null and no spans are added, even if offsets
		// still holds values from an earlier match.
		nameView.setText(highlight(getDisplayName(), filterText, offsets));
	}
	
	private void setIcon(Context ctx, ImageView iconView) {
		iconView.setImageResource(R.drawable.ic_list_contact_xmpp);
	}
	
	private void setStatusText(Context ctx, TextView statusTextView) {
		statusTextView.setText(contact.getGroup());
	}

	public boolean applyFilter(String filter) {
		
		// A whitespace-only filter counts as no filter: every row matches, and offsets are not
		// recomputed.
		if (filter != null && filter.trim().equals("")) {
			filter = null;
		}
		
		this.filterText = filter;
		
		if (filter != null) {
			return matchFilter(filter);
		} else {
			return true;
		}
	}
	
	/**
	 * Finds the words of the name that the filter matches; see matchWords.
	 */
	private boolean matchFilter(String filter) {
		// Cleared first because matchWords only appends.
		offsets.clear();
		// Lowercased to match the lowercased name inside matchWords; digits are unchanged, so "A"
		// and "2" both match "Ann" at offset 0.
		return matchWords(getDisplayName(), filter.toLowerCase().toCharArray(), offsets);
	}
	
	public PresenceInfo getPresenceInfo() {
		return presenceInfo;
	}
	
	@Override
	public ContactDisplay getStatusInfo() {
		return presenceInfo;
	}	
	
	public XmppContact getContact() {
		return contact;
	}
	public void setContact(XmppContact contact) {
		// Clearing the cached name makes getDisplayName rebuild it. filterText and offsets stay as
		// they were until applyFilter runs again.
		this.displayName = null;
		this.contact = contact;
	}	
}
