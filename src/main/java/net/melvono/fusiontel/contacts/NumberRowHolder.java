/*
 * Holds the three text views of a number row, stored in the row's tag so ContactNumbersAdapter
 * finds them once per inflated view.
 */
package net.melvono.fusiontel.contacts;

import android.widget.TextView;

class NumberRowHolder {
	
	final ContactNumbersAdapter adapter;
	
	TextView typeView;
	TextView numberView;
	public TextView infoView;
	
	NumberRowHolder(final ContactNumbersAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
