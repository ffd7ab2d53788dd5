package me.welretor.util;

import android.content.Context;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the cloud config that ships with the app as assets/cloud_config.json. The file is read
 * once and kept in memory; keys are named in config.Keys.
 */
public class CloudConfigFileManager {
	private static final String CONFIG_FILE = "cloud_config.json";
	private static JSONObject config;

	private static synchronized JSONObject getConfig(Context context) {
		if (config == null) {
			try (InputStream in = context.getApplicationContext().getAssets().open(CONFIG_FILE)) {
				config = new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8));
			} catch (IOException | JSONException e) {
				AppLog.e(AppLog.DEFAULT_TAG, "Cloud config could not be read", e);
				config = new JSONObject();
			}
		}
		return config;
	}

	/**
	 * The raw value stored under key (String, Boolean, Number, JSONObject or JSONArray), or null
	 * when the config has none.
	 */
	public static Object getValue(Context context, String key) {
		return getConfig(context).opt(key);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getConfig(context).optBoolean(key, defaultValue);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getConfig(context).optInt(key, defaultValue);
	}

	/**
	 * A feature counts as enabled only when the config says true for it.
	 */
	public static boolean isEnabled(Context context, String key) {
		return getBoolean(context, key, false);
	}
}
