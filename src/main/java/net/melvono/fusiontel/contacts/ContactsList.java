/*
 * Keeps three lists. contacts is replaced as a whole by setContacts, entries grows one row at a
 * time, and shown holds the rows of both that passed the filter, in that order, for the inner
 * adapter to serve to the ListView. Every change of the filter or of the contacts rebuilds shown
 * and refreshes, while addEntry only appends. Taps, menu creation and menu choices are looked up
 * by position in shown and go to ContactItem rows only.
 */
package net.melvono.fusiontel.contacts;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contacts list of the contacts screen and the dialer: a message line over the list of the
 * rows that pass the filter. Taps and long-presses go to the address-book rows.
 */
public class ContactsList extends LinearLayout implements AdapterView.OnItemClickListener, View.OnCreateContextMenuListener {

	private final TextView messageView;

	private final ListView listView;

	private final RowsAdapter adapter = new RowsAdapter();

	private List<ContactRow> contacts = new ArrayList<ContactRow>();

	/** Rows added one by one (XMPP contacts); they stay when the contacts are replaced. */
	private final List<ContactRow> entries = new ArrayList<ContactRow>();

	private final List<ContactRow> shown = new ArrayList<ContactRow>();

	private String filter;

	public ContactsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		messageView = new TextView(context);
		messageView.setVisibility(GONE);
		listView = new ListView(context);
		addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 lets the list take all the room under the message line.
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnCreateContextMenuListener(this);
	}

	/** Shows a message over the list; null hides it. */
	public void setMessage(String message) {
		messageView.setText(message);
		messageView.setVisibility(message == null ? GONE : VISIBLE);
	}

	/** Replaces the contacts (null for none) and filters them with the current filter. */
	public void setContacts(ContactRow[] rows) {
		// Arrays.asList is backed by the given array, so later writes into the array show up at
		// the next filtering.
		contacts = rows == null ? new ArrayList<ContactRow>() : Arrays.asList(rows);
		// Re-applies the current filter, so the filter text survives a reload.
		setFilter(filter);
	}

	public void addEntry(ContactRow row) {
		entries.add(row);
		// addEntry does not call refresh; the caller must do so before the row is shown.
		if (row.applyFilter(filter)) {
			shown.add(row);
		}
	}

	/** Shows the rows that pass the filter; null or blank shows all. */
	public void setFilter(String filter) {
		this.filter = filter;
		// Rebuilt from scratch, contacts first and then entries. For example, two contacts and one
		// entry that all match get positions 0 and 1 for the contacts and 2 for the entry.
		shown.clear();
		for (List<ContactRow> rows : Arrays.asList(contacts, entries)) {
			for (ContactRow row : rows) {
				if (row.applyFilter(filter)) {
					shown.add(row);
				}
			}
		}
		refresh();
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactRow row = shown.get(position);
		// Rows other than ContactItem ignore taps. The view must sit in an Activity, since its
		// context is cast to one for select.
		if (row instanceof ContactItem) {
			((ContactItem) row).select((Activity) getContext());
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		ContactRow row = shown.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		if (row instanceof ContactItem) {
			((ContactItem) row).createContextMenu(menu, view, menuInfo);
		}
	}

	/** For the activity's onContextItemSelected: hands the item to the row it was opened on. */
	public boolean onContextItemSelected(MenuItem item) {
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		// Checked because shown may have shrunk since the menu was opened, for example by a filter
		// edit or a reload.
		ContactRow row = position < shown.size() ? shown.get(position) : null;
		return row instanceof ContactItem && ((ContactItem) row).onContextItemSelected(position, item);
	}

	private class RowsAdapter extends BaseAdapter {

		public int getCount() {
			return shown.size();
		}

		public Object getItem(int position) {
			return shown.get(position);
		}

		public long getItemId(int position) {
			// The position serves as the id, so ids change whenever the filter does.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two types, so the ListView only hands a row a recycled view of its own kind.
			return 2;
		}

		/** Address-book and XMPP rows have their own layouts. */
		@Override
		public int getItemViewType(int position) {
			return shown.get(position) instanceof ContactItem ? 0 : 1;
		}

		public View getView(int position, View view, ViewGroup parent) {
			return shown.get(position).getView(getContext(), LayoutInflater.from(getContext()), view, position);
		}
	}
}
