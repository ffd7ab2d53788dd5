/*
 * Creates and opens the encrypted database through one shared helper. getInstance builds that
 * helper once from the application context, and getWritableDb and getReadableDb read the
 * passphrase from SecurePreferenceStore on each call before opening the file. When the file has no
 * schema yet, onCreate runs CREATE_STATEMENTS in array order, building the tables, the full-text
 * table and the triggers that fill it. resetDatabase deletes the rows of every table named in
 * TABLES but keeps the schema.
 */
package me.welretor.db.dao;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import me.welretor.util.SecurePreferenceStore;

/**
 * Opens the app's SQLCipher database with the passphrase SecretKeyViewModel stores in
 * SecurePreferenceStore, and holds the schema of every table DDProvider reads and writes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Changing this name makes the helper create and open a different file, so rows stored under
	 * the old name would no longer be read.
	 */
	private static final String DATABASE_NAME = "ddapp.db";
	/**
	 * Raising this makes the helper call onUpgrade with the old and new numbers on a file created
	 * at version 1; onCreate runs only for a file without a schema.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Every table, in creation order. resetDatabase empties each of them.
	 */
	static final String[] TABLES = {
			"items", "list", "filter", "filter_reference", "item_ratings", "exhibitor_portal_mapping", "user",
			"connection", "group_app", "user_group", "user_exhibitor_mapping", "user_sync", "surveys",
			"survey_reference", "survey_list_mapping", "survey_questions", "activity", "activity_group", "showups",
			"notifications", "lead", "item_relationship", "item_file", "file", "booth", "poll", "hashtag",
			"beacon_messages", "badges", "room", "room_user", "message", "channel_blocked_user", "session_channel",
			"photo_feed", "global_search_table"
	};

	/**
	 * Tables come before the triggers that name them, and global_search_table before the triggers
	 * that write into it. A unique column without an ON CONFLICT clause rejects a second row with
	 * the same value unless the insert picks another conflict algorithm. Each trigger joins its
	 * columns with single spaces and turns null into an empty string: an item named Keynote with a
	 * null subtitle and the description Opening is indexed as "Keynote  Opening", with two spaces.
	 */
	private static final String[] CREATE_STATEMENTS = {
			"CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, list_id TEXT, name TEXT,"
					+ " subtitle TEXT, description TEXT, image_url TEXT, url TEXT, location TEXT, start_time INTEGER,"
					+ " end_time INTEGER, parent_id TEXT, is_favorite INTEGER DEFAULT 0, display_order INTEGER DEFAULT 0)",
			"CREATE TABLE list (_id INTEGER PRIMARY KEY AUTOINCREMENT, list_id TEXT UNIQUE, list_name TEXT, subject TEXT,"
					+ " list_type TEXT, sort INTEGER DEFAULT 0, list_display_order INTEGER DEFAULT 0)",
			"CREATE TABLE filter (_id INTEGER PRIMARY KEY AUTOINCREMENT, filter_id TEXT UNIQUE, list_id TEXT,"
					+ " filter_name TEXT, filter_group TEXT, filter_display_order INTEGER DEFAULT 0)",
			"CREATE TABLE filter_reference (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id TEXT, filter_id TEXT,"
					+ " filter_list_id TEXT)",
			"CREATE TABLE item_ratings (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id TEXT, rating INTEGER,"
					+ " rating_comment TEXT, rating_is_submitted INTEGER DEFAULT 0)",
			"CREATE TABLE exhibitor_portal_mapping (_id INTEGER PRIMARY KEY AUTOINCREMENT, mapping_id TEXT UNIQUE,"
					+ " mapping_item_id TEXT, mapping_user_id TEXT)",
			"CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT UNIQUE, first_name TEXT,"
					+ " last_name TEXT, email TEXT, company TEXT, title TEXT, image_url TEXT, bio TEXT, phone TEXT,"
					+ " points INTEGER DEFAULT 0, is_complete INTEGER DEFAULT 0, allow_private_messages INTEGER DEFAULT 1)",
			"CREATE TABLE connection (_id INTEGER PRIMARY KEY AUTOINCREMENT, connection_user_id TEXT,"
					+ " following_user_id TEXT)",
			"CREATE TABLE group_app (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id TEXT UNIQUE, group_name TEXT,"
					+ " group_is_hardcoded INTEGER DEFAULT 0, group_display_order INTEGER DEFAULT 0)",
			"CREATE TABLE user_group (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, group_id TEXT)",
			"CREATE TABLE user_exhibitor_mapping (_id INTEGER PRIMARY KEY AUTOINCREMENT, mapping_id TEXT UNIQUE,"
					+ " user_id TEXT, item_id TEXT)",
			"CREATE TABLE user_sync (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, user_sync_action TEXT,"
					+ " user_sync_value TEXT)",
			"CREATE TABLE surveys (_id INTEGER PRIMARY KEY AUTOINCREMENT, survey_id TEXT UNIQUE, survey_name TEXT,"
					+ " survey_description TEXT, survey_is_global INTEGER DEFAULT 0, survey_completed INTEGER DEFAULT 0,"
					+ " survey_display_order INTEGER DEFAULT 0)",
			"CREATE TABLE survey_reference (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_mapping_id TEXT, survey_id TEXT,"
					+ " item_id TEXT, started INTEGER DEFAULT 0, complete INTEGER DEFAULT 0)",
			"CREATE TABLE survey_list_mapping (_id INTEGER PRIMARY KEY AUTOINCREMENT, list_mapping_id TEXT,"
					+ " survey_id TEXT, list_id TEXT)",
			"CREATE TABLE survey_questions (_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id TEXT UNIQUE,"
					+ " survey_id TEXT, question_text TEXT, question_type TEXT, question_options TEXT,"
					+ " question_display_order INTEGER DEFAULT 0)",
			"CREATE TABLE activity (_id INTEGER PRIMARY KEY AUTOINCREMENT, activity_id TEXT UNIQUE,"
					+ " activity_group_id TEXT, source_user_id TEXT, type INTEGER, activity_text TEXT,"
					+ " activity_image_url TEXT, activity_reference_id TEXT, activity_created_at INTEGER,"
					+ " activity_like_count INTEGER DEFAULT 0, activity_comment_count INTEGER DEFAULT 0,"
					+ " activity_is_liked INTEGER DEFAULT 0, shown_on_default_activity_feed INTEGER DEFAULT 0)",
			"CREATE TABLE activity_group (_id INTEGER PRIMARY KEY AUTOINCREMENT, activity_group_id TEXT UNIQUE,"
					+ " grouping_id INTEGER DEFAULT 0, activity_group_name TEXT, activity_group_updated INTEGER)",
			"CREATE TABLE showups (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, session_id TEXT,"
					+ " showup_time INTEGER)",
			"CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id TEXT UNIQUE,"
					+ " notification_source_id TEXT, notification_type TEXT, notification_text TEXT,"
					+ " notification_reference_id TEXT, notification_updated INTEGER,"
					+ " notification_is_read INTEGER DEFAULT 0, notification_is_hidden INTEGER DEFAULT 0)",
			// A plain insert of a known lead_id replaces the stored row; DDProvider inserts with
			// CONFLICT_ABORT first and only inserts plainly when the stored lead can be replaced.
			"CREATE TABLE lead (_id INTEGER PRIMARY KEY AUTOINCREMENT, lead_id TEXT UNIQUE ON CONFLICT REPLACE,"
					+ " lead_user_id TEXT, lead_first_name TEXT, lead_last_name TEXT, lead_company TEXT, lead_email TEXT,"
					+ " lead_notes TEXT, lead_rating INTEGER, lead_scanned_by TEXT, lead_scanned_at INTEGER,"
					+ " lead_is_synced INTEGER DEFAULT 0, lead_is_temp INTEGER DEFAULT 0)",
			"CREATE TABLE item_relationship (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_relationship_id TEXT UNIQUE,"
					+ " source_item_id TEXT, target_item_id TEXT, item_relationship_type TEXT)",
			"CREATE TABLE item_file (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_file_id TEXT UNIQUE,"
					+ " item_file_item_id TEXT, item_file_name TEXT, item_file_url TEXT,"
					+ " item_file_display_order INTEGER DEFAULT 0, item_file_download_id INTEGER,"
					+ " item_file_is_downloaded INTEGER DEFAULT 0)",
			"CREATE TABLE file (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_id TEXT UNIQUE, file_list_id TEXT,"
					+ " file_name TEXT, file_url TEXT, file_display_order INTEGER DEFAULT 0, file_created_at INTEGER,"
					+ " file_download_id INTEGER, file_is_downloaded INTEGER DEFAULT 0)",
			"CREATE TABLE booth (_id INTEGER PRIMARY KEY AUTOINCREMENT, booth_id TEXT, booth_name TEXT,"
					+ " booth_level TEXT, booth_item_id TEXT, booth_x REAL, booth_y REAL)",
			"CREATE TABLE poll (_id INTEGER PRIMARY KEY AUTOINCREMENT, poll_id TEXT UNIQUE, poll_name TEXT,"
					+ " poll_description TEXT, poll_url TEXT, poll_item_id TEXT, poll_start_date INTEGER,"
					+ " poll_end_date INTEGER)",
			"CREATE TABLE hashtag (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE,"
					+ " usage_count INTEGER DEFAULT 0)",
			// Same replace rule as lead: DDProvider re-inserts plainly only while has_seen is 0.
			"CREATE TABLE beacon_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " beacon_message_id TEXT UNIQUE ON CONFLICT REPLACE, has_seen INTEGER DEFAULT 0, beacon_id TEXT,"
					+ " major_id TEXT, minor_id TEXT, start_time INTEGER, end_time INTEGER, message_title TEXT,"
					+ " message_text TEXT)",
			"CREATE TABLE badges (_id INTEGER PRIMARY KEY AUTOINCREMENT, badge_id TEXT UNIQUE, badge_name TEXT,"
					+ " badge_description TEXT, badge_image_url TEXT, badge_points INTEGER DEFAULT 0,"
					+ " badge_is_earned INTEGER DEFAULT 0)",
			"CREATE TABLE room (_id INTEGER PRIMARY KEY AUTOINCREMENT, room_id TEXT UNIQUE, room_name TEXT,"
					+ " room_type TEXT, room_image_url TEXT, room_unread_count INTEGER DEFAULT 0,"
					+ " room_updated_at INTEGER)",
			"CREATE TABLE room_user (_id INTEGER PRIMARY KEY AUTOINCREMENT, room_id TEXT, user_id TEXT,"
					+ " room_user_role TEXT)",
			"CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id TEXT UNIQUE, room_id TEXT,"
					+ " message_index INTEGER, sender_user_id TEXT, message_text TEXT, message_created_at INTEGER)",
			"CREATE TABLE channel_blocked_user (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT UNIQUE,"
					+ " blocked_at INTEGER)",
			"CREATE TABLE session_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id TEXT, room_id TEXT)",
			"CREATE TABLE photo_feed (_id INTEGER PRIMARY KEY AUTOINCREMENT, activity_id TEXT UNIQUE,"
					+ " photo_feed_user_id TEXT, photo_url TEXT, photo_caption TEXT, photo_created_at INTEGER)",
			// Full text index over users and items, kept in step by the triggers below.
			"CREATE VIRTUAL TABLE global_search_table USING fts3(gloab_search_body, global_search_user_id,"
					+ " global_search_item_id)",
			"CREATE TRIGGER items_search_insert AFTER INSERT ON items BEGIN"
					+ " INSERT INTO global_search_table (gloab_search_body, global_search_item_id) VALUES"
					+ " (coalesce(new.name, '') || ' ' || coalesce(new.subtitle, '') || ' ' || coalesce(new.description, ''),"
					+ " new.id); END",
			"CREATE TRIGGER items_search_delete AFTER DELETE ON items BEGIN"
					+ " DELETE FROM global_search_table WHERE global_search_item_id = old.id; END",
			"CREATE TRIGGER user_search_insert AFTER INSERT ON user BEGIN"
					+ " INSERT INTO global_search_table (gloab_search_body, global_search_user_id) VALUES"
					+ " (coalesce(new.first_name, '') || ' ' || coalesce(new.last_name, '') || ' '"
					+ " || coalesce(new.company, '') || ' ' || coalesce(new.title, ''), new.user_id); END",
			"CREATE TRIGGER user_search_delete AFTER DELETE ON user BEGIN"
					+ " DELETE FROM global_search_table WHERE global_search_user_id = old.user_id; END"
	};

	/**
	 * The one shared helper, set under the class lock in getInstance and kept in a static field.
	 */
	private static DatabaseHelper instance;

	/**
	 * Synchronized so that two threads making the first call together cannot build two helpers.
	 * Later calls return the same helper whatever context they pass.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, not the caller's, so the statically held helper does
			// not hold on to an activity.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain a helper.
	 */
	private DatabaseHelper(Context context) {
		// A null cursor factory means queries return the library's default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public SQLiteDatabase getWritableDb() {
		// Reads the passphrase on every call and lets the helper open the file, creating the
		// schema through onCreate when it has none.
		return getWritableDatabase(SecurePreferenceStore.getPassphrase());
	}

	public SQLiteDatabase getReadableDb() {
		// SQLiteOpenHelper may hand back a writable database here; it opens read-only only when
		// the writable open fails.
		return getReadableDatabase(SecurePreferenceStore.getPassphrase());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The helper calls this only for a file without a schema, inside its own transaction, so a
		// statement that throws leaves no partial schema behind.
		for (String statement : CREATE_STATEMENTS) {
			// execSQL runs one statement per call, which is why each trigger, with its END, is a
			// separate entry.
			db.execSQL(statement);
		}
	}

	/**
	 * Only version 1 exists, so there is nothing to migrate from.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Empties every table in one transaction, for example when the user switches events.
	 */
	public void resetDatabase(SQLiteDatabase db) {
		// One transaction, so either every table is cleared or, if a delete throws, none is.
		db.beginTransaction();
		try {
			for (String table : TABLES) {
				// A null where clause deletes every row. Deleting from items and user also fires
				// their search delete triggers. global_search_table is last in TABLES, so it is
				// then emptied directly.
				db.delete(table, null, null);
			}
			// Without this mark, endTransaction would roll back every delete.
			db.setTransactionSuccessful();
		} finally {
			// Runs even when a delete throws, so the shared database is never left inside an open
			// transaction.
			db.endTransaction();
		}
	}
}
