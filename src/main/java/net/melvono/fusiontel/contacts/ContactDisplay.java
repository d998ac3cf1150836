/*
 * Per-contact display choices an address-book row asks of its listener while drawing;
 * ContactMenuListener adds selection and menu handling to them.
 */
package net.melvono.fusiontel.contacts;

import android.graphics.Bitmap;

import com.voipswitch.contacts.Contact;

/**
 * How an address-book row shows its contact: photo, type icon, details icon, whether a tap
 * selects it, and what a tap on the details icon does.
 */
public interface ContactDisplay {

	void onContactClick(Contact contact);

	Bitmap getPhoto(Contact contact);

	int getIconRes(Contact contact);

	boolean isSelectable(Contact contact);

	int getDetailsIconRes(Contact contact);
}
