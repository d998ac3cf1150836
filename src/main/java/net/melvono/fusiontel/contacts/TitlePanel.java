/*
 * Looks up a panel's title text and presence icon views once, then sets the text or the icon on
 * request.
 */
package net.melvono.fusiontel.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.melvono.fusiontel.R;

/**
 * A screen's custom title panel: the title text and the presence icon beside it.
 */
public class TitlePanel {

	private final TextView titleView;

	private final ImageView presenceView;

	/**
	 * The panel must hold views with both ids, because the setters reuse the views found here and
	 * never look them up again.
	 */
	public TitlePanel(View panel) {
		titleView = (TextView) panel.findViewById(R.id.title_panel_text);
		presenceView = (ImageView) panel.findViewById(R.id.title_panel_presence);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setPresenceIcon(int drawableRes) {
		presenceView.setImageResource(drawableRes);
	}
}
