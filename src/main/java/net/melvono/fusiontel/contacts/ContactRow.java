/*
 * Base for contacts-list rows; each row supplies its view, its filter test and its presence or
 * status info. Two static helpers support keypad-style search. matchWords records where each word
 * of a name starts to match the filter, and highlight colours the filter's length from those
 * offsets. XmppContactItem, for example, keeps the offsets from matchWords and passes them to
 * highlight when binding its view.
 */
package net.melvono.fusiontel.contacts;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Iterator;
import java.util.List;

public abstract class ContactRow {
	
	/**
	 * v is a recycled view or null; the method returns the view to display.
	 */
	abstract public View getView(Context ctx, LayoutInflater inflater, View v, int position);
	
	/**
	 * Returns whether the row stays visible under the filter.
	 */
	abstract public boolean applyFilter(String filterText);
	
	abstract public PresenceInfo getPresenceInfo();
	
	abstract public ContactDisplay getStatusInfo();	

	/**
	 * The name with the filter's length coloured from each offset where the filter matched.
	 */
	static SpannableString highlight(String name, String filter, List offsets) {
		// With a null filter or null offsets, the plain name comes back with no spans. The colour
		// is read from SelectionColor, so loadColor must have run, or the colour is 0. Example:
		// name "Ann Smith", filter "7", offsets [4] colours the "S".
		SpannableString spannable = new SpannableString(name);
		if (filter != null) {
			int length = filter.length();
			if (offsets != null) {
				Iterator iterator = offsets.iterator();
				while (iterator.hasNext()) {
					Integer offset = (Integer)iterator.next();
					// setSpan throws if offset plus the filter length runs past the name. Offsets
					// from matchWords stay in range because matchPrefix rejects words shorter than
					// the filter.
					spannable.setSpan(new BackgroundColorSpan(SelectionColor.selectionColor), offset, offset + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannable;
	}
	
	/**
	 * Splits the lowercased name into words on space, tab and newline and tests each word's start,
	 * adding the offset of each word that matches to offsets.
	 * For "Ann Smith (ann)", filter "26" matches "ann" at 0 and "7" matches "smith" at 4. "(ann)"
	 * never matches a leading letter.
	 */
	static boolean matchWords(String name, char[] filterChars, List offsets) {
		// filterChars must already be lowercase, since the name is lowercased before comparing.
		// offsets is only appended to, never cleared, and must be non-null whenever a word can
		// match.
		boolean matched = false;
		
		if (name != null) {
			char[] nameChars = name.toLowerCase().toCharArray();
			int nameLength = nameChars.length;
			int i = 0;
			int end = i;
			// Each pass skips separators, finds the end of the next word, and tests that word
			// once. An empty filterChars matches every word, including a zero-length word at a
			// trailing separator.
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
					offsets.add(Integer.valueOf(i));
				}
				i = end;
			}
		}
		
		return matched;
	}
	
	/**
	 * Fails when the word is shorter than the prefix. Each prefix character must equal the word
	 * character, or be a keypad digit whose letter group contains it: 2 abc, 3 def, 4 ghi, 5 jkl,
	 * 6 mno, 7 pqrs, 8 tuv, 9 wxyz, and 0 also matches '+'. Example: prefix "76" matches "smith"
	 * because s is in 7 and m is in 6.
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
	 * Only space, tab and newline split words; carriage returns and other whitespace stay inside a
	 * word.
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
}
