/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService of Firebase Cloud Messaging,
 * which is not served here and needs Google Play services and the FCM servers to deliver messages.
 * Like the real one it is started with intents and calls onNewToken (intent from FirebaseMessaging)
 * or onMessageReceived (an ACTION_MESSAGING_EVENT intent whose string extras are the message data)
 * on a background thread, one intent after the other.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FirebaseMessagingService extends Service {
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		executor.execute(() -> {
			if (FirebaseMessaging.ACTION_NEW_TOKEN.equals(intent.getAction())) {
				onNewToken(intent.getStringExtra(FirebaseMessaging.EXTRA_TOKEN));
			} else {
				onMessageReceived(new RemoteMessage(intent.getExtras()));
			}
			stopSelf(startId);
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}
}
