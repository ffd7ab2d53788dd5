/*
 * Pairs fixed column lists with index constants for reading query results by position. Each index
 * must match its column's position in the PROJECTION of the same nested class. A change to a
 * PROJECTION therefore needs its indexes updated with it.
 */
package me.welretor.ui.itemlists;

/**
 * Column sets passed to DDProvider queries. Each index constant is a column's position in its
 * PROJECTION, so readers of the cursor can use them with getString/getLong.
 */
public class AttendeeColumns {

	/**
	 * Users, for Attendee.fromCursor.
	 */
	public static class Query {
		public static final String[] PROJECTION = {
				"user.user_id", "first_name", "last_name", "email", "company", "title", "image_url", "bio", "phone",
				"allow_private_messages"
		};
		/**
		 * The indexes run from 0 to 9 in PROJECTION order; only user_id is table-qualified.
		 */
		public static final int USER_ID = 0;
		public static final int FIRST_NAME = 1;
		public static final int LAST_NAME = 2;
		public static final int EMAIL = 3;
		public static final int COMPANY = 4;
		public static final int TITLE = 5;
		public static final int IMAGE_URL = 6;
		public static final int BIO = 7;
		public static final int PHONE = 8;
		public static final int ALLOW_PRIVATE_MESSAGES = 9;
	}

	/**
	 * Users offered as @mention suggestions.
	 */
	public static class Mention {
		/**
		 * The full name is built in SQL. Null parts count as empty, the two are joined with a
		 * space, and the result is trimmed. For first name "Ana" and a null last name, this gives
		 * "Ana " before trim and "Ana" after.
		 */
		public static final String[] PROJECTION = {
				"user._id", "user.user_id", "first_name", "last_name",
				"trim(coalesce(first_name, '') || ' ' || coalesce(last_name, '')) AS full_name", "title", "image_url"
		};
		/**
		 * The indexes skip 0, 2 and 3: _id, first_name and last_name are selected, but no constant
		 * reads them.
		 */
		public static final int USER_ID = 1;
		public static final int FULL_NAME = 4;
		public static final int TITLE = 5;
		public static final int IMAGE_URL = 6;
	}

	/**
	 * Hashtags offered as #suggestions.
	 */
	public static class HashTag {
		/**
		 * Index 0 is _id; only the name at index 1 has a constant.
		 */
		public static final String[] PROJECTION = { "_id", "name" };
		public static final int NAME = 1;
	}

	/**
	 * List files, for ListFile(Cursor).
	 */
	public static class FileQuery {
		public static final String[] PROJECTION = {
				"file_id", "file_list_id", "file_name", "file_url", "file_display_order", "file_is_downloaded",
				"file_download_id"
		};
		/**
		 * The constants follow PROJECTION order from 0 to 6; LIST_ID reads the file_list_id
		 * column.
		 */
		public static final int FILE_ID = 0;
		public static final int LIST_ID = 1;
		public static final int NAME = 2;
		public static final int URL = 3;
		public static final int DISPLAY_ORDER = 4;
		public static final int IS_DOWNLOADED = 5;
		public static final int DOWNLOAD_ID = 6;
	}

	/**
	 * Item files, for ItemFile(Cursor).
	 */
	public static class ItemFileQuery {
		public static final String[] PROJECTION = {
				"item_file_id", "item_file_item_id", "item_file_name", "item_file_url", "item_file_display_order",
				"item_file_is_downloaded", "item_file_download_id"
		};
		/**
		 * The constants follow PROJECTION order from 0 to 6; ITEM_ID reads the item_file_item_id
		 * column.
		 */
		public static final int ITEM_FILE_ID = 0;
		public static final int ITEM_ID = 1;
		public static final int NAME = 2;
		public static final int URL = 3;
		public static final int DISPLAY_ORDER = 4;
		public static final int IS_DOWNLOADED = 5;
		public static final int DOWNLOAD_ID = 6;
	}
}
