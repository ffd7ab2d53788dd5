package me.welretor.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;

import me.welretor.model.SurveyQuestion;

/**
 * A survey question screen. The question comes from the "survey_question" argument; the host
 * activity is the SurveyListener and gives the response set the answers belong to.
 */
public abstract class BaseSurveyQuestionFragment extends Fragment {

	public interface SurveyListener {
		/** The response set of the survey being answered, or null when answers stand alone. */
		String getResponseSetId();

		/** The question was answered; answers may be null. The host moves on to the next one. */
		void onQuestionSubmitted(SurveyQuestion question, List answers);

		/** The server accepted a response. */
		void onSurveyResponseSubmitted();
	}

	protected SurveyQuestion question;
	protected String responseSetId;
	protected SurveyListener surveyListener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		surveyListener = (SurveyListener) context;
		responseSetId = surveyListener.getResponseSetId();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		question = (SurveyQuestion) getArguments().getSerializable("survey_question");
	}

	protected void onQuestionSubmitted(List answers) {
		surveyListener.onQuestionSubmitted(question, answers);
	}

	public abstract String getScreenName();
}
