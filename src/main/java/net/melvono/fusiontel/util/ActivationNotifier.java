package net.melvono.fusiontel.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;

/**
 * The app's status notification: whether the SIP account is registered.
 */
public final class ActivationNotifier {
    static final int STATUS_ID = 1;

    private ActivationNotifier() {
    }

    public static void update(Context context) {
        boolean registered = VippieApplication.getInstance().getRegistrationMonitor().isRegistered();
        show(context, STATUS_ID, context.getString(registered ? R.string.status_registered : R.string.status_not_registered));
    }

    /** Shows text as notification id; null text removes it. */
    public static void show(Context context, int id, CharSequence text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (text == null) {
            manager.cancel(id);
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("status", context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, "status");
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(id, builder.setSmallIcon(android.R.drawable.stat_sys_phone_call).setContentTitle(context.getString(R.string.app_name))
                .setContentText(text).setOngoing(true).build());
    }
}
