/*
 * Picks a contact's numbers whose type fits a filter bitmask and turns them into parallel URI and
 * label arrays for a choice dialog. Bit 1 admits the types in phoneTypes, bit 2 admits type 5, and
 * a mask may set both. load fills the arrays in the contact's number order. The static helpers
 * count the matches, return the first match, or report the primary number's type. getUris and
 * getNames return null until load runs.
 */
package net.melvono.fusiontel.contacts;

import android.content.Context;

import com.voipswitch.contacts.Contact;
import com.voipswitch.contacts.PhoneNumber;
import com.voipswitch.util.Uri;

import java.util.ArrayList;
import java.util.Iterator;

import net.melvono.fusiontel.R;

/**
 * Load contact numbers filtering using types matching selected number type codes.
 *
 */
public class PhoneNumberPicker {
	
	/**
	 * names[i] labels uris[i]; load rebuilds both arrays together.
	 */
	private String[] names;
	
	private Uri[] uris;
	
	/**
	 * Types admitted by bit 1 of the filter.
	 */
	private static final int[] phoneTypes = new int[] {
		1,
		2,
		3,
		4,
		-1
	};	
	
	private static final int[] xmppTypes = new int[] {
		5
	};	
	
	
	public Uri[] getUris() {
		return uris;
	}

	public String[] getNames() {
		return names;
	}
	
	/**
	 * Example: with mask 3 and type 5, bit 1 fails because 5 is not in phoneTypes, then bit 2
	 * admits it. With mask 1 and type 5 the result is false. Mask 0 never matches.
	 */
	private static boolean matchesType(int types, int type) {
		
		boolean matches = false;
		
		if ((types & 1) != 0 && containsValue(phoneTypes, type)) {
			matches = true;
		} else if ((types & 2) != 0 && containsValue(xmppTypes, type)) {
			matches = true;
		}
		
		return matches;
	}
	
	private static boolean containsValue(int[] arr, int value) {
		boolean found = false;		
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == value) {
				found = true;
				break;
			}
		}		
		return found;
	}
	
	public void load(Context ctx, Contact contact, int filterTypes) {
		int initialSize = 10;
		ArrayList nameList = new ArrayList(initialSize);
		ArrayList uriList = new ArrayList(initialSize);
		
		PhoneNumber number;
		// Every entry of getNumbers must be a PhoneNumber, or the cast fails.
		Iterator it = contact.getNumbers().iterator();
		while (it.hasNext()) {
			number = (PhoneNumber)it.next();
			if (matchesType(filterTypes, number.getType())) {
				String label = ctx.getResources().getString(labelForType(number.getType()));
				Uri uri = number.getUri();
				uriList.add(uri);
				// Each label is the localized type name, a space, then the URI's user name.
				nameList.add(label + " " + uri.getUserName());
			}
		}
		
		// Arrays are sized exactly to the matches; when nothing matches they are empty, not null.
		uris = new Uri[uriList.size()];
		uriList.toArray(uris);

		
		names = new String[nameList.size()];
		nameList.toArray(names);
	}
	
	/**
	 * Any code not listed, including -1, gets the phone_type_other label.
	 */
	public static int labelForType(int type) {		
		int resId;
		switch (type) {
		case 2:
			resId = R.string.phone_type_home;
			break;
		case 3:
			resId = R.string.phone_type_mobile;
			break;
		case 4:
			resId = R.string.phone_type_work;
			break;
		case 1:
			resId = R.string.phone_type_sip_uri;
			break;
		case 5:
			resId = R.string.phone_type_xmpp;
			break;			
		default:
			resId = R.string.phone_type_other;			
		}
		
		return resId;
	}
	
	public static int countMatches(Contact contact, int filterTypes) {
		PhoneNumber number;
		int matchCount = 0;
		Iterator it = contact.getNumbers().iterator();
		while (it.hasNext()) {
			number = (PhoneNumber)it.next();
			if (matchesType(filterTypes, number.getType())) {
				matchCount++;
			}
		}
		return matchCount;
	}
	
	/**
	 * Returns null when no number fits the filter.
	 */
	public static Uri findFirstUri(Contact contact, int filterTypes) {
		PhoneNumber number;
		Uri uri = null;
		Iterator it = contact.getNumbers().iterator();
		while (it.hasNext()) {
			number = (PhoneNumber)it.next();
			if (matchesType(filterTypes, number.getType())) {
				uri = number.getUri();
				break;
			}
		}
		return uri;
	}
	
	/**
	 * Only bit 1 is considered. The result is -1 when bit 1 is clear or there is no primary
	 * number. The primary number's type is returned without checking it against phoneTypes.
	 */
	public static int findPrimaryType(Contact contact, int filterTypes) {
		int value = -1;
		if ((filterTypes & 1) != 0) {
			PhoneNumber number = contact.getPrimaryNumber();
			if (number != null) {
				value = number.getType();
			}
		}
		return value;
	}	
}
