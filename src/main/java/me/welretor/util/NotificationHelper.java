/*
 * Builds an auto-cancelling notification with a fixed info icon and posts it under the caller's
 * id, so a later call with the same id replaces it.
 */
package me.welretor.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts a plain notification on a channel, creating the channel first when needed.
 */
public class NotificationHelper {

	public static void notify(Context context, String channelId, int channelNameRes, int notificationId,
			String title, String text, PendingIntent contentIntent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O; on older versions the builder ignores the channel
		// id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(channelId,
					context.getString(channelNameRes), NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true);
		// With no content intent, tapping the notification opens nothing.
		if (contentIntent != null) {
			builder.setContentIntent(contentIntent);
		}
		manager.notify(notificationId, builder.build());
	}
}
