package me.welretor.ui.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

import me.welretor.ahpannualinternational1.R;
import me.welretor.util.AppLog;

/**
 * Shows a push payload as a notification that opens the app. The payload is a JSON object with
 * "title" and "message" (the app's name stands in for a missing title); a payload that is not JSON
 * is shown as the message itself. A null or blank payload shows nothing.
 */
public class PayloadNotifier {
	private static final String TAG = "PayloadNotifier";
	private static final String CHANNEL_ID = "push_messages";
	private static final AtomicInteger nextNotificationId = new AtomicInteger(1);

	private final Context context;
	private final String payload;

	public PayloadNotifier(Context context, String payload) {
		this.context = context;
		this.payload = payload;
	}

	public void show() {
		if (payload == null || payload.trim().isEmpty()) {
			AppLog.w(TAG, "no payload to show");
			return;
		}

		CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
		String message;
		try {
			JSONObject json = new JSONObject(payload);
			title = json.optString("title", title.toString());
			message = json.optString("message");
		} catch (JSONException e) {
			message = payload;
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
		}

		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		manager.notify(nextNotificationId.getAndIncrement(), builder.build());
	}
}
