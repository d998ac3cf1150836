/*
 * Adds to a plain ListView a way to redraw one row in place without rebinding the whole list.
 */
package net.melvono.fusiontel.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The conversation's list: a ListView that can bind one row again.
 */
public class MessagesList extends ListView {

	public MessagesList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Binds the row at position again when it is on screen. */
	public void update(int position) {
		// Children are only the visible rows: position 12 with the first visible row at 10 is
		// child 2, and an off-screen position gives null.
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row != null) {
			// The existing row goes in as convertView, so the adapter refills it in place.
			getAdapter().getView(position, row, this);
		}
	}
}
