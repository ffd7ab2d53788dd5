/*
 * Stand-in for com.google.firebase.FirebaseApp of Firebase Cloud Messaging, which is not served here
 * and needs Google Play services and the FCM servers. It only holds the application context that
 * FirebaseMessaging works with; FirebaseInitProvider sets it up when the app starts, as the real one.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp instance;

	private final Context applicationContext;

	private FirebaseApp(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	public static synchronized FirebaseApp initializeApp(Context context) {
		if (instance == null) {
			instance = new FirebaseApp(context.getApplicationContext());
		}
		return instance;
	}

	public static synchronized FirebaseApp getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
		}
		return instance;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}
}
