/*
 * Carries the two follower privacy flags and converts them to and from JSON under the
 * RECEIVE_FROM_FOLLOWERS and PUSH_TO_FOLLOWERS keys. An instance made with the no-argument
 * constructor starts with both flags false.
 */
package me.welretor.model;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's follower privacy settings, as the API and the stored preferences hold them.
 */
public class UserPrivacySettings implements Serializable {
	public static final String RECEIVE_FROM_FOLLOWERS = "receive_from_followers";
	public static final String PUSH_TO_FOLLOWERS = "push_to_followers";

	private boolean receiveFromFollowers;
	private boolean pushToFollowers;

	public UserPrivacySettings() {
	}

	public UserPrivacySettings(JSONObject json) {
		// optBoolean falls back to false, so a JSON object missing either key yields a disabled
		// setting rather than an exception.
		receiveFromFollowers = json.optBoolean(RECEIVE_FROM_FOLLOWERS, false);
		pushToFollowers = json.optBoolean(PUSH_TO_FOLLOWERS, false);
	}

	public JSONObject toJson() {
		// The map is filled in a fixed key order before the JSONObject is built from it, and both
		// flags are always written, even when false.
		Map<String, Object> values = new LinkedHashMap<>();
		values.put(RECEIVE_FROM_FOLLOWERS, receiveFromFollowers);
		values.put(PUSH_TO_FOLLOWERS, pushToFollowers);
		return new JSONObject(values);
	}

	public boolean isReceiveFromFollowers() {
		return receiveFromFollowers;
	}

	public void setReceiveFromFollowers(boolean receiveFromFollowers) {
		this.receiveFromFollowers = receiveFromFollowers;
	}

	public boolean isPushToFollowers() {
		return pushToFollowers;
	}

	public void setPushToFollowers(boolean pushToFollowers) {
		this.pushToFollowers = pushToFollowers;
	}
}
