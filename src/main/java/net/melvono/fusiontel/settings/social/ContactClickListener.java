/*
 * Opens the message screen for a tapped contact row. The row's cursor is decoded into a
 * HubContact, which goes to SocialHubMessagesActivity as the serializable extra "EXTRA_CONTACT".
 */
package net.melvono.fusiontel.settings.social;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import net.melvono.fusiontel.service.chat.HubContact;
import net.melvono.fusiontel.service.chat.store.ChatDatabase;

class ContactClickListener implements AdapterView.OnItemClickListener {
    final SocialHubActivity activity;

    ContactClickListener(SocialHubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        CursorAdapter adapter = (CursorAdapter)parent.getAdapter();
        // CursorAdapter.getItem returns the cursor moved to the tapped position, so readContact
        // reads that row.
        Cursor cursor = (Cursor)adapter.getItem(position);
        HubContact c = ChatDatabase.readContact(cursor);
        Intent intent = new Intent(activity, SocialHubMessagesActivity.class);
        intent.putExtra("EXTRA_CONTACT", c);
        activity.startActivity(intent);
    }
}
