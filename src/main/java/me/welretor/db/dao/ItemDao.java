package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.List;

/**
 * Queries over the items table (sessions, exhibitors and other list entries) for DDProvider.
 * Ids and search terms come from the uri path and are always bound as arguments.
 */
public class ItemDao {

	private static final String DAY = "date(items.start_time / 1000, 'unixepoch', 'localtime')";
	private static final String AGENDA_ORDER = "items.start_time ASC, items.name COLLATE NOCASE";
	private static final String BOOTH_JOIN = "items INNER JOIN booth ON booth.booth_item_id = items.id";
	private static final String FILTER_JOIN = "items INNER JOIN filter_reference ON items.id = filter_reference.item_id";

	/**
	 * "?,?,?" for n values.
	 */
	static String placeholders(int n) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < n; i++) {
			builder.append(i == 0 ? "?" : ",?");
		}
		return builder.toString();
	}

	/**
	 * A comma separated path segment, such as "a,b,c", as separate values.
	 */
	static String[] splitIds(String segment) {
		return TextUtils.split(segment, ",");
	}

	static String[] append(String[] values, String... more) {
		String[] all = new String[values.length + more.length];
		System.arraycopy(values, 0, all, 0, values.length);
		System.arraycopy(more, 0, all, values.length, more.length);
		return all;
	}

	static String andSelection(String where, String selection) {
		return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
	}

	static String contains(String term) {
		return "%" + term + "%";
	}

	private static String segment(Uri uri, int index) {
		List<String> segments = uri.getPathSegments();
		return segments.get(index);
	}

	private static final String ITEM_SEARCH = "(items.name LIKE ? OR items.subtitle LIKE ? OR items.description LIKE ?)";

	private static String[] searchArgs(String term) {
		String like = contains(term);
		return new String[]{ like, like, like };
	}

	/**
	 * item/list/&lt;listId&gt;
	 */
	public Cursor queryItemsByList(Uri uri, String[] projection, String selection, String sortOrder, SQLiteDatabase db) {
		return db.query(true, "items", projection, andSelection("items.list_id = ?", selection),
				new String[]{ segment(uri, 2) }, null, null, sortOrder, null);
	}

	/**
	 * item/list/&lt;listId&gt;/search/&lt;term&gt;
	 */
	public Cursor searchItemsInList(Uri uri, String[] projection, String selection, String sortOrder, SQLiteDatabase db) {
		return db.query(true, "items", projection, andSelection("items.list_id = ? AND " + ITEM_SEARCH, selection),
				append(new String[]{ segment(uri, 2) }, searchArgs(segment(uri, 4))), null, null, sortOrder, null);
	}

	/**
	 * item/&lt;id&gt;
	 */
	public Cursor queryItem(Uri uri, String[] projection, SQLiteDatabase db) {
		return db.query("items", projection, "items.id = ?", new String[]{ uri.getLastPathSegment() }, null, null, null);
	}

	/**
	 * item/agenda/days/&lt;listId&gt;: the distinct local days (yyyy-MM-dd, column day) of the
	 * list's sessions.
	 */
	public Cursor queryAgendaDays(Uri uri, SQLiteDatabase db) {
		return db.rawQuery("SELECT DISTINCT " + DAY + " AS day FROM items WHERE items.list_id = ?"
				+ " AND items.start_time IS NOT NULL ORDER BY day", new String[]{ uri.getLastPathSegment() });
	}

	/**
	 * item/agenda/filter/&lt;filterId&gt;: sessions tagged with the filter, by start time.
	 */
	public Cursor queryAgendaByFilter(Uri uri, String[] projection, SQLiteDatabase db) {
		return db.query(true, FILTER_JOIN, projection,
				"filter_reference.filter_id = ? AND items.start_time IS NOT NULL",
				new String[]{ uri.getLastPathSegment() }, null, null, AGENDA_ORDER, null);
	}

	/**
	 * item/listtype/&lt;type&gt;: every item in lists of that type.
	 */
	public Cursor queryItemsByListType(Uri uri, SQLiteDatabase db) {
		return db.rawQuery("SELECT DISTINCT items.* FROM items INNER JOIN list ON items.list_id = list.list_id"
				+ " WHERE list.list_type = ? ORDER BY items.name COLLATE NOCASE", new String[]{ uri.getLastPathSegment() });
	}

	/**
	 * item/agenda/&lt;listId&gt;: the list's sessions, by start time.
	 */
	public Cursor queryAgendaItems(Uri uri, String[] projection, SQLiteDatabase db) {
		return db.query(true, "items", projection, "items.list_id = ? AND items.start_time IS NOT NULL",
				new String[]{ uri.getLastPathSegment() }, null, null, AGENDA_ORDER, null);
	}

	/**
	 * item/favorites/item_timing: favourite items that have a start time.
	 */
	public Cursor queryFavoriteItemTimings(String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query(true, "items", projection, "items.is_favorite = 1 AND items.start_time IS NOT NULL", null,
				null, null, sortOrder, null);
	}

	/**
	 * item/complete/&lt;id&gt;: the item together with the columns of its list.
	 */
	public Cursor queryCompleteItems(Uri uri, String[] projection, SQLiteDatabase db) {
		return db.query(true, "items LEFT OUTER JOIN list ON items.list_id = list.list_id", projection,
				"items.id = ?", new String[]{ uri.getLastPathSegment() }, null, null, null, null);
	}

	/**
	 * item/ids/&lt;id,id,...&gt;
	 */
	public Cursor queryItemsByIds(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String[] ids = splitIds(uri.getLastPathSegment());
		return db.query(true, "items", projection, "items.id IN (" + placeholders(ids.length) + ")", ids, null, null,
				sortOrder, null);
	}

	/**
	 * item/ids/&lt;id,id,...&gt;/search/&lt;term&gt;
	 */
	public Cursor searchItemsByIds(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String[] ids = splitIds(segment(uri, 2));
		return db.query(true, "items", projection, "items.id IN (" + placeholders(ids.length) + ") AND " + ITEM_SEARCH,
				append(ids, searchArgs(segment(uri, 4))), null, null, sortOrder, null);
	}

	/**
	 * item/agenda/ids/&lt;id,id,...&gt;: those of the items that are sessions.
	 */
	public Cursor queryAgendaItemsByIds(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String[] ids = splitIds(uri.getLastPathSegment());
		return db.query(true, "items", projection,
				"items.id IN (" + placeholders(ids.length) + ") AND items.start_time IS NOT NULL", ids, null, null,
				TextUtils.isEmpty(sortOrder) ? AGENDA_ORDER : sortOrder, null);
	}

	/**
	 * item/filter/&lt;filterId&gt;
	 */
	public Cursor queryItemsByFilter(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query(true, FILTER_JOIN, projection, "filter_reference.filter_id = ?",
				new String[]{ uri.getLastPathSegment() }, null, null, sortOrder, null);
	}

	/**
	 * item/filter/&lt;filterId&gt;/search/&lt;term&gt;
	 */
	public Cursor searchItemsByFilter(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query(true, FILTER_JOIN, projection, "filter_reference.filter_id = ? AND " + ITEM_SEARCH,
				append(new String[]{ segment(uri, 2) }, searchArgs(segment(uri, 4))), null, null, sortOrder, null);
	}

	/**
	 * item/exhibitor/&lt;id&gt;: the exhibitor item with its booth columns.
	 */
	public Cursor queryExhibitorItems(Uri uri, String[] projection, SQLiteDatabase db) {
		return db.query(true, "items LEFT OUTER JOIN booth ON booth.booth_item_id = items.id", projection,
				"items.id = ?", new String[]{ uri.getLastPathSegment() }, null, null, null, null);
	}

	/**
	 * item/micro_sessions/list/&lt;listId&gt;: the list's sessions that belong to a parent session.
	 */
	public Cursor queryMicroSessionsByList(Uri uri, String[] projection, SQLiteDatabase db) {
		return db.query(true, "items", projection,
				"items.list_id = ? AND items.parent_id IS NOT NULL AND items.parent_id <> ''",
				new String[]{ uri.getLastPathSegment() }, null, null, AGENDA_ORDER, null);
	}

	/**
	 * item/has_micro_sessions/&lt;itemId&gt;: one row, micro_session_count, the number of items
	 * whose parent is that item.
	 */
	public Cursor queryHasMicroSessions(Uri uri, SQLiteDatabase db) {
		return db.rawQuery("SELECT count(*) AS micro_session_count FROM items WHERE items.parent_id = ?",
				new String[]{ uri.getLastPathSegment() });
	}

	/**
	 * item/micro_sessions/ids/&lt;id,id,...&gt;: the sessions whose parent is one of the ids.
	 */
	public Cursor queryMicroSessionsByIds(Uri uri, String[] projection, SQLiteDatabase db) {
		String[] ids = splitIds(uri.getLastPathSegment());
		return db.query(true, "items", projection, "items.parent_id IN (" + placeholders(ids.length) + ")", ids, null,
				null, AGENDA_ORDER, null);
	}

	/**
	 * item/agenda/parent_id/&lt;itemId&gt;: the sessions under that parent.
	 */
	public Cursor queryAgendaByParentId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query(true, "items", projection, "items.parent_id = ? AND items.start_time IS NOT NULL",
				new String[]{ uri.getLastPathSegment() }, null, null,
				TextUtils.isEmpty(sortOrder) ? AGENDA_ORDER : sortOrder, null);
	}

	/**
	 * item/agenda/ids/days: one row per local day with sessions, columns day and ids (the day's
	 * item ids, comma separated).
	 */
	public Cursor queryAgendaIdsByDays(Uri uri, SQLiteDatabase db) {
		return db.rawQuery("SELECT " + DAY + " AS day, group_concat(items.id) AS ids FROM items"
				+ " WHERE items.start_time IS NOT NULL GROUP BY day ORDER BY day", null);
	}

	/**
	 * item/has_micro_sessions: the distinct parent_id values, one per item that has micro sessions.
	 */
	public Cursor queryItemsWithMicroSessions(SQLiteDatabase db) {
		return db.rawQuery("SELECT DISTINCT items.parent_id FROM items"
				+ " WHERE items.parent_id IS NOT NULL AND items.parent_id <> ''", null);
	}

	/**
	 * item/agenda/days/ids/&lt;id,id,...&gt;: the distinct local days of those sessions.
	 */
	public Cursor queryAgendaDaysByIds(Uri uri, SQLiteDatabase db) {
		String[] ids = splitIds(uri.getLastPathSegment());
		return db.rawQuery("SELECT DISTINCT " + DAY + " AS day FROM items WHERE items.id IN ("
				+ placeholders(ids.length) + ") AND items.start_time IS NOT NULL ORDER BY day", ids);
	}

	/**
	 * item/agenda/booth/&lt;boothId&gt;: the sessions held at that booth.
	 */
	public Cursor queryAgendaByBooth(Uri uri, String[] projection, SQLiteDatabase db) {
		return db.query(true, BOOTH_JOIN, projection, "booth.booth_id = ? AND items.start_time IS NOT NULL",
				new String[]{ uri.getLastPathSegment() }, null, null, AGENDA_ORDER, null);
	}

	/**
	 * item/exhibitor/booth/&lt;boothId&gt;: the exhibitors at that booth.
	 */
	public Cursor queryExhibitorsByBooth(Uri uri, String[] projection, String selection, String sortOrder,
										 SQLiteDatabase db) {
		return db.query(true, BOOTH_JOIN, projection, andSelection("booth.booth_id = ? AND items.start_time IS NULL",
				selection), new String[]{ uri.getLastPathSegment() }, null, null, sortOrder, null);
	}
}
