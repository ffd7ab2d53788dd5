/*
 * Serves the app's SQLCipher tables through Android's ContentProvider interface by turning each
 * content URI into an integer code with a shared UriMatcher, then switching on that code in
 * delete, getType, insert, query and update. Each of those five first calls ensureInitialized,
 * which builds the matcher from the authority string on first use, and then takes a database from
 * the DatabaseHelper singleton. Many reads are handed to Dao classes; the rest are built as SQL
 * here, with path segments passed as bound arguments. Writes notify the content resolver so that
 * cursors registered on the same URIs reload. applyBatch runs a list of operations inside one
 * database transaction, and each operation calls back into these methods.
 */
package me.welretor.db.dao;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.ahpannualinternational1.R;
import me.welretor.db.contract.ActivityGroupUris;
import me.welretor.db.contract.ActivityUris;
import me.welretor.db.contract.BadgeUris;
import me.welretor.db.contract.BeaconMessageUris;
import me.welretor.db.contract.BoothUris;
import me.welretor.db.contract.ExhibitorPortalMappingUris;
import me.welretor.db.contract.FileUris;
import me.welretor.db.contract.FilterReferenceUris;
import me.welretor.db.contract.FilterUris;
import me.welretor.db.contract.GlobalSearchUris;
import me.welretor.db.contract.GroupUris;
import me.welretor.db.contract.HashtagUris;
import me.welretor.db.contract.ItemFileUris;
import me.welretor.db.contract.ItemRatingUris;
import me.welretor.db.contract.ItemRelationshipUris;
import me.welretor.db.contract.LeadUris;
import me.welretor.db.contract.ListUris;
import me.welretor.db.contract.NotificationUris;
import me.welretor.db.contract.OfferUris;
import me.welretor.db.contract.PhotoFeedUris;
import me.welretor.db.contract.PollUris;
import me.welretor.db.contract.ShowupUris;
import me.welretor.db.contract.StaffUris;
import me.welretor.db.contract.SurveyQuestionUris;
import me.welretor.db.contract.SurveyUris;
import me.welretor.db.contract.UserGroupUris;
import me.welretor.db.contract.UserSyncUris;
import me.welretor.db.contract.UserUris;
import me.welretor.db.contract.chat.BlockedUserUris;
import me.welretor.db.contract.chat.MessageUris;
import me.welretor.db.contract.chat.RoomUris;
import me.welretor.db.contract.chat.RoomUserUris;
import me.welretor.db.contract.chat.SessionChannelUris;
import me.welretor.model.Lead;
import me.welretor.model.ListSortOrder;
import me.welretor.model.activityfeed.ActivityType;
import me.welretor.ui.itemlists.projections.BeaconMessageProjection;
import me.welretor.ui.itemlists.projections.LeadProjection;
import me.welretor.util.AppLog;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteConstraintException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteQueryBuilder;

import org.apache.commons.lang3.StringUtils;

/**
 * No state is set up when the provider is created; the URI table and authority are filled in on
 * the first call to any of the CRUD methods.
 */
@SuppressLint("Registered")
public class DDProvider extends ContentProvider {
	/**
	 * Static, so one matcher is shared by every instance of this provider. It stays null until
	 * ensureInitialized runs, and every switch reads it, so each entry point must call
	 * ensureInitialized before matching.
	 */
	private static UriMatcher uriMatcher;
	/**
	 * Per-instance copy of the authority. ensureInitialized rebuilds the shared matcher whenever
	 * this field or the matcher is null, so a fresh instance replaces the static matcher once.
	 */
	private String authority;

	/**
	 * Constants that read the authority from the application's resources when the nested class is
	 * first initialized, so they depend on the application instance existing at that moment. The
	 * same string resource feeds ensureInitialized.
	 */
	public static class ProviderConstants {
		public static final Resources resources = WelreTorApplication.getInstance().getResources();
		public static final String authority = resources.getString(R.string.provider_authority);
		public final static Uri baseUri = Uri.parse("content://" + authority);
		/**
		 * Matches the event_changed path, which the matcher maps to code 801. A delete on that
		 * code resets the whole database instead of removing rows.
		 */
		public final static Uri eventChangedUri = baseUri.buildUpon().appendPath("event_changed").build();
	}

	@Override
	public boolean onCreate() {
		// Returning true reports success without opening the database; the helper and the matcher
		// are obtained lazily on each call.
		return true;
	}

	/**
	 * Removes rows for the matched code and returns how many were removed. Most single-target
	 * cases bind the URI's last path segment as the only argument. Some cases pass the caller's
	 * where clause and arguments through, and codes 400, 402 and 600 pass no where clause at all.
	 * Every handled case ends with a change notification on the request URI. An unmatched URI is
	 * logged and throws IllegalArgumentException before anything is deleted or notified.
	 */
	@Override
	public int delete(Uri uri, String whereClause, String[] whereArgs) {
		ensureInitialized();
		DatabaseHelper h = DatabaseHelper.getInstance(getContext());
		SQLiteDatabase db = h.getWritableDb();
		int delCount = 0;
		switch (uriMatcher.match(uri)) {
			case 100:
				delCount = db.delete("items", "list_id = ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 101:
				delCount = db.delete("items", "id= ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 107:
				// The caller's clause is used as given. Under the SQLite delete API, a null clause
				// removes every row of item_ratings.
				delCount = db.delete("item_ratings", whereClause, whereArgs);
				break;
			case 113:
				delCount = db.delete("item_ratings", "item_id = ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 118:
				delCount = db.delete("list", "list_id= ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 119:
				delCount = db.delete("filter", "filter_id= ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 120:
				delCount = db.delete("filter", "list_id = ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 125:
				delCount = db.delete("filter_reference", "filter_list_id = ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 141:
				delCount = db.delete("exhibitor_portal_mapping", "mapping_id = ?",
						new String[]{ uri.getLastPathSegment() });
				break;
			case 202:
				delCount = db.delete("user", "user_id= ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 208:
				// The where clause is fixed here, so whereArgs must hold exactly two values: the
				// connection user first and the following user second. Code 210 expects the same
				// pair in reverse order.
				delCount = db.delete("connection", "connection_user_id=? and following_user_id=?", whereArgs);
				break;
			case 210:
				delCount = db.delete("connection", "following_user_id=? and connection_user_id=?", whereArgs);
				break;
			case 263:
				delCount = db.delete("group_app", "group_id= ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 281:
				delCount = db.delete("user_exhibitor_mapping", "mapping_id = ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 264:
				delCount = db.delete("user_sync", whereClause, whereArgs);
				// Observers of the general user sync URI are notified here, in addition to the
				// request URI that is notified after the switch.
				getContext().getContentResolver().notifyChange(UserSyncUris.CONTENT_URI, null);
				break;

			case 400:
				// No where clause is passed, so the delete is not narrowed to particular surveys.
				delCount = db.delete("surveys", null, whereArgs);
				break;
			case 406:
				delCount = db.delete("surveys", "survey_id= ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 409:
				delCount = db.delete("survey_reference", "survey_id = ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 412:
				delCount = db.delete("survey_reference", "item_mapping_id = ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 413:
				delCount = db.delete("survey_list_mapping", "list_mapping_id = ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 402:
				delCount = db.delete("survey_questions", null, whereArgs);
				break;
			case 405:
				delCount = db.delete("survey_questions", "question_id= ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 500:
				delCount = db.delete("activity", whereClause, whereArgs);
				break;
			case 502:
				delCount = db.delete("activity_group", whereClause, whereArgs);
				break;
			case 600:
				delCount = db.delete("showups", null, whereArgs);
				break;

			case 801:
				// The helper resets the database instead of deleting rows. delCount stays 0, and
				// observers of this URI are still notified below.
				h.resetDatabase(db);
				break;
			case 1000:
				delCount = db.delete("lead", whereClause, whereArgs);
				break;
			case 1101:
				delCount = db.delete("item_relationship", "item_relationship_id= ? ",
						new String[]{ uri.getLastPathSegment() });
				break;
			case 1103:
				delCount = db.delete("item_relationship", "target_item_id= ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 1201:
				delCount = db.delete("item_file", "item_file_id= ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 1301:
				delCount = db.delete("file", "file_id= ? ", new String[]{ uri.getLastPathSegment() });
				break;
			case 1500:
				delCount = db.delete("poll", "poll_id = ?", new String[]{ uri.getLastPathSegment() });
				break;
			case 1503:
				delCount = db.delete("poll", whereClause, whereArgs);
				break;

			case 1601:
				delCount = db.delete("hashtag", "name = ? ", new String[]{ uri.getLastPathSegment() });
				break;

			case 1701:
				delCount = db.delete("beacon_messages", "beacon_message_id = ? ", new String[]{ uri.getLastPathSegment() });
				break;

			case 1800:
				delCount = db.delete("badges", "badge_id = ?", new String[]{ uri.getLastPathSegment() });
				break;

			case 1901:
				delCount = db.delete("room", "room_id = ?", new String[]{ uri.getLastPathSegment() });
				break;

			case 1903:
				delCount = db.delete("room_user", "room_id = ?", new String[]{ uri.getLastPathSegment() });
				break;

			case 1953:
				delCount = db.delete("message", "room_id = ?", new String[]{ uri.getLastPathSegment() });
				break;

			case 1957:
				delCount = db.delete("channel_blocked_user", "user_id = ? ",
						new String[]{ uri.getLastPathSegment() });
				// Besides the request URI, two more URIs are notified: the channel message URI and
				// the message search URI (the message content URI with a search segment). Message
				// cursors registered on them therefore reload after an unblock.
				Uri.Builder uriBuilder = MessageUris.CONTENT_URI.buildUpon()
						.appendPath("search");
				getContext().getContentResolver().notifyChange(MessageUris.CHANNEL_URI, null);
				getContext().getContentResolver().notifyChange(uriBuilder.build(), null);
				break;
			case 1958:
				delCount = db.delete("session_channel", "item_id = ?", new String[]{ uri.getLastPathSegment() });
				break;

			case 2001:
				delCount = db.delete("photo_feed", "activity_id = ?", new String[]{ uri.getLastPathSegment() });
				break;

			default:
				AppLog.logError("Delete: Unsupported uri: " + uri);
				throw new IllegalArgumentException("Delete Unknown URI " + uri);

		}
		// Runs for every handled case, even when nothing was removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return delCount;
	}

	/**
	 * Maps a code to one of the MIME type constants of the contract classes. These codes are
	 * listed independently of the other methods. A code that query serves but that is absent here,
	 * such as 123, throws UnsupportedOperationException.
	 */
	@Override
	public String getType(Uri uri) {
		ensureInitialized();
		switch (uriMatcher.match(uri)) {
			case 100:
				return OfferUris.CONTENT_TYPE;
			case 101:
				return OfferUris.CONTENT_ITEM_TYPE;
			case 107:
			case 139:
				return ItemRatingUris.CONTENT_TYPE;
			case 110:
				return OfferUris.CONTENT_TYPE;
			case 103:
				return OfferUris.CONTENT_TYPE;
			case 105:
			case 106:
				return ListUris.CONTENT_TYPE;
			case 115:
				return OfferUris.CONTENT_ITEM_TYPE;
			case 116:
				return OfferUris.CONTENT_TYPE;
			case 121:
				return FilterReferenceUris.CONTENT_TYPE;
			case 135:
			case 136:
				return OfferUris.CONTENT_ITEM_TYPE;
			case 137:
			case 134:
			case 133:
			case 148:
				return FilterUris.CONTENT_TYPE;
			case 128:
			case 127:
				return NotificationUris.CONTENT_TYPE;
			case 141:
				return ExhibitorPortalMappingUris.CONTENT_TYPE;
			case 142:
			case 143:
			case 144:
			case 145:
				return OfferUris.CONTENT_ITEM_TYPE;
			case 152:
			case 151:
				return OfferUris.CONTENT_TYPE;
			case 140:
				return FilterReferenceUris.CONTENT_TYPE;
			case 125:
				return FilterReferenceUris.CONTENT_TYPE;
			case 131:
				return OfferUris.CONTENT_TYPE;
			case 206:
				return OfferUris.CONTENT_TYPE;
			case 120:
				return FilterUris.CONTENT_TYPE;

			case 200:
				return UserUris.CONTENT_TYPE;
			case 202:
				return UserUris.CONTENT_ITEM_TYPE;
			case 201:
				return UserUris.CONTENT_TYPE;
			case 266:
			case 265:
			case 205:
				return UserUris.CONTENT_TYPE;
			case 204:
				return UserGroupUris.CONTENT_TYPE;

			case 208:
				return UserUris.CONTENT_TYPE;
			case 210:
				return UserUris.CONTENT_TYPE;

			case 500:
				return ActivityUris.CONTENT_TYPE;
			case 502:
				return ActivityGroupUris.CONTENT_TYPE;
			case 501:
				return ActivityUris.CONTENT_TYPE;
			case 503:
				return ActivityGroupUris.CONTENT_ITEM_TYPE;
			case 504:
				return ActivityUris.CONTENT_TYPE;
			case 506:
				return ActivityGroupUris.CONTENT_TYPE;
			case 209:
				return UserUris.CONTENT_TYPE;
			case 211:
				return UserUris.CONTENT_TYPE;
			case 203:
				return GroupUris.CONTENT_TYPE;
			case 261:
				return UserUris.CONTENT_ITEM_TYPE;

			case 264:
				return UserSyncUris.CONTENT_TYPE;
			case 298:
			case 299:
				return UserUris.CONTENT_TYPE;

			case 400:
			case 407:
				return SurveyUris.CONTENT_TYPE;
			case 402:
				return SurveyQuestionUris.CONTENT_TYPE;
			case 405:
				return SurveyQuestionUris.CONTENT_TYPE;

			case 281:
				return StaffUris.CONTENT_TYPE;
			case 280:
				return GroupUris.CONTENT_TYPE;

			case 600:
			case 601:
			case 602:
				return ShowupUris.CONTENT_TYPE;

			case 803:
				return GlobalSearchUris.CONTENT_TYPE;
			case 1000:
				return LeadUris.CONTENT_TYPE;
			case 1002:
			case 1001:
				return LeadUris.CONTENT_ITEM_TYPE;

			case 1100:
			case 1101:
				return ItemRelationshipUris.CONTENT_TYPE;
			case 1102:
				return ItemRelationshipUris.CONTENT_TYPE;
			case 1103:
				return ItemRelationshipUris.CONTENT_TYPE;

			case 1200:
			case 1201:
			case 1202:
				return ItemFileUris.CONTENT_TYPE;

			case 1300:
			case 1301:
			case 1302:
				return FileUris.CONTENT_TYPE;

			case 2500:
			case 2501:
			case 2502:
			case 2503:
				return OfferUris.CONTENT_ITEM_TYPE;

			case 1400:
				return BoothUris.CONTENT_ITEM_TYPE;
			case 1404:
				return BoothUris.CONTENT_ITEM_TYPE;
			case 1401:
			case 1402:
			case 1405:
				return BoothUris.CONTENT_TYPE;

			case 1501:
			case 1502:
			case 1503:
				return PollUris.CONTENT_TYPE;
			case 1500:
				return PollUris.CONTENT_ITEM_TYPE;

			case 1601:
				return HashtagUris.CONTENT_ITEM_TYPE;
			case 1600:
				return HashtagUris.CONTENT_TYPE;

			case 1700:
			case 1702:
				return BeaconMessageUris.CONTENT_TYPE;
			case 1701:
				return BeaconMessageUris.CONTENT_ITEM_TYPE;

			case 1800:
			case 1801:
				return BadgeUris.CONTENT_TYPE;

			case 1903:
			case 1902:
			case 1904:
				return RoomUserUris.CONTENT_TYPE;
			case 1901:
			case 1905:
			case 1906:
			case 1907:
			case 1908:
			case 1900:
				return RoomUris.CONTENT_TYPE;
			case 1950:
			case 1951:
			case 1952:
			case 1953:
			case 1954:
			case 1955:
				return MessageUris.CONTENT_TYPE;
			case 1956:
			case 1957:
				return BlockedUserUris.CONTENT_TYPE;
			case 1958:
			case 1959:
				return SessionChannelUris.CONTENT_TYPE;
			case 2001:
			case 2002:
				return PhotoFeedUris.CONTENT_TYPE;
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	/**
	 * Adds one row for the matched code, notifies observers and returns a URI for the new row.
	 * Most cases use insertOrThrow and append the returned SQLite row id to a contract content
	 * URI. Codes 121, 127, 408 and 411 return the request URI unchanged, and codes 101 and 202
	 * build the URI from an id column in the values. Activities, code 266 users, leads and beacon
	 * messages use the conflict handling described below. An unmatched URI is logged and throws
	 * UnsupportedOperationException.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ensureInitialized();
		SQLiteDatabase db = DatabaseHelper.getInstance(getContext()).getWritableDb();
		long id;
		switch (uriMatcher.match(uri)) {
			case 118:
				// insertOrThrow raises SQLException on a constraint failure rather than returning
				// -1, so a duplicate list propagates to the caller. ContentUris.withAppendedId
				// then turns row id 7 into the list content URI followed by /7.
				id = db.insertOrThrow("list", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(ListUris.CONTENT_URI, id);
			case 120:
			case 119:
				id = db.insertOrThrow("filter", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(FilterUris.CONTENT_URI, id);
			case 100:
				id = db.insertOrThrow("items", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(OfferUris.CONTENT_URI, id);
			case 121:
				// filter_reference rows are not addressed by a row id here, so the request URI is
				// returned.
				db.insertOrThrow("filter_reference", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			case 102:
				id = db.insertOrThrow("list", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(ListUris.CONTENT_URI, id);
			case 105:
				id = db.insertOrThrow("list", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(ListUris.CONTENT_URI, id);
			case 263:
			case 203:
				id = db.insertOrThrow("group_app", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(GroupUris.CONTENT_URI, id);
			case 204:
				id = db.insertOrThrow("user_group", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(UserGroupUris.CONTENT_URI, id);
			case 208:
				id = db.insertOrThrow("connection", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(UserUris.CONTENT_URI, id);
			case 210:
				id = db.insertOrThrow("connection", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(UserUris.CONTENT_URI, id);


			case 141:
				id = db.insertOrThrow("exhibitor_portal_mapping", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(ExhibitorPortalMappingUris.CONTENT_URI, id);

			case 400:
				id = db.insertOrThrow("surveys", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(SurveyUris.CONTENT_URI, id);
			case 408:
				db.insertOrThrow("survey_reference", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			case 411:
				db.insertOrThrow("survey_list_mapping", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			case 402:
			case 405:
				id = db.insertOrThrow("survey_questions", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(SurveyQuestionUris.CONTENT_URI, id);
			case 501:
			case 500:
				// Runs before the replace because CONFLICT_REPLACE deletes the existing row, which
				// would lose a feed flag left out of values. setShownOnFeed copies the stored flag
				// into values first.
				setShownOnFeed(db, values);
				// On a unique-key conflict, the existing activity is replaced by these values
				// instead of the insert failing.
				id = db.insertWithOnConflict("activity", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				// Only the single-activity uri notifies its observers
				if (uriMatcher.match(uri) == 501) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				return ContentUris.withAppendedId(ActivityUris.CONTENT_URI, id);
			case 502:
				// Codes 502 and 600 insert without notifying any observers.
				id = db.insertOrThrow("activity_group", null, values);
				return ContentUris.withAppendedId(ActivityGroupUris.CONTENT_URI, id);
			case 600:
				id = db.insertOrThrow("showups", null, values);
				return ContentUris.withAppendedId(ShowupUris.CONTENT_URI, id);
			case 200:
				id = db.insertOrThrow("user", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(UserUris.CONTENT_URI, id);
			case 264:
				id = db.insertOrThrow("user_sync", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(UserSyncUris.CONTENT_URI, id);

			case 202:
				db.insertOrThrow("user", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				// Returns the user URI built from the user_id value, not from the SQLite row id.
				return UserUris.buildUserUri(values.getAsString("user_id"));
			case 266:
				// CONFLICT_IGNORE leaves an existing user untouched. insertWithOnConflict then
				// returns -1, so the returned URI ends in /-1.
				id = db.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(UserUris.CONTENT_URI, id);
			case 281:
				id = db.insertOrThrow("user_exhibitor_mapping", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(StaffUris.CONTENT_URI, id);
			case 1000:
			case 1002:
			case 1001:
				// Stays -1 when the lead is not stored, so the caller gets a URI ending in /-1.
				long storedLead = -1L;

				try {
					// CONFLICT_ABORT throws on a constraint violation, which sends control to the
					// catch block below instead of returning.
					storedLead = db.insertWithOnConflict("lead", null, values, SQLiteDatabase.CONFLICT_ABORT);
				} catch (Exception e2) {
					// The lead already exists: insert again only when the stored lead allows it
					// The stored lead is found by the lead_id in values, sorted by newest scan
					// first. Only the first row decides whether the insert is retried.
					Cursor stored = new LeadDao().queryLead(LeadUris.buildLeadUri(values.getAsString("lead_id")),
							LeadProjection.COLUMNS, "lead_scanned_at DESC ", db);
					if (stored != null && stored.moveToFirst()) {
						Lead lead = new Lead(stored);
						if (lead.canBeReplaced()) {
							// A replaceable stored lead gets a second, plain insert, which returns
							// -1 instead of throwing if it fails.
							storedLead = db.insert("lead", null, values);
						}
					}
					// Closed whether or not a stored row was found.
					if (stored != null) {
						stored.close();
					}
				}

				// Observers are notified even when no row was stored.
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(LeadUris.CONTENT_URI, storedLead);
			case 2001:
				id = db.insertOrThrow("photo_feed", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(PhotoFeedUris.CONTENT_URI, id);
			case 101:
				db.insertOrThrow("items", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				// Returns the item URI built from the id value of the new row.
				return OfferUris.buildItemUri(values.getAsString("id"));
			case 107:
				id = db.insertOrThrow("item_ratings", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(ItemRatingUris.CONTENT_URI, id);

			case 113:
				id = db.insertOrThrow("item_ratings", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(ItemRatingUris.CONTENT_URI, id);

			case 1100:
				id = db.insertOrThrow("item_relationship", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(ItemRelationshipUris.CONTENT_URI, id);


			case 127:
				// The count URI is notified too, because the unread count cursor from code 128 is
				// registered on it.
				db.insertOrThrow("notifications", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				getContext().getContentResolver().notifyChange(NotificationUris.COUNT_URI, null);
				return uri;

			case 1200:
			case 1201:
				id = db.insertOrThrow("item_file", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(ItemFileUris.CONTENT_URI, id);

			case 1300:
			case 1301:
				id = db.insertOrThrow("file", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(FileUris.CONTENT_URI, id);

			case 1400:
				id = db.insertOrThrow("booth", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				// The request's last path segment builds the booth URI, and the new row id is
				// appended after it.
				return ContentUris.withAppendedId(BoothUris.buildBoothUri(uri.getLastPathSegment()), id);



			case 1500:
			case 1503:
			case 1502:
			case 1501:
				id = db.insertOrThrow("poll", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(PollUris.CONTENT_URI, id);

			case 1601:
				id = db.insertOrThrow("hashtag", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(HashtagUris.CONTENT_URI, id);

			case 1701:
			case 1700:
			case 1702:
				// Stays -1 when the conflicting message may not be stored again.
				long storedMessage = -1L;

				try {
					storedMessage = db.insertWithOnConflict("beacon_messages", null, values, SQLiteDatabase.CONFLICT_ABORT);
				} catch (SQLiteConstraintException e) {
					// The message already exists: insert again only when its stored flag is still 0
					Uri storedMessageUri = BeaconMessageUris.buildBeaconMessageUri(values.getAsString("beacon_message_id"));
					// The stored row is read through the content resolver with the beacon message
					// projection, rather than directly from db.
					Cursor storedCursor = getContext().getContentResolver().query(storedMessageUri,
							BeaconMessageProjection.COLUMNS, null, null, null);

					try {
						if (storedCursor != null && storedCursor.moveToFirst()) {
							// Column 1 of that projection decides: only a stored value of 0 lets
							// the second insert run.
							if (storedCursor.getInt(1) == 0) {
								storedMessage = db.insert("beacon_messages", null, values);
							}
						}
					} catch (Exception ex) {
						AppLog.logException(AppLog.TAG, e.toString(), e);
					} finally {
						if (storedCursor != null) {
							storedCursor.close();
						}
					}

					// The conflict path returns from inside the catch. The notification and return
					// after the try block only run when the first insert succeeded.
					getContext().getContentResolver().notifyChange(uri, null);
					return ContentUris.withAppendedId(BeaconMessageUris.CONTENT_URI, storedMessage);
				}
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(BeaconMessageUris.CONTENT_URI, storedMessage);

			case 1800:
				id = db.insertOrThrow("badges", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(BadgeUris.CONTENT_URI, id);

			case 1901:
			case 1900:
				// Codes 1900 and 1901 both add a room row.
				id = db.insertOrThrow("room", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(RoomUris.CONTENT_URI, id);
			case 1902:
				id = db.insertOrThrow("room_user", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(RoomUserUris.CONTENT_URI, id);
			case 1950:
				id = db.insertOrThrow("message", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(MessageUris.CONTENT_URI, id);
			case 1956:
				id = db.insertOrThrow("channel_blocked_user", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(BlockedUserUris.CONTENT_URI, id);
			case 1958:
			case 1959:
				id = db.insertOrThrow("session_channel", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ContentUris.withAppendedId(SessionChannelUris.CONTENT_URI, id);

			default:
				// Handles an unknown URI the same way getType does, whereas delete throws
				// IllegalArgumentException.
				AppLog.logError("Unknown uri: " + uri);
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	/**
	 * Returns a cursor for the matched code, and null when the readable database is closed or the
	 * code is 800. Results come either from a Dao method or from SQL built here. In that SQL, the
	 * projection is joined into the select list and path segments are bound as arguments. Whatever
	 * cursor comes back is registered for change notifications on the request URI at the end. An
	 * unmatched URI is logged and throws IllegalArgumentException.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		ensureInitialized();
		Cursor ret = null;

		DatabaseHelper instance = DatabaseHelper.getInstance(getContext());
		SQLiteDatabase db = instance.getReadableDb();
		// This check comes before matching, so with a closed database even an unknown URI returns
		// null instead of throwing.
		if (!db.isOpen()) {


			return null;
		}
		switch (uriMatcher.match(uri)) {
			// Like most cases below, code 100 hands the URI, projection and sort order to a Dao
			// that builds its own SQL.
			case 100:
				ret = new ItemDao().queryItemsByList(uri, projection, selection, sortOrder, db);
				break;
			case 103:
				ret = new ItemDao().searchItemsInList(uri, projection, selection, sortOrder, db);
				break;

			case 101:
				ret = new ItemDao().queryItem(uri, projection, db);
				break;
			case 107:
				ret = new ItemRatingDao().queryRatings(projection, sortOrder, db);
				break;
			case 113:
				ret = new ItemRatingDao().queryRatingsByItem(uri, projection, sortOrder, db);
				break;
			case 120:
				ret = new FilterDao().queryFiltersByList(uri, projection, sortOrder, db);
				ret.setNotificationUri(getContext().getContentResolver(), FilterUris.CONTENT_URI);
				break;
			case 123:
				ret = new ItemDao().queryAgendaDays(uri, db);
				break;
			case 124:
				ret = new ItemDao().queryAgendaByFilter(uri, projection, db);
				break;
			case 127:
				// Every raw SQL case needs a non-null projection, because joinColumns reads its
				// length.
				ret = db.rawQuery("Select distinct " +
						joinColumns(projection) +
						" from notifications LEFT OUTER JOIN user ON notifications.notification_source_id = user.user_id order by notification_updated DESC",
						null);
				ret.setNotificationUri(getContext().getContentResolver(), NotificationUris.CONTENT_URI);
				break;
			case 128:
				// projection[0] names the count column. With projection {"total"}, the cursor has
				// one row whose total column counts notifications whose notification_is_hidden is
				// 0.
				ret = db.rawQuery("Select COUNT(*) as " + projection[0] +
						"  from notifications where notification_is_hidden = 0 ", null);
				ret.setNotificationUri(getContext().getContentResolver(), NotificationUris.COUNT_URI);
				break;
			case 130:
				ret = new ItemDao().queryItemsByListType(uri, db);
				break;
			case 110:
				ret = new ItemDao().queryAgendaItems(uri, projection, db);
				break;
			case 116:

				ret = new ItemDao().queryFavoriteItemTimings(projection, sortOrder, db);
				break;
			case 115:
				ret = new ItemDao().queryCompleteItems(uri, projection, db);
				break;

			case 106:
				ret = new ListDao(db).searchListsBySubject(uri, projection, sortOrder);
				break;


			case 105:
				ret = new ListDao(db).queryListsBySubject(uri, projection, sortOrder);
				break;

			case 138:
				ret = new ListDao(db).queryListsByType(uri, projection);
				break;

			case 131:
				ret = new ItemDao().queryItemsByIds(uri, projection, sortOrder, db);
				break;
			case 206:
				ret = new ItemDao().searchItemsByIds(uri, projection, sortOrder, db);
				break;

			case 132:
				ret = new ItemDao().queryAgendaItemsByIds(uri, projection, sortOrder, db);
				break;
			case 135:

				ret = new ItemDao().queryItemsByFilter(uri, projection, sortOrder, db);
				break;
			case 136:

				ret = new ItemDao().searchItemsByFilter(uri, projection, sortOrder, db);
				break;

			case 134:

				ret = new FilterDao().queryFilterItemCounts(uri, projection, db, sortOrder);
				break;
			case 137:

				ret = new FilterDao().searchFilterItemCounts(uri, projection, sortOrder, db);
				break;
			case 140:

				ret = new FilterDao().queryFiltersByItem(uri, projection, sortOrder, db);
				break;
			case 142:
				ret = new ItemDao().queryExhibitorItems(uri, projection, db);
				break;
			case 143:
				ret = new ItemDao().queryMicroSessionsByList(uri, projection, db);
				break;
			case 144:
				ret = new ItemDao().queryHasMicroSessions(uri, db);
				break;
			case 145:
				ret = new ItemDao().queryMicroSessionsByIds(uri, projection, db);
				break;
			case 146:
				ret = new ItemDao().queryAgendaByParentId(uri, projection, sortOrder, db);
				break;
			case 147:
				ret = new ItemDao().queryAgendaIdsByDays(uri, db);
				break;
			case 148:

				ret = new FilterDao().queryFiltersByGroup(uri, projection, db);
				break;
			case 149:
				ret = new ItemDao().queryItemsWithMicroSessions(db);
				break;
			case 150:
				ret = new ItemDao().queryAgendaDaysByIds(uri, db);
				break;
			case 151:
				ret = new ItemDao().queryAgendaByBooth(uri, projection, db);
				break;
			case 152:
				ret = new ItemDao().queryExhibitorsByBooth(uri, projection, selection, sortOrder, db);
				break;

			case 200:
				ret = new UserDao().queryUsers(projection, sortOrder, db);
				break;
			case 201:
				ret = new UserDao().searchUsers(uri, projection, selection, selectionArgs, sortOrder, db);
				break;
			case 202:
				ret = new UserDao().queryUser(uri, projection, db);
				break;
			case 205:
				ret = new UserDao().queryUsersByGroup(uri, projection, sortOrder, db);
				break;

			case 209:
				ret = new ConnectionDao(db).queryFollowedBy(uri, projection, sortOrder);
				break;
			case 210:
				ret = new ConnectionDao(db).queryFollowing(uri, projection, sortOrder);
				break;

			case 211:
				ret = new UserDao().searchUsersByIds(uri, projection, sortOrder, db);
				break;
			case 203:
				ret = new GroupDao().queryGroups(projection, sortOrder, db);
				break;
			case 261:
				ret = new UserDao().queryUsersByIds(uri, projection, sortOrder, db);
				break;
			case 262:
				ret = new GroupDao().queryGroupsWithoutYourMatches(projection, sortOrder, db);
				break;

			case 264:

				// The caller's selection and arguments are ignored; all distinct user_sync rows
				// are returned.
				ret = db.query(true, "user_sync", projection, null, null, null, null, sortOrder, null);
				break;

			case 266:
				ret = new UserDao().queryMentionableUsers(uri, projection, sortOrder, db);
				break;

			case 260:

				ret = new GroupDao().queryNotHardcodedGroups(projection, sortOrder, db);
				break;
			case 280:
				ret = new GroupDao().queryGroupsByUser(uri, projection, sortOrder, db);
				break;
			case 282:
				ret = new UserDao().queryExhibitorUsers(uri, projection, sortOrder, db);
				break;
			case 283:
				ret = new UserDao().queryExhibitorUserIds(uri, projection, db);
				break;

			case 298:
				// The leaderboard is built for the user id stored in the app preferences, not one
				// taken from the URI.
				String id = AppPreferences.getUserId(getContext());
				ret = new UserDao().queryLeaderboard(db, projection, sortOrder, id);
				break;
			case 299:
				ret = new UserDao().queryLeaderboardByGroup(uri, projection, sortOrder, db);
				break;

			case 400:
			case 401:
				ret = new SurveyDao(db).querySurveys(projection, sortOrder);
				break;

			case 406:
				ret = new SurveyDao(db).querySurvey(uri, projection);
				break;
			case 407:
				ret = new SurveyDao(db).querySurveysByItemAndIds(uri, projection, sortOrder);
				break;
			case 408:
				ret = new SurveyDao(db).querySurveyReferences(projection);
				break;
			case 402:

				ret = db.rawQuery("SELECT distinct " +
						joinColumns(projection) +
						" FROM survey_questions ORDER BY " + sortOrder, null);
				break;

			case 403:
				// For survey_questions/survey/12, the path segments are survey_questions, survey
				// and 12, so index 2 is the survey id.
				ret = db.rawQuery("SELECT distinct " +
						joinColumns(projection) +
						" FROM survey_questions WHERE survey_questions.survey_id = ? ORDER BY " + sortOrder,
						new String[]{ uri.getPathSegments().get(2) });
				break;

			case 404:
				ret = new SurveyDao(db).querySurveysByItem(uri, projection, sortOrder);
				break;

			case 500:

				// Keeps activities whose joined source user has is_complete 0, plus any activity
				// whose type equals one of eight ActivityType ordinals. Because the join is outer,
				// an activity with no matching user has a null is_complete and passes only by its
				// type. The stored type is compared with enum ordinals, so reordering ActivityType
				// changes which rows match.
				ret = db.rawQuery("SELECT distinct " +
						joinColumns(projection) +
						" FROM activity LEFT OUTER JOIN user ON activity.source_user_id = user.user_id WHERE user.is_complete = 0" +
						" OR " + "activity.type = " + ActivityType.PROMOTED_POST.ordinal() +
						" OR " + "activity.type = " + ActivityType.POLL.ordinal() +
						" OR " + "activity.type = " + ActivityType.UPCOMING_SESSIONS.ordinal() +
						" OR " + "activity.type = " + ActivityType.SURVEYS_TO_COMPLETE.ordinal() +
						" OR " + "activity.type = " + ActivityType.RATINGS_TO_COMPLETE.ordinal() +
						" OR " + "activity.type = " + ActivityType.SATISFACTION.ordinal() +
						" OR " + "activity.type = " + ActivityType.REACT_VIEW.ordinal() +
						" OR "
						+ "activity.type = " + ActivityType.TARGETED_OFFER.ordinal() +
						" order by " + sortOrder, null);
				break;
			case 501:
				ret = db.rawQuery("SELECT distinct " +
								joinColumns(projection) +
								" FROM activity LEFT OUTER JOIN user ON activity.source_user_id = user.user_id where activity_id =?",
						new String[]{ uri.getLastPathSegment() });

				break;
			case 502:
				// Always restricts activity_group to grouping_id 0. The caller's selection is
				// ANDed in parentheses, so an OR inside it cannot widen the query past that
				// restriction.
				StringBuilder where = new StringBuilder();
				where.append("grouping_id");
				where.append(" = ?");
				if (selection != null) {
					where.append(" AND (");
					where.append(selection);
					where.append(")");
				}

				String[] selectionArgsWithGrouping;
				if (selectionArgs != null) {
					// The bound "0" goes first to line up with the leading placeholder. Selection
					// "a = ?" with args {"x"} becomes "grouping_id = ? AND (a = ?)" with {"0",
					// "x"}.
					selectionArgsWithGrouping = new String[selectionArgs.length + 1];
					selectionArgsWithGrouping[0] = "0";
					System.arraycopy(selectionArgs, 0, selectionArgsWithGrouping, 1, selectionArgs.length);
				} else {
					selectionArgsWithGrouping = new String[]{ "0" };
				}

				ret = db.query(true, "activity_group", projection, where.toString(), selectionArgsWithGrouping, null,
						null, sortOrder, null);
				break;
			case 504:

				String groupId = uri.getLastPathSegment();

				ret = db.rawQuery("SELECT distinct " +
						joinColumns(projection) +
						" FROM activity LEFT OUTER JOIN user ON activity.source_user_id = user.user_id where activity_group_id = ? order by " +
						sortOrder, new String[]{ groupId });
				break;
			case 506:
				String columns = joinColumns(projection);
				String groupingId = uri.getLastPathSegment();
				String qry = "SELECT distinct " + columns +
						" FROM activity_group INNER JOIN activity ON activity_group.activity_group_id = activity.activity_group_id" +
						" LEFT OUTER JOIN user ON activity.source_user_id = user.user_id";

				qry += " WHERE activity_group.grouping_id = ?";

				// ORDER BY is added only for a non-blank sort order.
				if (StringUtils.isNotBlank(sortOrder)) {
					qry += " ORDER BY " + sortOrder;
				}

				ret = db.rawQuery(qry, new String[]{ groupingId });
				break;
			case 509:
				// Reuses the groupingId variable declared in case 506, which is in scope because
				// all cases share the switch block. The count covers activity groups with that
				// grouping id.
				groupingId = uri.getLastPathSegment();
				StringBuilder count = new StringBuilder();
				count.append("SELECT distinct count(*) FROM activity_group WHERE ")
						.append("grouping_id = ?");
				ret = db.rawQuery(count.toString(), new String[]{ groupingId });
				break;

			case 507:

				// Uses the same filter as code 500, but wrapped in parentheses so a caller's
				// selection is ANDed with the whole OR group. Selection "x = ?" yields "(... OR
				// ...) AND x = ?", bound with the caller's selectionArgs.
				String countQuery = "SELECT distinct count(*) from activity LEFT OUTER JOIN user ON activity.source_user_id = user.user_id" +
						" WHERE " +
						"(user.is_complete = 0" +
						" OR " + "activity.type = " + ActivityType.PROMOTED_POST.ordinal() +
						" OR " + "activity.type = " + ActivityType.POLL.ordinal() +
						" OR " + "activity.type = " + ActivityType.UPCOMING_SESSIONS.ordinal() +
						" OR " + "activity.type = " + ActivityType.SURVEYS_TO_COMPLETE.ordinal() +
						" OR " + "activity.type = " + ActivityType.RATINGS_TO_COMPLETE.ordinal() +
						" OR " + "activity.type = " + ActivityType.SATISFACTION.ordinal() +
						" OR " + "activity.type = " + ActivityType.REACT_VIEW.ordinal() +
						" OR " + "activity.type = " + ActivityType.TARGETED_OFFER.ordinal() + ")";

				if (StringUtils.isNotBlank(selection)) {
					countQuery += " AND " + selection;
				}

				if (StringUtils.isNotBlank(sortOrder)) {
					countQuery += " order by " + sortOrder;
				}

				ret = db.rawQuery(countQuery, selectionArgs);
				break;
			case 508:
				// Code 508 uses the same filtered feed as the count above, with activity groups
				// joined in.
				ret = queryActivityFeed(db, projection, selection, selectionArgs, sortOrder);
				break;

			case 600:
				ret = db.rawQuery("SELECT distinct " +
						joinColumns(projection) +
						" FROM showups order by " +
						sortOrder, null);
				break;
			case 601:

				String user_id = uri.getLastPathSegment();

				ret = db.rawQuery("SELECT distinct " +
						joinColumns(projection) +
						" FROM showups WHERE user_id = ? order by " +
						sortOrder, new String[]{ user_id });
				break;
			case 602:

				String session_id = uri.getLastPathSegment();

				ret = db.rawQuery("SELECT distinct " +
						joinColumns(projection) +
						" FROM showups WHERE session_id = ? order by " +
						sortOrder, new String[]{ session_id });
				break;
			// Search suggestions are not served; null is returned before the notification step.
			case 800:
				return null;
			case 803:
				// Single quotes are doubled before the text is bound, and a * is appended for a
				// full-text prefix match. So global_search/ab binds "ab*" against the search body
				// column.
				String search = uri.getLastPathSegment().replaceAll("'", "''");
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables(
						"global_search_table LEFT  JOIN user ON global_search_table.global_search_user_id = user.user_id"
								+ " LEFT  JOIN items ON items.id = global_search_item_id");
				queryBuilder.setDistinct(true);
				ret = queryBuilder.query(db, projection, "gloab_search_body MATCH ? ", new String[]{ search +
						"*" },
						null, null, sortOrder);

				break;
			case 1000:
				ret = new LeadDao().queryLeads(projection, sortOrder, selection, db);
				break;
			case 1001:
				ret = new LeadDao().queryLead(uri, projection, sortOrder, db);
				break;
			case 1002:
				ret = new LeadDao().queryTempLeads(uri, projection, sortOrder, db);
				break;
			case 1003:
				ret = new LeadDao().queryAllExceptUnsynced(getContext(), projection, sortOrder, db);
				break;

			case 1102:

				// Lists the items that a source item points to, joining relationships to items by
				// target id.
				String src_columns = joinColumns(projection);
				String src_id = uri.getLastPathSegment();
				String src_value = "source_item_id = ?";

				ret = db.rawQuery("Select distinct " +
						src_columns +
						" from item_relationship INNER JOIN items ON item_relationship.target_item_id = items.id where "
						+
						src_value, new String[]{ src_id });
				break;

			case 1103:

				String tgt_columns = joinColumns(projection);
				String tgt_id = uri.getLastPathSegment();
				// TYPE is optional. For item_relationship/target/5?TYPE=2, the clause gains a type
				// test and the arguments become {"5", "2"}; without it, only {"5"} is bound.
				String type = uri.getQueryParameter("TYPE");
				String tgt_ids = "target_item_id = ?";
				String[] tgt_args = new String[]{ tgt_id };

				if (StringUtils.isNotBlank(type)) {
					tgt_ids += "  and  item_relationship_type = ?";
					tgt_args = new String[]{ tgt_id, type };
				}

				ret = db.rawQuery("Select distinct " +
						tgt_columns +
						" from item_relationship INNER JOIN items ON item_relationship.source_item_id = items.id where "
						+ tgt_ids, tgt_args);
				break;

			case 1201:
				ret = db.query("item_file", projection, "item_file_id= ?", new String[]{ uri.getLastPathSegment() }, null,
						null, null);
				break;
			case 1202:
				// Files attached to one item, ordered by their display order.
				String item_id = uri.getLastPathSegment();
				ret = db.rawQuery("Select distinct " +
						joinColumns(projection) +
						" from item_file where item_file_item_id = ? order by item_file_display_order ASC ", new
						String[]{ item_id });
				break;
			case 1203:
				ret = db.query("item_file", projection, "item_file_download_id = ?", new String[]{ uri.getLastPathSegment
						() }, null, null, null);
				break;
			case 1204:
				// Selects item files that have no download id and a downloaded flag of 0.
				ret = db.query("item_file", projection, "item_file_download_id is null AND item_file_is_downloaded =0 ",
						null, null, null, null);
				break;

			case 1301:
				ret = db.query("file", projection, "file_id= ?", new String[]{ uri.getLastPathSegment() }, null, null,
						null);
				break;
			case 1302:

				String list_id = uri.getLastPathSegment();
				String file_value = "list_id = ?";

				String[] sortOrder_projection = new String[1];
				sortOrder_projection[0] = "sort";

				// The list's stored sort type decides the file order
				Cursor sortOrder_cursor =
						db.query("list", sortOrder_projection, file_value, new String[]{ list_id }, null, null,
								null);

				// When the list row is missing, files fall back to the alphabetical sort type.
				int so = ListSortOrder.ALPHABETICAL.ordinal();
				if (sortOrder_cursor != null && sortOrder_cursor.moveToFirst()) {
					so = sortOrder_cursor.getInt(0);
				}

				if (sortOrder_cursor != null) {
					sortOrder_cursor.close();
				}

				ret = db.rawQuery("Select distinct " +
						joinColumns(projection) +
						" from file where file_list_id = ? order by " + FileUris.getSortOrderClause(so), new String[]{ list_id });
				break;
			case 1303:
				ret = db.query("file", projection, "file_download_id = ?", new String[]{ uri.getLastPathSegment() }, null,
						null, null);
				break;
			case 1304:
				ret = db.query("file", projection, "file_download_id is null AND file_is_downloaded =0 ", null, null,
						null, null);
				break;

			case 1400:
				ret = new BoothDao().queryBooth(uri, projection, db);
				break;
			case 1404:
				ret = new BoothDao().queryBoothsByItem(uri, projection, db);
				break;
			case 1402:
				ret = new BoothDao().queryAllBooths(projection, sortOrder, db);
				break;
			case 1401:
				ret = new BoothDao().queryBoothsByLevel(uri, projection, sortOrder, db);
				break;
			case 1405:
				ret = new BoothDao().searchBooths(uri, projection, sortOrder, db);
				break;

			case 1500:
				// The SQL comes from PollUris with the projection inserted, and the last segment
				// is bound as its single argument.
				ret = db.rawQuery(PollUris.buildPollQuery(joinColumns(projection)), new String[]{ uri.getLastPathSegment() });
				break;
			case 1501:
				ret = db.rawQuery(PollUris.buildItemPollsQuery(joinColumns(projection)), new String[]{ uri.getLastPathSegment() });
				break;
			case 1502:

				ret = db.rawQuery(PollUris.buildGlobalPollsQuery(joinColumns(projection)), null);
				break;

			case 1601:
				ret = db.rawQuery(HashtagUris.buildHashtagQuery(joinColumns(projection)), new String[]{ uri.getLastPathSegment() });
				break;
			case 1600:
				// The search text is passed into the built SQL itself, so this query has no bound
				// arguments.
				ret = db.rawQuery(HashtagUris.buildSearchQuery(joinColumns(projection), uri.getLastPathSegment()), null);
				break;

			case 1702:
				String column = joinColumns(projection);
				String beacon_id = uri.getLastPathSegment();
				ret = db.rawQuery("SELECT distinct " +
						column + " FROM beacon_messages WHERE beacon_messages.beacon_id = ? ORDER BY " + sortOrder, new
						String[]{ beacon_id });
				break;
			case 1701:
				String beacon_message_id = uri.getLastPathSegment();
				ret = db.rawQuery("SELECT distinct " +
						joinColumns(projection) + " FROM beacon_messages WHERE beacon_messages.beacon_message_id = ? ORDER BY " + sortOrder, new
						String[]{ beacon_message_id });
				break;
			case 1703:
				ret = db.rawQuery("SELECT distinct " + joinColumns(projection) + " FROM beacon_messages", null);
				break;
			case 1700:
				// These query parameters fill the filter below. Whenever that filter applies,
				// has_seen is bound to 0.
				String beaconMessageMajorId = uri.getQueryParameter("beaconMessageMajorId");
				String beaconMessageMinorId = uri.getQueryParameter("beaconMessageMinorId");
				String beaconMessage_id = uri.getQueryParameter("beaconMessageUUId");
				String beaconMessageStartTime = uri.getQueryParameter("beaconMessageStartTime");
				String beaconMessageEndTime = uri.getQueryParameter("beaconMessageEndTime");

				// Unless the UUID, major and minor parameters are all non-blank, the selection stays
				// empty and the caller's selectionArgs are passed through unchanged.
				StringBuilder selectionBuilder = new StringBuilder();
				String majorMinorUUID[];
				if (StringUtils.isNotBlank(beaconMessage_id) && StringUtils.isNotBlank(beaconMessageMajorId) && StringUtils.isNotBlank(beaconMessageMinorId)) {
					selectionBuilder.append("beacon_messages.major_id = ?  AND beacon_messages.minor_id = ? AND "
							+ "beacon_messages.beacon_id = ? AND beacon_messages.has_seen = ? ");
					majorMinorUUID = new String[]{ beaconMessageMajorId, beaconMessageMinorId, beaconMessage_id, "0" };

					// The time filter applies only when both times are non-blank, which grows the
					// arguments from four to six.
					if (StringUtils.isNotBlank(beaconMessageStartTime) && StringUtils.isNotBlank(beaconMessageEndTime)) {
						selectionBuilder.append(" AND beacon_messages.start_time = ?  AND beacon_messages.end_time = ? ");
						majorMinorUUID = new String[]{
								beaconMessageMajorId, beaconMessageMinorId, beaconMessage_id, "0", beaconMessageStartTime,
								beaconMessageEndTime
						};
					}
				} else {
					majorMinorUUID = selectionArgs;
				}

				// An empty selection string adds no WHERE clause.
				ret = db.query(true,
						"beacon_messages", projection, selectionBuilder.toString(),
						majorMinorUUID, null, null, sortOrder, null);
				break;
			case 1800:
				ret = new BadgeDao().queryBadge(uri, projection, selection, selectionArgs, sortOrder, db);
				break;
			case 1801:
				ret = new BadgeDao().queryBadges(uri, projection, selection, selectionArgs, sortOrder, db);
				break;
			case 1951:
				ret = new MessageDao().queryMessagesByIndex(uri, projection, sortOrder, db);
				break;
			case 1952:
				// Codes 1952 and 1955 share one Dao method and differ only in the mode argument: 0
				// for message/search and 1 for message/channel.
				ret = new MessageDao().queryMessagesByMode(uri, projection, sortOrder, db, 0);
				break;
			case 1954:
				ret = new MessageDao().queryLatestMessage(uri, projection, db);
				break;
			case 1955:
				ret = new MessageDao().queryMessagesByMode(uri, projection, sortOrder, db, 1);
				break;
			case 1956:
				ret = new BlockedUserDao().queryBlockedUsers(projection, db);
				break;
			case 1902:
				ret = new RoomDao().queryRoomUsers(projection, sortOrder, db);
				break;
			case 1905:
				ret = new RoomDao().queryRoomsByType(uri, projection, sortOrder, db);
				break;
			case 1906:
				ret = new RoomDao().queryUnreadTopicChannelMessagesByRoom(uri, db, projection);
				break;
			case 1901:
				ret = new RoomDao().queryRoom(uri, projection, sortOrder, db);
				break;
			case 1903:
				ret = new RoomDao().queryRoomUsersByRoom(uri, projection, sortOrder, db);
				break;
			case 1908:
				ret = new RoomDao().queryUnreadTopicChannelMessages(db, projection);
				break;
			case 1958:
				ret = new RoomDao().querySessionChannelRoom(uri, projection, db);
				break;
			case 1959:
				ret = db.query("session_channel", projection, null, null, null, null, null, null);
				break;
			case 2002:
				ret = new PhotoFeedDao().queryPhotoFeed(projection, sortOrder, db);
				break;

			case 2500:
				// Codes 2500, 2502 and 2503 pass the caller's selection, arguments and sort order
				// straight to the table or join.
				ret = db.query("items", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case 2501:
				ret = FilterDao.queryExhibitorsByFilterGroup(db, projection, selection, selectionArgs, sortOrder);
				break;
			case 2502:
				ret = db.query("items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id",
						projection, selection, selectionArgs,
						null, null,
						sortOrder);
				break;
			case 2503:
				ret = db.query("items LEFT OUTER JOIN list ON items.list_id = list.list_id",
						projection, selection, selectionArgs, null, null,
						sortOrder);
				break;
			case 9999:
				// react_query_local is answered by ReactQueryDao with all of the caller's
				// arguments.
				ret = new ReactQueryDao().query(db, uri, projection, selection, selectionArgs, sortOrder);
				break;
			default:
				AppLog.logError("Unsupported uri: " + uri);
				throw new IllegalArgumentException("unsupported uri: " + uri);

		}

		// Cases 120, 127 and 128 already set a notification URI on their cursor; this call sets it
		// again to the request URI.
		if (ret != null) {
			ret.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return ret;
	}

	/**
	 * Changes rows for the matched code and returns the count, except code 410, which returns -1.
	 * The caller's selection and arguments are used as given in every case that updates a table
	 * directly. Cases that notify use a contract URI, never the request URI, and the rest notify
	 * nobody. An unmatched URI is logged and throws UnsupportedOperationException.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ensureInitialized();
		DatabaseHelper instance = DatabaseHelper.getInstance(getContext());
		SQLiteDatabase db = instance.getWritableDb();
		int count;
		switch (uriMatcher.match(uri)) {
			case 107:
				count = db.update("item_ratings", values, selection, selectionArgs);
				// Notifies the general ratings URI rather than the request URI.
				getContext().getContentResolver().notifyChange(ItemRatingUris.CONTENT_URI, null);
				return count;
			case 119:
				// Filter updates return without notifying observers, as do the file, beacon, room
				// and message cases below.
				return db.update("filter", values, selection, selectionArgs);
			case 129:
			case 127:
				count = db.update("notifications", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(NotificationUris.CONTENT_URI, null);
				return count;
			case 406:
				count = db.update("surveys", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(SurveyUris.CONTENT_URI, null);
				return count;
			case 408:
				return db.update("survey_reference", values, selection, selectionArgs);
			case 410:
				// The Dao is given only the URI. Values and selection are not used, and -1 is
				// returned in place of a count.
				new SurveyDao(db).updateCompletedSurveys(uri);
				getContext().getContentResolver().notifyChange(SurveyUris.CONTENT_URI, null);
				return -1;
			case 1200:
				return db.update("item_file", values, selection, selectionArgs);

			case 1300:
				return db.update("file", values, selection, selectionArgs);

			case 1704:
				return db.update("beacon_messages", values, selection, selectionArgs);

			case 1901:
				return db.update("room", values, selection, selectionArgs);

			case 1903:
				return db.update("room_user", values, selection, selectionArgs);

			case 1904:
				return db.update("room_user", values, selection, selectionArgs);

			case 1907:
				return db.update("room", values, selection, selectionArgs);

			case 1951:
				return db.update("message", values, selection, selectionArgs);

			case 1000:
			case 1001:
			case 1002:
				count = db.update("lead", values, selection, selectionArgs);
				// All three lead codes notify the lead content URI.
				getContext().getContentResolver().notifyChange(LeadUris.CONTENT_URI, null);
				return count;
			default:
				AppLog.logError("Unknown uri: " + uri);
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	/**
	 * Applies all operations inside one transaction on the writable database. Each operation calls
	 * back into insert, update, delete or query of this provider. A failing operation is logged
	 * and leaves its result slot null; the loop continues after other exceptions but stops at the
	 * first SQLiteException. The transaction is still marked successful after such a stop, so
	 * earlier operations are committed. An exception outside the loop is logged and an empty array
	 * is returned.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws
			OperationApplicationException {
		SQLiteDatabase db = DatabaseHelper.getInstance(getContext()).getWritableDb();
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				try {
					// Passing results lets an operation use back references to rows produced by
					// earlier operations.
					results[i] = operations.get(i).apply(this, results, i);
				} catch (Exception e) {
					AppLog.logException("BusinessProvider", e.getMessage(), e);
					if (e instanceof SQLiteException) {
						// Breaking leaves the remaining operations unapplied and their result
						// slots null.
						break;
					}
				}
			}
			// Also reached after a break.
			db.setTransactionSuccessful();
			return results;
		} catch (Exception e) {
			AppLog.logException("DD", e.getMessage(), e);
		} finally {
			// Ends the transaction on every path, and commits only if setTransactionSuccessful
			// ran.
			db.endTransaction();
		}
		// Only reached when an exception was caught after the transaction began.
		return new ContentProviderResult[]{ };
	}

	/**
	 * Builds the values for a survey_reference row. When itemId is blank, item_id is stored as
	 * an empty string instead of the passed value. started and complete are stored as booleans.
	 */
	public static ContentValues buildSurveyMappingValues(String mappingId, String surveyId, String itemId,
														 boolean started, boolean complete) {
		if (StringUtils.isBlank(itemId)) {
			itemId = "";
		}
		ContentValues values = new ContentValues();
		values.put("item_mapping_id", mappingId);
		values.put("survey_id", surveyId);
		values.put("item_id", itemId);
		values.put("started", started);
		values.put("complete", complete);
		return values;
	}

	/**
	 * Values for a filter_reference row linking an item to a filter. Delete code 125 later removes
	 * such rows by the filter_list_id set here.
	 */
	public static ContentValues buildItemFilterValues(String itemId, String filterId, String listId) {
		ContentValues values = new ContentValues();
		values.put("item_id", itemId);
		values.put("filter_id", filterId);
		values.put("filter_list_id", listId);
		return values;
	}

	/**
	 * Feed query used by code 508. It applies the same activity filter as codes 500 and 507, with
	 * activity groups also left-joined. A non-blank selection is ANDed after the parenthesized
	 * filter, and selectedArgs are bound as given; ORDER BY is appended only for a non-blank sort
	 * order. Being static, it can run on any open database without a provider instance.
	 */
	public static Cursor queryActivityFeed(SQLiteDatabase database, String[] projection, String selected,
										   String[] selectedArgs, String sortOrder) {
		String rawQuery = "SELECT distinct " + joinColumns(projection) +
				" FROM activity LEFT OUTER JOIN user ON activity.source_user_id = user.user_id" +
				" LEFT OUTER JOIN activity_group ON activity.activity_group_id = activity_group.activity_group_id" +
				" WHERE (user.is_complete = 0" +
				" OR " + "activity.type = " + ActivityType.PROMOTED_POST.ordinal() +
				" OR " + "activity.type = " + ActivityType.POLL.ordinal() +
				" OR " + "activity.type = " + ActivityType.UPCOMING_SESSIONS.ordinal() +
				" OR " + "activity.type = " + ActivityType.SURVEYS_TO_COMPLETE.ordinal() +
				" OR " + "activity.type = " + ActivityType.RATINGS_TO_COMPLETE.ordinal() +
				" OR " + "activity.type = " + ActivityType.SATISFACTION.ordinal() +
				" OR " + "activity.type = " + ActivityType.REACT_VIEW.ordinal() +
				" OR " + "activity.type = " + ActivityType.TARGETED_OFFER.ordinal() + ")";
		if (StringUtils.isNotBlank(selected)) {
			rawQuery += " AND " + selected;
		}
		if (StringUtils.isNotBlank(sortOrder)) {
			rawQuery += " order by " + sortOrder;
		}
		return database.rawQuery(rawQuery, selectedArgs);
	}

	/**
	 * Joins column names with commas, so {"a", "b", "c"} gives "a,b,c" and a single column gives
	 * itself. columns must not be null.
	 */
	private static String joinColumns(String[] columns) {
		StringBuilder builder = new StringBuilder();
		int count = columns.length;
		for (int i = 0; i < count; i++) {
			builder.append(columns[i]);

			if (i < (count - 1)) {
				builder.append(",");
			}
		}
		return builder.toString();
	}

	/**
	 * Lazily fills the authority and the shared matcher. The check covers either one being null,
	 * so the first call on a new instance rebuilds the static matcher even if another instance
	 * already built it.
	 */
	protected void ensureInitialized() {
		if (authority == null || uriMatcher == null) {
			authority = WelreTorApplication.getInstance().getResources()
					.getString(R.string.provider_authority);
			uriMatcher = buildUriMatcher(authority);
		}
	}

	/**
	 * Reads the stored feed flag of the activity with the same activity_id and activity_group_id
	 * as values. Returns false when no row matches or the query fails.
	 */
	private boolean queryShownOnFeed(SQLiteDatabase database, ContentValues values) {
		net.sqlcipher.Cursor cursor = null;
		try
		{
			StringBuilder query = new StringBuilder();
			query.append("SELECT activity.shown_on_default_activity_feed FROM activity WHERE activity.activity_id = ");
			// appendValueToSql writes each value as an escaped SQL literal. A missing key yields
			// NULL, and "= NULL" never matches, so the result is false.
			DatabaseUtils.appendValueToSql(query, values.get("activity_id"));
			query.append(" AND activity.activity_group_id = ");
			DatabaseUtils.appendValueToSql(query, values.get("activity_group_id"));
			cursor = database.rawQuery(query.toString(), null);
			if (cursor != null && cursor.moveToFirst()) {
				ContentValues tempValues = new ContentValues();
				// The row is copied into ContentValues so that the same parsing used for incoming
				// values makes the decision.
				DatabaseUtils.cursorRowToContentValues(cursor, tempValues);
				return isShownOnFeedValue(tempValues);
			}
		} catch (SQLException e)
		{
			AppLog.logError("Exception when getting 'showOnFeed' value: " + e.getMessage());
		} finally
		{
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	private boolean isShownOnFeedValue(ContentValues values) {
		// Null or 0 means not shown; any other integer means shown.
		final Integer showOnFeed = values.getAsInteger("shown_on_default_activity_feed");
		return showOnFeed != null && showOnFeed != 0;
	}

	// Carries over the stored feed flag when the new values do not set it
	private void setShownOnFeed(SQLiteDatabase database, ContentValues values) {
		if (isShownOnFeedValue(values)) {
			return;
		}
		// When no stored row matches, false is written, so the insert always carries an explicit
		// flag.
		boolean isShownOnFeed = queryShownOnFeed(database, values);
		values.put("shown_on_default_activity_feed", isShownOnFeed);
	}

	private static UriMatcher buildUriMatcher(String authority) {
		UriMatcher uMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uMatcher.addURI(authority, "item/agenda/days/ids/*", 150);
		uMatcher.addURI(authority, "item/agenda/days/*", 123);
		uMatcher.addURI(authority, "item/agenda/filter/*", 124);
		// Under item/agenda/ids, the exact days child is added before the * of code 132. So
		// item/agenda/ids/days gives 147, and item/agenda/ids/7 gives 132.
		uMatcher.addURI(authority, "item/agenda/ids/days", 147);
		uMatcher.addURI(authority, "item/agenda/parent_id/*", 146);
		uMatcher.addURI(authority, "item/agenda/booth/*", 151);
		uMatcher.addURI(authority, "item/agenda/*", 110);
		uMatcher.addURI(authority, "item/exhibitor/booth/*", 152);
		uMatcher.addURI(authority, "item/favorites/item_timing", 116);
		uMatcher.addURI(authority, "item/list/*", 100);
		uMatcher.addURI(authority, "item/complete/*", 115);
		uMatcher.addURI(authority, "item/listtype/*", 130);
		uMatcher.addURI(authority, "item/ids/*", 131);
		uMatcher.addURI(authority, "item/agenda/ids/*", 132);
		uMatcher.addURI(authority, "item/agenda/*", 110);
		// Adds a child under the * of item/list, so item/list/4 gives 100 and item/list/4/search/x
		// gives 103.
		uMatcher.addURI(authority, "item/list/*/search/*", 103);
		uMatcher.addURI(authority, "item/exhibitor/*", 142);

		uMatcher.addURI(authority, "exhibitor", 2500);
		uMatcher.addURI(authority, "exhibitor/filter_group", 2501);
		uMatcher.addURI(authority, "exhibitor/filter_group/filtered", 2502);
		uMatcher.addURI(authority, "exhibitor/booth", 2503);

		uMatcher.addURI(authority, "item", 101);
		uMatcher.addURI(authority, "item/filter/*", 135);
		uMatcher.addURI(authority, "item/micro_sessions/list/*", 143);
		uMatcher.addURI(authority, "item/micro_sessions/ids/*", 145);
		uMatcher.addURI(authority, "item/has_micro_sessions/*", 144);
		uMatcher.addURI(authority, "item/has_micro_sessions", 149);
		uMatcher.addURI(authority, "item/filter/*/search/*", 136);
		// Added after every named second segment of item, so item/agenda/5 and item/list/5 keep
		// their own codes while item/123 gives 101.
		uMatcher.addURI(authority, "item/*", 101);
		uMatcher.addURI(authority, "list/subject/*/search/*", 106);
		uMatcher.addURI(authority, "list/subject/*", 105);
		uMatcher.addURI(authority, "list/listtype/*", 138);
		uMatcher.addURI(authority, "list/*", 118);
		uMatcher.addURI(authority, "list", 102);
		uMatcher.addURI(authority, "user/mention", 266);
		uMatcher.addURI(authority, "user/ids/*", 261);
		uMatcher.addURI(authority, "user/search/*", 201);
		uMatcher.addURI(authority, "user/group/*", 205);
		uMatcher.addURI(authority, "user/ids/*/search/*", 211);
		uMatcher.addURI(authority, "item/ids/*/search/*", 206);
		uMatcher.addURI(authority, "user/followed_by", 208);
		// user/followed_by alone gives 208, which delete and insert use for connections; one more
		// segment gives 209.
		uMatcher.addURI(authority, "user/followed_by/*", 209);
		uMatcher.addURI(authority, "user/following/*", 210);
		uMatcher.addURI(authority, "user/*", 202);
		uMatcher.addURI(authority, "user", 200);

		uMatcher.addURI(authority, "user_sync", 264);
		uMatcher.addURI(authority, "leaderboard/group/*", 299);
		uMatcher.addURI(authority, "leaderboard", 298);

		uMatcher.addURI(authority, "activity_group/user/*", 506);
		uMatcher.addURI(authority, "activity_group/*", 503);
		uMatcher.addURI(authority, "activity_group", 502);
		uMatcher.addURI(authority, "activity/activity_group/*", 504);
		// activity/activity_group/9 gives 504 because the exact segment comes first; activity/9
		// gives 501.
		uMatcher.addURI(authority, "activity/*", 501);
		uMatcher.addURI(authority, "activity", 500);
		uMatcher.addURI(authority, "new_activity", 508);
		uMatcher.addURI(authority, "activity_feed_item_count", 507);
		uMatcher.addURI(authority, "activity_feed_with_grouping_id_item_count/*", 509);

		uMatcher.addURI(authority, "group", 203);
		uMatcher.addURI(authority, "group/not_hardcoded", 260);
		uMatcher.addURI(authority, "group/no_your_matches", 262);
		uMatcher.addURI(authority, "group/user/*", 280);
		uMatcher.addURI(authority, "user_exhibitor_mapping", 281);
		uMatcher.addURI(authority, "user_exhibitor_mapping/item/*/users", 282);
		uMatcher.addURI(authority, "user_exhibitor_mapping/item/*/user_ids", 283);
		uMatcher.addURI(authority, "group/*", 263);
		uMatcher.addURI(authority, "user_group", 204);
		uMatcher.addURI(authority, "search_suggest_query", 800);
		uMatcher.addURI(authority, "item_ratings/item/*", 113);
		uMatcher.addURI(authority, "item_ratings/*", 139);
		uMatcher.addURI(authority, "item_ratings", 107);
		uMatcher.addURI(authority, "survey_reference/survey_id/*", 409);
		uMatcher.addURI(authority, "survey_reference/mapping_id/*", 412);
		uMatcher.addURI(authority, "survey_reference", 408);
		uMatcher.addURI(authority, "surveys/global", 401);
		uMatcher.addURI(authority, "surveys/item/*/ids/*", 407);
		// surveys/item/3 still gives 404, because the item child from code 407 was added before
		// this * and is tried first.
		uMatcher.addURI(authority, "surveys/*", 406);
		uMatcher.addURI(authority, "surveys/item/*", 404);
		uMatcher.addURI(authority, "surveys", 400);
		uMatcher.addURI(authority, "survey_questions/survey/*", 403);
		uMatcher.addURI(authority, "survey_questions", 402);
		uMatcher.addURI(authority, "survey_questions/update_completed_surveys", 410);
		uMatcher.addURI(authority, "survey_questions/*", 405);
		uMatcher.addURI(authority, "survey_list_mapping", 411);
		uMatcher.addURI(authority, "survey_list_mapping/mapping_id/*", 413);
		uMatcher.addURI(authority, "event_changed", 801);
		uMatcher.addURI(authority, "lead/temp/*", 1002);
		uMatcher.addURI(authority, "lead/all_expect_unsynced", 1003);
		uMatcher.addURI(authority, "lead/*", 1001);
		uMatcher.addURI(authority, "filter/list/*", 120);
		uMatcher.addURI(authority, "filter/item/*", 140);
		uMatcher.addURI(authority, "filter/filter_group/*", 148);
		uMatcher.addURI(authority, "exhibitor_portal_mapping", 141);
		uMatcher.addURI(authority, "filter_reference/list/*", 125);
		uMatcher.addURI(authority, "filter_reference", 121);
		uMatcher.addURI(authority, "filter/filter_item_count/*", 134);
		uMatcher.addURI(authority, "filter/filter_item_count/*/search/*", 137);
		uMatcher.addURI(authority, "filter/*", 119);
		uMatcher.addURI(authority, "lead", 1000);
		uMatcher.addURI(authority, "notification/count", 128);
		// notification/count was added first, so it gives 128, not 129.
		uMatcher.addURI(authority, "notification/*", 129);
		uMatcher.addURI(authority, "notification", 127);
		uMatcher.addURI(authority, "item_relationship/source/*", 1102);
		uMatcher.addURI(authority, "item_relationship/target/*", 1103);
		uMatcher.addURI(authority, "item_relationship", 1100);
		uMatcher.addURI(authority, "item_relationship/*", 1101);
		uMatcher.addURI(authority, "showup/item/*", 602);
		uMatcher.addURI(authority, "showup/user/*", 601);
		uMatcher.addURI(authority, "showup", 600);
		uMatcher.addURI(authority, "item_file/item/*", 1202);
		uMatcher.addURI(authority, "item_file/download/*", 1203);
		uMatcher.addURI(authority, "item_file/notdownload/all", 1204);
		uMatcher.addURI(authority, "item_file/*", 1201);
		uMatcher.addURI(authority, "item_file", 1200);
		uMatcher.addURI(authority, "file/list/*", 1302);
		uMatcher.addURI(authority, "file/download/*", 1303);
		uMatcher.addURI(authority, "file/notdownload/all", 1304);
		uMatcher.addURI(authority, "file/*", 1301);

		uMatcher.addURI(authority, "file", 1300);

		uMatcher.addURI(authority, "booth/all", 1402);
		uMatcher.addURI(authority, "booth/level/*", 1401);
		uMatcher.addURI(authority, "booth/search/*", 1405);
		uMatcher.addURI(authority, "booth/item/*", 1404);
		uMatcher.addURI(authority, "booth/*", 1400);

		uMatcher.addURI(authority, "poll/item/*", 1501);
		uMatcher.addURI(authority, "poll/global", 1502);
		uMatcher.addURI(authority, "poll/*", 1500);
		uMatcher.addURI(authority, "poll", 1503);
		uMatcher.addURI(authority, "hashtag/search/*", 1600);
		// Only the bare hashtag path carries code 1601; no segment follows it.
		uMatcher.addURI(authority, "hashtag", 1601);
		uMatcher.addURI(authority, "beacon_messages/update_beacons", 1704);
		uMatcher.addURI(authority, "beacon_messages/beacon_id/*", 1702);
		uMatcher.addURI(authority, "beacon_messages/beacon_id", 1703);
		// beacon_messages/update_beacons and beacon_messages/beacon_id were added first and keep
		// codes 1704 and 1703. Any other single segment gives 1701.
		uMatcher.addURI(authority, "beacon_messages/*", 1701);
		uMatcher.addURI(authority, "beacon_messages", 1700);
		uMatcher.addURI(authority, "room", 1900);
		uMatcher.addURI(authority, "room/type/*", 1905);
		uMatcher.addURI(authority, "room_user", 1902);
		uMatcher.addURI(authority, "room/topic_channel_unread_message", 1908);
		uMatcher.addURI(authority, "room/topic_channel_unread_message/room_id/*", 1906);
		uMatcher.addURI(authority, "room/update_count/room_id/*/count/*", 1907);
		uMatcher.addURI(authority, "room/*", 1901);
		uMatcher.addURI(authority, "room_user/room_id/*", 1903);
		uMatcher.addURI(authority, "room_user/user_id/*", 1904);
		uMatcher.addURI(authority, "message", 1950);
		uMatcher.addURI(authority, "message/room_id/*/message_index/*", 1951);
		uMatcher.addURI(authority, "message/room_id/*", 1953);
		uMatcher.addURI(authority, "message/latest/room_id/*", 1954);
		uMatcher.addURI(authority, "message/search", 1952);
		uMatcher.addURI(authority, "message/channel", 1955);
		uMatcher.addURI(authority, "channel_blocked_user", 1956);
		uMatcher.addURI(authority, "channel_blocked_user/user_id/*", 1957);
		uMatcher.addURI(authority, "session_channel_room/item/*", 1958);
		uMatcher.addURI(authority, "session_channel_room", 1959);
		uMatcher.addURI(authority, "global_search/*", 803);
		uMatcher.addURI(authority, "badge", 1801);
		uMatcher.addURI(authority, "badge/*", 1800);
		uMatcher.addURI(authority, "photo_feed", 2002);
		uMatcher.addURI(authority, "photo_feed/*", 2001);
		uMatcher.addURI(authority, "collateral/exhibitor/*", 2101);
		uMatcher.addURI(authority, "collateral/*", 2100);
		// Local query path, answered through ReactQueryDao in query.
		uMatcher.addURI(authority, "react_query_local", 9999);

		return uMatcher;
	}
}
