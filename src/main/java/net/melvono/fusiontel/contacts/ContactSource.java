/*
 * Supplier of rows to a contacts list loader; ContactsActivity passes itself as one.
 */
package net.melvono.fusiontel.contacts;

import java.util.ArrayList;

/**
 * Gives rows to a contacts list; called on the loader thread. mode is the number-types filter.
 */
public interface ContactSource {

	void addContacts(ArrayList<ContactRow> list, int mode);
}
