/*
 * Holds the highlight colour for filtered names, loaded from the contact_list_text_sel resource by
 * loadColor. Until the first call, selectionColor is 0.
 */
package net.melvono.fusiontel.contacts;

import android.content.Context;

import net.melvono.fusiontel.R;

class SelectionColor {

	private static boolean loaded;
	static int selectionColor;
	
	static void loadColor(Context ctx) {
		if (!loaded) {
			selectionColor = ctx.getResources().getColor(R.color.contact_list_text_sel);
		}
	}
}
