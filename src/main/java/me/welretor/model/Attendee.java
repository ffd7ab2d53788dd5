/*
 * Attendee values come in three ways: from a JSON object, from a cursor row through fromCursor, or
 * field by field through the setters. They go out through toJson. All three paths use the same
 * column-name constants, so a row read from a cursor can be written out as JSON and read back by
 * the JSON constructor.
 */
package me.welretor.model;

import android.database.Cursor;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import me.welretor.util.NameUtils;

/**
 * An event attendee (a row of the user table). The JSON form, used by the API and for storage,
 * names each field as the user table's column.
 */
public class Attendee implements Serializable, Model {
	/**
	 * Each constant serves both as a JSON key and as a cursor column name.
	 */
	public static final String USER_ID = "user_id";
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String EMAIL = "email";
	public static final String TITLE = "title";
	public static final String COMPANY = "company";
	public static final String IMAGE_URL = "image_url";
	public static final String PHONE = "phone";
	public static final String ALLOW_PRIVATE_MESSAGES = "allow_private_messages";

	private String id;
	private String firstName;
	private String lastName;
	private String email;
	private String title;
	private String company;
	private String imageUrl;
	private String phone;
	private boolean allowPrivateMessages;

	public Attendee() {
	}

	/**
	 * A string field that is missing or JSON null stays null here.
	 */
	public Attendee(JSONObject json) {
		id = string(json, USER_ID);
		firstName = string(json, FIRST_NAME);
		lastName = string(json, LAST_NAME);
		email = string(json, EMAIL);
		title = string(json, TITLE);
		company = string(json, COMPANY);
		imageUrl = string(json, IMAGE_URL);
		phone = string(json, PHONE);
		// A missing flag means private messages are not allowed.
		allowPrivateMessages = json.optBoolean(ALLOW_PRIVATE_MESSAGES, false);
	}

	/**
	 * Reads the columns the cursor's projection has; the others stay unset.
	 */
	public static Attendee fromCursor(Cursor cursor) {
		Attendee attendee = new Attendee();
		attendee.id = string(cursor, USER_ID);
		attendee.firstName = string(cursor, FIRST_NAME);
		attendee.lastName = string(cursor, LAST_NAME);
		attendee.email = string(cursor, EMAIL);
		attendee.title = string(cursor, TITLE);
		attendee.company = string(cursor, COMPANY);
		attendee.imageUrl = string(cursor, IMAGE_URL);
		attendee.phone = string(cursor, PHONE);
		int allowIndex = cursor.getColumnIndex(ALLOW_PRIVATE_MESSAGES);
		// The flag is stored as an integer, where any non-zero value means true. A projection
		// without the column reads as false.
		attendee.allowPrivateMessages = allowIndex >= 0 && cursor.getInt(allowIndex) != 0;
		return attendee;
	}

	/**
	 * Fields that are null are left out.
	 */
	public JSONObject toJson() {
		// LinkedHashMap keeps the keys in the order they are put, which is column order.
		Map<String, Object> values = new LinkedHashMap<>();
		putIfSet(values, USER_ID, id);
		putIfSet(values, FIRST_NAME, firstName);
		putIfSet(values, LAST_NAME, lastName);
		putIfSet(values, EMAIL, email);
		putIfSet(values, TITLE, title);
		putIfSet(values, COMPANY, company);
		putIfSet(values, IMAGE_URL, imageUrl);
		putIfSet(values, PHONE, phone);
		// Unlike the string fields, the flag is always written, even when it is false.
		values.put(ALLOW_PRIVATE_MESSAGES, allowPrivateMessages);
		return new JSONObject(values);
	}

	private static void putIfSet(Map<String, Object> values, String key, String value) {
		if (value != null) {
			values.put(key, value);
		}
	}

	private static String string(JSONObject json, String key) {
		// isNull is true for both a missing key and an explicit JSON null. optString alone would
		// turn the latter into the text "null".
		return json.isNull(key) ? null : json.optString(key);
	}

	private static String string(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// getColumnIndex returns -1 when the projection lacks the column, which leaves the field
		// null.
		return index < 0 ? null : cursor.getString(index);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The full name as NameUtils joins it, falling back to the email.
	 */
	public String getName() {
		return NameUtils.fullNameOf(this);
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean allowsPrivateMessages() {
		return allowPrivateMessages;
	}

	public void setAllowPrivateMessages(boolean allowPrivateMessages) {
		this.allowPrivateMessages = allowPrivateMessages;
	}
}
