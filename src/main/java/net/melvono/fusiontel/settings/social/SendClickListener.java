/*
 * Sends the text typed on the messages screen as an XMPP message to the JID of the open
 * conversation, through the social hub service. Empty input is ignored.
 */
package net.melvono.fusiontel.settings.social;

import android.view.View;

import net.melvono.fusiontel.VippieApplication;

class SendClickListener implements View.OnClickListener {

    final SocialHubMessagesActivity activity;

    SendClickListener(SocialHubMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String text = activity.messageInput.getText().toString();

        if (text != null && text.length() != 0) {
            // Registration is checked by the conversation's account. An unregistered conversation
            // gets an error and keeps the typed text.
            if (!activity.messageLoader.isOnline(activity.conversation.getAccountId())) {
                activity.showNotRegisteredError();
            } else {
                VippieApplication.getSocialHubService().sendXmpp(activity.conversation.getJid(),
                        text, activity.conversation.getAccountId());
                // The input is cleared only after sendXmpp returns, so if the send throws, the
                // typed text stays in the box.
                activity.clearInput();
            }
        }
    }
}
