/*
 * Owns the behaviour of a contacts list's address-book rows: ContactItem forwards taps, the
 * building of its context menu and the menu choices to it, passing itself as the row.
 */
package net.melvono.fusiontel.contacts;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

/**
 * What the rows of a contacts list do when tapped and long-pressed.
 */
public interface ContactMenuListener extends ContactDisplay {

	void onItemSelected(ContactRow row);

	void createContextMenu(ContactRow row, ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo);

	boolean onContextItemSelected(ContactRow row, int position, MenuItem item);
}
