/*
 * Posts the app's two kinds of notification through NotificationManager: an ongoing status line
 * under STATUS_ID and a chat message under MESSAGE_ID. Both are built through builder(), which on
 * API 26 and later first creates the channel the notification needs. All message notifications
 * share one id, so each new one replaces the last, and clearMessageNotification removes it.
 */
package net.melvono.fusiontel.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Date;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.service.chat.HubContact;
import net.melvono.fusiontel.service.xmpp.XmppMessage;

/**
 * The app's notifications: whether the SIP account is registered, and a new chat message, which
 * opens its conversation.
 */
public final class ActivationNotifier {
    /**
     * A fixed id, so each update() replaces the status line instead of adding a new one.
     */
    static final int STATUS_ID = 1;
    /** Not the ongoing-call notification's id, 2 (VippieApplication.refreshCallNotification). */
    private static final int MESSAGE_ID = 3;

    private ActivationNotifier() {
    }

    public static void update(Context context) {
        boolean registered = VippieApplication.getInstance().getRegistrationMonitor().isRegistered();
        // Reads only the monitor's boolean, not its state text, so it must be called again after
        // each registration change.
        show(context, STATUS_ID, context.getString(registered ? R.string.status_registered : R.string.status_not_registered));
    }

    /** Shows text as notification id; null text removes it. */
    public static void show(Context context, int id, CharSequence text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (text == null) {
            // Cancelling an id that has no notification showing does nothing.
            manager.cancel(id);
            return;
        }
        // Ongoing, so the user can't swipe it away; it stays until show is called with null text
        // for the same id.
        manager.notify(id, builder(context, manager, "status", R.string.app_name, NotificationManager.IMPORTANCE_LOW)
                .setSmallIcon(android.R.drawable.stat_sys_phone_call).setContentTitle(context.getString(R.string.app_name))
                .setContentText(text).setOngoing(true).build());
    }

    /** Shows the message; the conversation is the sender's hub entry, or null when it has none. */
    public static void notifyMessage(Context context, HubContact conversation, XmppMessage message, Date time) {
        // Without a conversation there is nothing to open, so the notification gets no tap action.
        Intent open = conversation == null ? null : new Intent()
                .setClassName(context, "net.melvono.fusiontel.settings.social.SocialHubMessagesActivity")
                .putExtra("EXTRA_CONTACT", conversation);
        // The title falls back to the sender's bare JID when there is no conversation or the
        // conversation has no name.
        notifyText(context, conversation == null || conversation.getName() == null ? message.getBareJid() : conversation.getName(),
                message.getBody(), time, open);
    }

    /** Shows a new message's text under title; tapping it starts open, when there is one. */
    public static void notifyText(Context context, String title, String text, Date time, Intent open) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = builder(context, manager, "messages", R.string.chat_notification_channel,
                NotificationManager.IMPORTANCE_DEFAULT);
        // time must not be null; auto-cancel removes the notification once it is tapped.
        builder.setSmallIcon(android.R.drawable.stat_notify_chat).setWhen(time.getTime()).setAutoCancel(true)
                .setContentTitle(title).setContentText(text);
        if (open != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse one PendingIntent
            // with its extras replaced, so a tap opens the latest conversation. FLAG_IMMUTABLE is
            // required for PendingIntents by recent Android versions. FLAG_ACTIVITY_NEW_TASK is
            // needed to start an activity from a context that is not an activity, and addFlags
            // changes open itself.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(MESSAGE_ID, builder.build());
    }

    public static void clearMessageNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(MESSAGE_ID);
    }

    private static Notification.Builder builder(Context context, NotificationManager manager, String channel, int name, int importance) {
        // Before API 26 there are no channels, so the channel arguments go unused.
        if (Build.VERSION.SDK_INT < 26) {
            return new Notification.Builder(context);
        }
        // Creating a channel that already exists keeps its first importance and updates only its
        // name, so this can run before every notification.
        manager.createNotificationChannel(new NotificationChannel(channel, context.getString(name), importance));
        return new Notification.Builder(context, channel);
    }
}
