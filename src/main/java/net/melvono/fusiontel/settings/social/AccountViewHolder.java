/*
 * Binding code reads these package-visible fields directly once the setters have filled them for a
 * row.
 */
package net.melvono.fusiontel.settings.social;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the child views of one account row so binding avoids repeated findViewById calls. Each
 * field stays null until its setter is called.
 */
class AccountViewHolder {
    ImageView avatarView;
    TextView nameView;
    TextView presenceTextView;
    ImageView presenceIconView;
    ImageView badgeView;

    public void setAvatar(ImageView avatarView) {
        this.avatarView = avatarView;
    }

    /**
     * Declared apart from the other fields but handled like them: it stays null until
     * setConnectionStateView is called.
     */
    TextView connectionStateView;

    public void setConnectionStateView(TextView connectionStateView) {
        this.connectionStateView = connectionStateView;
    }

    public void setNameView(TextView nameView) {
        this.nameView = nameView;
    }

    public void setPresenceTextView(TextView presenceTextView) {
        this.presenceTextView = presenceTextView;
    }

    public void setPresenceIconView(ImageView presenceIconView) {
        this.presenceIconView = presenceIconView;
    }

    public void setBadgeView(ImageView badgeView) {
        this.badgeView = badgeView;
    }

}
