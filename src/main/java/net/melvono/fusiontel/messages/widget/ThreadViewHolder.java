/*
 * Holds the five views of one thread row, looked up once per inflated row.
 */
package net.melvono.fusiontel.messages.widget;

import android.widget.ImageView;
import android.widget.TextView;

class ThreadViewHolder {
	public ImageView icon;
	public ImageView statusIcon;
	public TextView address;
	public TextView thumbnail;
	public TextView date;
}
