package net.melvono.fusiontel.contacts;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.service.xmpp.XmppContact;

/**
 * List row for one XMPP contact. Keeps the offsets where the current filter matched so that
 * getView can highlight them.
 */
public class XmppContactItem extends ContactRow {
	
	private XmppContact contact;
	
	private ContactPresence presenceInfo;
	
	private String displayName;
	
	/**
	 * Holds Integer start offsets into getDisplayName() of each word that matched the filter.
	 * matchFilter clears it, so it must be non-null before a filter is applied.
	 */
	public List contacts;
	
	private String filterText;
	
	/**
	 * Built on first use and cached. setContact resets the cache so a new contact gets a fresh
	 * name.
	 */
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
	 * A blank or whitespace-only name falls back to the bare username. For example, "Ann" with
	 * username "ann1" gives "Ann (ann1)".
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
		
		// Must run before highlightName, which reads the static colour.
		SelectionColor.loadColor(ctx);
		
		XmppRowHolder holder;

		// Recycled rows reuse the holder stored in the tag, so findViewById runs only when a row
		// is first inflated.
		if (view == null) {
			view = inflater.inflate(R.layout.contacts_list_xmpp_row, null);
			holder = new XmppRowHolder();			
			holder.nameView = (TextView)view.findViewById(R.id.contacts_row_name);
			holder.statusView = (TextView)view.findViewById(R.id.contacts_row_presence_status);			
			holder.typeIcon = (ImageView)view.findViewById(R.id.contacts_row_icon_type);
			holder.statusIcon = (ImageView)view.findViewById(R.id.contacts_row_status_icon);
			
			view.setTag(holder);
		} else {
			holder = (XmppRowHolder)view.getTag();
		}
		
		highlightName(ctx, holder.nameView);		
		setIcon(ctx, holder.typeIcon);
		setStatusText(ctx, holder.statusView);		
		return view;
	}
	
	private void highlightName(Context ctx, TextView nameView) {
		String name = getDisplayName();
		SpannableString spannable = new SpannableString(name);
		String filter = filterText;
		// Offsets are used only while a filter is set. Clearing the filter therefore removes the
		// highlight even though the list keeps its old entries.
		if (filter != null) {
			int length = filter.length();
			if (contacts != null) {
				Iterator iterator = contacts.iterator();
				while (iterator.hasNext()) {
					Integer offset = (Integer)iterator.next();
					// Each match colours exactly the filter's length from the word start. For
					// filter "an" at offset 0 that is 0 to 2.
					spannable.setSpan(new BackgroundColorSpan(SelectionColor.selectionColor), offset, offset + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		nameView.setText(spannable);
	}
	
	private void setIcon(Context ctx, ImageView iconView) {
		int iconId = R.drawable.ic_list_contact_xmpp;
		iconView.setImageResource(iconId);
	}
	
	private void setStatusText(Context ctx, TextView statusTextView) {
		statusTextView.setText(contact.getGroup());
	}

	public boolean applyFilter(String filter) {
		
		// A whitespace-only filter counts as no filter, so every row matches and nothing is
		// highlighted.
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
	 * Splits the lowercased name into words on space, tab and newline and tests each word's start.
	 * For "Ann Smith (ann)", filter "26" matches "ann" at 0 and "7" matches "smith" at 4. "(ann)"
	 * never matches a leading letter.
	 */
	private boolean matchFilter(String filter) {
		char[] filterChars = filter.toCharArray();
		boolean matched = false;
		
		// Old offsets are dropped first, so a failed match leaves the list empty.
		contacts.clear();
		
		String name = getDisplayName();
		if (name != null) {
			char[] nameChars = name.toLowerCase().toCharArray();
			int nameLength = nameChars.length;
			int i = 0;
			int end = i;
			while (i < nameLength) {
				
				while (i < nameLength && isSeparator(nameChars[i])) {
					i++;
				}
				
				end = i;			
				while (end < nameLength && !isSeparator(nameChars[end])) {
					end++;
				}
				
				if (matchPrefix(nameChars, i, end, filterChars)) {
					matched = true;
					contacts.add(Integer.valueOf(i));
				}
				// end sits on a separator or the name's end, so the next pass skips the gap and
				// the loop always advances.
				i = end;
			}
		}
		
		return matched;
	}
	
	/**
	 * Matches prefix against value[begin, end). A word shorter than the prefix never matches.
	 * Equal chars always match. Otherwise a digit stands for its phone keypad letters and '0'
	 * stands for '+'. Any other mismatch fails.
	 */
	private static boolean matchPrefix(char[] value, int begin, int end, char[] prefix) {
		boolean matched = false;
		
		final int prefixCount = prefix.length;
		if ((end - begin) >= prefixCount) {
			for (int i = 0; i < prefixCount; i++) {
				char p = prefix[i];
				char m = value[begin + i];
				if ((p != m)) {
					switch (p) {
					case '2':
						if (!(m == 'a' || m == 'b' || m == 'c')) {
							return matched;
						}
						break;
					case '3':
						if (!(m == 'd' || m == 'e' || m == 'f')) {
							return matched;
						}
						break;
					case '4':
						if (!(m == 'g' || m == 'h' || m == 'i')) {
							return matched;
						}
						break;
					case '5':
						if (!(m == 'j' || m == 'k' || m == 'l')) {
							return matched;
						}
						break;
					case '6':
						if (!(m == 'm' || m == 'n' || m == 'o')) {
							return matched;
						}
						break;
					case '7':
						if (!(m == 'p' || m == 'q' || m == 'r' || m == 's')) {
							return matched;
						}
						break;
					case '8':
						if (!(m == 't' || m == 'u' || m == 'v')) {
							return matched;
						}
						break;
					case '9':
						if (!(m == 'w' || m == 'x' || m == 'y' || m == 'z')) {
							return matched;
						}
						break;
					case '0':
						if (!(m == '+')) {
							return matched;
						}
						break;
					default:
						return matched;
					}
				}
			}
			matched = true;
		}
		
		return matched;
	}
	
	/**
	 * Only these three characters split words. Punctuation stays part of a word.
	 */
	private static boolean isSeparator(char c) {
		switch (c) {
		case ' ':
		case '\t':
		case '\n':
			return true;
		default:
			return false;
		}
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
		// Clears the cached name so the next getDisplayName rebuilds it from the new contact.
		this.displayName = null;
		this.contact = contact;
	}	
}
