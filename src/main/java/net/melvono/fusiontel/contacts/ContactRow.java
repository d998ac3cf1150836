package net.melvono.fusiontel.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base for contact list rows. applyFilter returns whether the row should stay visible for the
 * given text.
 */
public abstract class ContactRow {
	
	abstract public View getView(Context ctx, LayoutInflater inflater, View v, int position);
	
	abstract public boolean applyFilter(String filterText);
	
	abstract public PresenceInfo getPresenceInfo();
	
	abstract public ContactDisplay getStatusInfo();	
}
