package me.welretor.api.callbacks.identity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the user's API credentials kept in the SharedPreferences file PREFS_NAME (written at login).
 */
public class SharedPrefCredentialsProvider {
	public static final String PREFS_NAME = "api_credentials";
	public static final String KEY_ACCESS_TOKEN = "access_token";

	private final SharedPreferences prefs;

	public SharedPrefCredentialsProvider(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The stored credentials; the access token is null while none is stored.
	 */
	public Credentials get() {
		return new Credentials(prefs.getString(KEY_ACCESS_TOKEN, null));
	}

	public static class Credentials {
		private final String accessToken;

		public Credentials(String accessToken) {
			this.accessToken = accessToken;
		}

		public String getAccessToken() {
			return accessToken;
		}
	}
}
