package me.welretor.api.model.v2.survey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The API's answer to a submitted survey response: the survey the response was stored for.
 */
public class SurveyResponseResult {
	private final String surveyId;

	public SurveyResponseResult(JSONObject json) throws JSONException {
		surveyId = json.getString("survey_id");
	}

	public String getSurveyId() {
		return surveyId;
	}
}
