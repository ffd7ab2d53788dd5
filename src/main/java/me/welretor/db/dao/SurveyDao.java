package me.welretor.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Queries over the surveys and survey_reference tables for DDProvider.
 */
public class SurveyDao {

	private static final String BY_ITEM = "surveys INNER JOIN survey_reference ON surveys.survey_id = survey_reference.survey_id";

	private final SQLiteDatabase db;

	public SurveyDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * surveys
	 */
	public Cursor querySurveys(String[] projection, String sortOrder) {
		return db.query("surveys", projection, null, null, null, null, sortOrder);
	}

	/**
	 * surveys/&lt;surveyId&gt;
	 */
	public Cursor querySurvey(Uri uri, String[] projection) {
		return db.query("surveys", projection, "surveys.survey_id = ?", new String[]{ uri.getLastPathSegment() }, null,
				null, null);
	}

	/**
	 * surveys/item/&lt;itemId&gt;/ids/&lt;id,id,...&gt;: those of the surveys that belong to the item.
	 */
	public Cursor querySurveysByItemAndIds(Uri uri, String[] projection, String sortOrder) {
		String[] ids = ItemDao.splitIds(uri.getPathSegments().get(4));
		return db.query(true, BY_ITEM, projection,
				"survey_reference.item_id = ? AND surveys.survey_id IN (" + ItemDao.placeholders(ids.length) + ")",
				ItemDao.append(new String[]{ uri.getPathSegments().get(2) }, ids), null, null, sortOrder, null);
	}

	/**
	 * survey_reference: every survey to item mapping.
	 */
	public Cursor querySurveyReferences(String[] projection) {
		return db.query("survey_reference", projection, null, null, null, null, null);
	}

	/**
	 * surveys/item/&lt;itemId&gt;: the item's surveys.
	 */
	public Cursor querySurveysByItem(Uri uri, String[] projection, String sortOrder) {
		return db.query(true, BY_ITEM, projection, "survey_reference.item_id = ?",
				new String[]{ uri.getLastPathSegment() }, null, null, sortOrder, null);
	}

	/**
	 * Marks completed every survey that has a completed survey_reference row.
	 */
	public void updateCompletedSurveys(Uri uri) {
		ContentValues values = new ContentValues();
		values.put("survey_completed", 1);
		db.update("surveys", values, "survey_id IN (SELECT survey_id FROM survey_reference WHERE complete = 1)", null);
	}
}
