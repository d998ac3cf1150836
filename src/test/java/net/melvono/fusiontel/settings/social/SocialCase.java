/*
 * open starts any screen from a plain intent through Host. rows and icon build each row fresh from
 * the adapter, so they read what the adapter would show at that moment rather than what was laid
 * out. contextItem and nextDialog play the user's part in menus and dialogs, so tests can drive
 * the screens without a device.
 */
package net.melvono.fusiontel.settings.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.service.xmpp.core.XmppAppCase;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The social hub's screens as the user sees them, against the test prosody (XmppAppCase): screens
 * opened by their intent, list rows as the texts they show, context menu picks as Android delivers
 * them.
 */
abstract class SocialCase extends XmppAppCase {

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Class<T> screen) throws Exception {
		// The cast is unchecked; it assumes Host.start returns the activity that the intent names.
		return (T) Host.start(new Intent(Host.app(), screen));
	}

	/** The list's rows, a row its shown texts joined by "|". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built with no view to reuse; a row showing "Bob" and "Hi Alice" becomes
			// "Bob|Hi Alice", and an adapter with no rows gives an empty list.
			rows.add(String.join("|", Host.texts(adapter.getView(i, null, list))));
		}
		return rows;
	}

	/** The drawable an image view of the list's row shows. */
	static int icon(ListView list, int position, int imageId) {
		View row = list.getAdapter().getView(position, null, list);
		// Gives the resource id that the drawable was created from, so tests can compare it with
		// R.drawable values.
		return shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId();
	}

	/** The context menu's item id, picked on the list's row at position. */
	static MenuItem contextItem(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				// Only the position is filled in, with a null target view and row id 0, so the
				// code under test must find its row by position alone.
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	/** Lets the app run until the latest dialog is not the given one, and answers the new one. */
	static AlertDialog nextDialog(final AlertDialog previous) throws Exception {
		// Both checks are needed: a new dialog that is not yet showing does not count, and neither
		// does the previous one while it is still showing. With null as previous, any showing
		// dialog counts.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
