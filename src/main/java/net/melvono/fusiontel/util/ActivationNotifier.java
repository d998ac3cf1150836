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
import net.melvono.fusiontel.service.chat.HubContact;
import net.melvono.fusiontel.service.xmpp.XmppMessage;

/**
 * The app's notifications: a new chat message, which opens its conversation.
 */
public final class ActivationNotifier {
	private static final int MESSAGE_ID = 1;
	private static final String CHANNEL = "messages";

	private ActivationNotifier() {
	}

	/** Shows the message; the conversation is the sender's hub entry, or null when it has none. */
	public static void notifyMessage(Context context, HubContact conversation, XmppMessage message, Date time) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.chat_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setWhen(time.getTime()).setAutoCancel(true)
				.setContentTitle(conversation == null || conversation.getName() == null ? message.getBareJid() : conversation.getName())
				.setContentText(message.getBody());
		if (conversation != null) {
			Intent open = new Intent().setClassName(context, "net.melvono.fusiontel.settings.social.SocialHubMessagesActivity")
					.putExtra("EXTRA_CONTACT", conversation).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(context, 0, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(MESSAGE_ID, builder.build());
	}

	public static void clearMessageNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(MESSAGE_ID);
	}
}
