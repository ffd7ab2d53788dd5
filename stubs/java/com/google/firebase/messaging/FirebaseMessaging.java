/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging of Firebase Cloud Messaging, which is
 * not served here and needs Google Play services and the FCM servers to issue tokens. This one
 * generates the device's token locally and keeps it in SharedPreferences. As with FCM, a newly
 * generated token is announced to the app's messaging service (the service whose intent filter has
 * ACTION_MESSAGING_EVENT), which gets it in onNewToken.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseMessaging {
	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
	static final String EXTRA_TOKEN = "token";
	private static final String PREFS_NAME = "com.google.firebase.messaging";
	private static final String KEY_TOKEN = "token";

	private static FirebaseMessaging instance;

	private final Context context;

	private FirebaseMessaging(Context context) {
		this.context = context;
	}

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null) {
			instance = new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
		}
		return instance;
	}

	/**
	 * The device's token. The first call generates and stores it and announces it to the messaging
	 * service. (FCM answers with a Task that the FCM servers complete; this answers directly.)
	 */
	public synchronized String getToken() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			byte[] bytes = new byte[32];
			new SecureRandom().nextBytes(bytes);
			token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
			prefs.edit().putString(KEY_TOKEN, token).commit();
			announceNewToken(token);
		}
		return token;
	}

	private void announceNewToken(String token) {
		Intent query = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
		for (ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
			try {
				context.startService(new Intent(ACTION_NEW_TOKEN)
						.setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
						.putExtra(EXTRA_TOKEN, token));
			} catch (IllegalStateException e) {
				// Services cannot be started while the app is in the background; the token is still
				// returned to the caller.
				Log.w("FirebaseMessaging", "new token not announced: " + e.getMessage());
			}
		}
	}
}
