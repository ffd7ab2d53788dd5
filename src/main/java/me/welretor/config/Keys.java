package me.welretor.config;

/**
 * Keys of the cloud config (assets/cloud_config.json) read through CloudConfigFileManager.
 */
public final class Keys {
	public static final String SESSION_NOTIFICATIONS_ENABLED = "session_notifications_enabled";
	public static final String SOCIAL_NETWORKS = "social_networks";
	public static final String MESSAGING_ENABLED = "messaging_enabled";
	public static final String ENABLE_DIRECT_MESSAGING = "enable_direct_messaging";
	/** Array of {"id", "name"} objects: the events the app can switch between. */
	public static final String EVENTS = "events";
	/** Minutes before a favourite session starts that its reminder fires. */
	public static final String SESSION_REMINDER_MINUTES = "session_reminder_minutes";

	private Keys() {
	}
}
