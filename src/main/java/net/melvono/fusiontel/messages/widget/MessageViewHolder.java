/*
 * Holds the four views of one message row, looked up once per inflated row.
 */
package net.melvono.fusiontel.messages.widget;

import android.widget.ImageView;
import android.widget.TextView;

class MessageViewHolder {
	public ImageView icon;
	public TextView address;
	public TextView text;
	public TextView date;
}
