package net.melvono.fusiontel.settings.social;

import android.widget.TextView;

/**
 * Holds the title and subtitle TextViews of a two-line row, so both views are found only once and
 * then read through accessors.
 */
class TextViewHolder {

    private TextView title;
    private TextView subtitle;

    public void setTitle(TextView title)
    {
        this.title = title;
    }

    public TextView getTitle()
    {
        return title;
    }

    public TextView getSubtitle()
    {
        return subtitle;
    }

    public void setSubtitle(TextView subtitle)
    {
        this.subtitle = subtitle;
    }
}
