package me.welretor.model;

import java.io.Serializable;

/**
 * One question of a survey, passed to its fragment as a Serializable argument.
 */
public class SurveyQuestion implements Serializable {
	private final String id;
	private final String surveyId;
	private final String name;
	private final String description;

	public SurveyQuestion(String id, String surveyId, String name, String description) {
		this.id = id;
		this.surveyId = surveyId;
		this.name = name;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
