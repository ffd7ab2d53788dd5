package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * Uris and MIME types of DDProvider's survey_questions rows.
 */
public class SurveyQuestionUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("survey_questions").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.survey_question";
}
