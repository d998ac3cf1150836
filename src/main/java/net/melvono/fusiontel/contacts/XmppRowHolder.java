/*
 * Holds the four child views of an XMPP contact row, stored in the row's tag so XmppContactItem
 * finds them once per inflated view.
 */
package net.melvono.fusiontel.contacts;

import android.widget.ImageView;
import android.widget.TextView;

class XmppRowHolder {
	
	public TextView nameView;
	public ImageView statusIcon;
	public TextView statusView;
	public ImageView typeIcon;
}
