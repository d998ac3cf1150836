/*
 * Per-row store of looked-up views and the controls object, filled lazily by the row renderer.
 */
package net.melvono.fusiontel.dialer;

import android.widget.ImageView;
import android.widget.TextView;

class CallRowHolder {

    public CallControls controller;

    public ImageView avatarView;
    public TextView uriView;
    public TextView statusView;

}
