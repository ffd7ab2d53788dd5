package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Queries over the filter and filter_reference tables for DDProvider.
 */
public class FilterDao {

	private static final String FILTER_ORDER = "filter.filter_display_order ASC, filter.filter_name COLLATE NOCASE";

	/**
	 * filter/list/&lt;listId&gt;: the list's filters.
	 */
	public Cursor queryFiltersByList(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query("filter", projection, "filter.list_id = ?", new String[]{ uri.getLastPathSegment() }, null,
				null, sortOrder);
	}

	/**
	 * filter/filter_item_count/&lt;listId&gt;: the list's filters, each with item_count, the number
	 * of items tagged with it.
	 */
	public Cursor queryFilterItemCounts(Uri uri, String[] projection, SQLiteDatabase db, String sortOrder) {
		String counts = "(SELECT filter_reference.filter_id AS counted_filter_id,"
				+ " count(DISTINCT filter_reference.item_id) AS item_count FROM filter_reference"
				+ " GROUP BY filter_reference.filter_id)";
		return db.query("filter LEFT OUTER JOIN " + counts + " ON counted_filter_id = filter.filter_id", projection,
				"filter.list_id = ?", new String[]{ uri.getLastPathSegment() }, null, null,
				sortOrder == null ? FILTER_ORDER : sortOrder);
	}

	/**
	 * filter/filter_item_count/&lt;listId&gt;/search/&lt;term&gt;: as queryFilterItemCounts, counting
	 * only the items whose name contains the term.
	 */
	public Cursor searchFilterItemCounts(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String counts = "(SELECT filter_reference.filter_id AS counted_filter_id,"
				+ " count(DISTINCT items.id) AS item_count FROM filter_reference"
				+ " INNER JOIN items ON items.id = filter_reference.item_id WHERE items.name LIKE ?"
				+ " GROUP BY filter_reference.filter_id)";
		// The subquery's placeholder comes first in the statement, so its argument does too.
		return db.query("filter LEFT OUTER JOIN " + counts + " ON counted_filter_id = filter.filter_id", projection,
				"filter.list_id = ?", new String[]{ ItemDao.contains(uri.getPathSegments().get(4)),
						uri.getPathSegments().get(2) }, null, null, sortOrder == null ? FILTER_ORDER : sortOrder);
	}

	/**
	 * filter/item/&lt;itemId&gt;: the filters the item is tagged with.
	 */
	public Cursor queryFiltersByItem(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query(true, "filter INNER JOIN filter_reference ON filter.filter_id = filter_reference.filter_id",
				projection, "filter_reference.item_id = ?", new String[]{ uri.getLastPathSegment() }, null, null,
				sortOrder, null);
	}

	/**
	 * filter/filter_group/&lt;group&gt;: the filters of that group.
	 */
	public Cursor queryFiltersByGroup(Uri uri, String[] projection, SQLiteDatabase db) {
		return db.query("filter", projection, "filter.filter_group = ?", new String[]{ uri.getLastPathSegment() },
				null, null, FILTER_ORDER);
	}

	/**
	 * exhibitor/filter_group: items joined with the filters they are tagged with, narrowed by the
	 * caller's selection (for example on filter.filter_group).
	 */
	public static Cursor queryExhibitorsByFilterGroup(SQLiteDatabase db, String[] projection, String selection,
													  String[] selectionArgs, String sortOrder) {
		return db.query(true, "items INNER JOIN filter_reference ON items.id = filter_reference.item_id"
						+ " INNER JOIN filter ON filter.filter_id = filter_reference.filter_id", projection, selection,
				selectionArgs, null, null, sortOrder, null);
	}
}
