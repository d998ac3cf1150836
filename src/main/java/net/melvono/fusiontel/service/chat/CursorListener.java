/*
 * Receives conversation cursors: onCursorLoaded from LoadCursorTask and onCursorChanged from
 * LoadHistoryTask.
 */
package net.melvono.fusiontel.service.chat;

import android.database.Cursor;

public interface CursorListener {

	void onCursorLoaded(Cursor c);
	
	void onCursorChanged(Cursor c);
}
