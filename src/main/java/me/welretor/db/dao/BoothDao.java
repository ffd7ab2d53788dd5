package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Queries over the booth table (floor plan booths and the items at them) for DDProvider.
 */
public class BoothDao {

	/**
	 * booth/&lt;boothId&gt;
	 */
	public Cursor queryBooth(Uri uri, String[] projection, SQLiteDatabase db) {
		return db.query("booth", projection, "booth.booth_id = ?", new String[]{ uri.getLastPathSegment() }, null, null,
				null);
	}

	/**
	 * booth/item/&lt;itemId&gt;: the booths of that item.
	 */
	public Cursor queryBoothsByItem(Uri uri, String[] projection, SQLiteDatabase db) {
		return db.query("booth", projection, "booth.booth_item_id = ?", new String[]{ uri.getLastPathSegment() }, null,
				null, "booth.booth_name COLLATE NOCASE");
	}

	/**
	 * booth/all
	 */
	public Cursor queryAllBooths(String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query("booth", projection, null, null, null, null, sortOrder);
	}

	/**
	 * booth/level/&lt;level&gt;: the booths on that floor level.
	 */
	public Cursor queryBoothsByLevel(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query("booth", projection, "booth.booth_level = ?", new String[]{ uri.getLastPathSegment() }, null,
				null, sortOrder);
	}

	/**
	 * booth/search/&lt;term&gt;: booths whose name, or whose item's name, contains the term.
	 */
	public Cursor searchBooths(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String like = ItemDao.contains(uri.getLastPathSegment());
		return db.query(true, "booth LEFT OUTER JOIN items ON items.id = booth.booth_item_id", projection,
				"booth.booth_name LIKE ? OR items.name LIKE ?", new String[]{ like, like }, null, null, sortOrder, null);
	}
}
