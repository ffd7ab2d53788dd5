/*
 * The question list comes from the intent. index points at the question on screen and
 * acceptedResponses counts accepted responses. Both are stored in the saved state together with
 * responseSetId, so a re-created activity resumes where it was. Of the SurveyListener methods,
 * onQuestionSubmitted only moves to the next question and onSurveyResponseSubmitted only counts.
 * Finishing therefore waits until as many acceptances as questions have been counted, however the
 * submissions interleave.
 */
package me.welretor.ui.survey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.welretor.ahpannualinternational1.R;
import me.welretor.model.SurveyQuestion;
import me.welretor.ui.BaseSurveyQuestionFragment;
import me.welretor.ui.SurveyQuestionFragment;

/**
 * Shows a survey's questions one after another. A survey of several questions sends its answers
 * in one response set. The activity finishes with RESULT_OK once the server has accepted a
 * response for every question.
 */
public class SurveyActivity extends AppCompatActivity implements BaseSurveyQuestionFragment.SurveyListener {
	private static final String EXTRA_QUESTIONS = "questions";
	private static final String EXTRA_ITEM_ID = "item_id";
	private static final String EXTRA_ACTIVITY_ID = "activity_id";
	private static final String STATE_INDEX = "index";
	private static final String STATE_ACCEPTED = "accepted";
	private static final String STATE_RESPONSE_SET = "response_set_id";

	private List<SurveyQuestion> questions;
	private int index;
	private int acceptedResponses;
	/**
	 * Stays null for a single-question survey, so getResponseSetId then returns null.
	 */
	private String responseSetId;

	/**
	 * itemId may be null for a survey not tied to an item.
	 */
	public static Intent createIntent(Context context, ArrayList<SurveyQuestion> questions, String itemId, String activityId) {
		Intent intent = new Intent(context, SurveyActivity.class);
		intent.putExtra(EXTRA_QUESTIONS, questions);
		intent.putExtra(EXTRA_ITEM_ID, itemId);
		intent.putExtra(EXTRA_ACTIVITY_ID, activityId);
		return intent;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		// The intent must carry the question list, because the size check below reads it.
		questions = (List<SurveyQuestion>) getIntent().getSerializableExtra(EXTRA_QUESTIONS);
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt(STATE_INDEX);
			acceptedResponses = savedInstanceState.getInt(STATE_ACCEPTED);
			responseSetId = savedInstanceState.getString(STATE_RESPONSE_SET);
		} else if (questions.size() > 1) {
			// A new id is made only when a multi-question survey is first created: three questions
			// get one UUID shared by all their answers, and one question gets none.
			responseSetId = UUID.randomUUID().toString();
		}
		// The listener's state is ready before a restored question fragment attaches.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		// On re-creation the fragment manager restores the question fragment, so only a first
		// start shows the question at index 0.
		if (savedInstanceState == null) {
			showQuestion();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_INDEX, index);
		outState.putInt(STATE_ACCEPTED, acceptedResponses);
		outState.putString(STATE_RESPONSE_SET, responseSetId);
	}

	private void showQuestion() {
		SurveyQuestion question = questions.get(index);
		String itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
		String activityId = getIntent().getStringExtra(EXTRA_ACTIVITY_ID);
		setTitle(question.getName());
		// replace removes the previous question's fragment from the container before the new one
		// shows.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.root_container, itemId != null
						? SurveyQuestionFragment.newInstanceWithItem(question, itemId, activityId)
						: SurveyQuestionFragment.newInstance(question, activityId))
				.commit();
	}

	@Override
	public String getResponseSetId() {
		return responseSetId;
	}

	@Override
	public void onQuestionSubmitted(SurveyQuestion question, List answers) {
		// Advances only up to the last index: with 3 questions, submissions at 0 and 1 move on,
		// and at 2 nothing happens here, which leaves finishing to the acceptance count.
		if (index < questions.size() - 1) {
			index++;
			showQuestion();
		}
	}

	@Override
	public void onSurveyResponseSubmitted() {
		acceptedResponses++;
		// With 3 questions, the third acceptance reaches the count and finishes with RESULT_OK.
		if (acceptedResponses >= questions.size()) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
