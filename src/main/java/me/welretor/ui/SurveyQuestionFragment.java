/*
 * Shows one free-text survey question. The toolbar submit item is enabled only while the answer
 * has non-blank text, and the answer is sent through the API. Question and ids arrive in the
 * arguments set by the two factories; question, responseSetId and surveyListener come from the
 * base class. The typed answer survives recreation through saved state, and the first edit per
 * instance is logged. A successful submission marks the survey completed and notifies the
 * listener.
 */
package me.welretor.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.welretor.AppPreferences;
import me.welretor.ahpannualinternational1.R;
import me.welretor.analytics.Analytics;
import me.welretor.api.ApiService;
import me.welretor.api.callbacks.LoadingApiCallback;
import me.welretor.api.impl.response.ApiResponse;
import me.welretor.api.model.v2.survey.SurveyResponseResult;
import me.welretor.api.services.ApiError;
import me.welretor.model.SurveyQuestion;

import org.apache.commons.lang3.StringUtils;

public class SurveyQuestionFragment extends BaseSurveyQuestionFragment {
    private EditText responseField;
    private MenuItem submitItem;
    private boolean edited = false;

    /**
     * No item_id is stored, so on success the completion mark gets a null item id from getString.
     */
    public static Fragment newInstance(SurveyQuestion question, String activityId) {
        SurveyQuestionFragment fragment = new SurveyQuestionFragment();

        Bundle args = new Bundle();
        args.putSerializable("survey_question", question);
        args.putString("activity_id", activityId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like newInstance, but also stores item_id, which the success callback passes when marking
     * the survey completed.
     */
    public static Fragment newInstanceWithItem(SurveyQuestion question, String itemId, String activityId) {
        SurveyQuestionFragment fragment = new SurveyQuestionFragment();

        Bundle args = new Bundle();
        args.putSerializable("survey_question", question);
        args.putString("item_id", itemId);
        args.putString("activity_id", activityId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu runs and the submit item exists.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        View v = inflater.inflate(R.layout.free_response_survey_question, null);

        TextView nameView = v.findViewById(R.id.survey_question_name);
        nameView.setText(question.getName());

        TextView descriptionView = v.findViewById(R.id.survey_question_description);
        // A blank description hides the view entirely rather than leaving an empty gap.
        if (!StringUtils.isBlank(question.getDescription())) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(question.getDescription());
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        responseField = v.findViewById(R.id.survey_question_response);

        responseField.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The flag lives only in this instance and is not saved. A recreated fragment logs
                // again, and the restored text set in onCreateView also fires this watcher.
                if (!edited) {
                    trackResponseFieldEdit();
                    edited = true;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Each change re-evaluates the submit item; while the menu does not exist yet,
                // submitItem is null and nothing happens.
                updateSubmitButton();
            }
        });

        if (savedInstanceState != null && savedInstanceState.containsKey("savedAnswer")) {
            responseField.setText(savedInstanceState.getString("savedAnswer"));
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current text, which onCreateView puts back after recreation.
        outState.putString("savedAnswer", responseField.getText().toString());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.survey_question_menu, menu);
        submitItem = menu.findItem(R.id.menu_submit_response);
        // The menu can be created after text was restored, so the item's state is set here as
        // well.
        updateSubmitButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_submit_response) {
            submitResponse(responseField.getText().toString());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateSubmitButton() {
        // Whitespace-only text counts as empty: "  " trims to length 0, so submit is disabled.
        if (responseField == null || responseField.getText() == null ||
                responseField.getText().toString().trim().length() <= 0) {
            if (submitItem != null)
                submitItem.setEnabled(false);
        } else {
            if (submitItem != null)
                submitItem.setEnabled(true);
        }
    }

    private void submitResponse(String responseText) {
        final String activityId = getArguments().getString("activity_id");
        // The response set id is only sent when one is present
        if (StringUtils.isNotBlank(responseSetId)) {
            // Both calls share the same callback type and loading message; they differ only in
            // whether the response set id is passed.
            ApiService.submitSurveyResponseInSet(question.getSurveyId(), question.getId(), responseText, responseSetId, activityId, new SubmitResponseCallback(getActivity(), R.string.submitting_response_));
        } else {
            ApiService.submitSurveyResponse(question.getSurveyId(), question.getId(), responseText, activityId, new SubmitResponseCallback(getActivity(), R.string.submitting_response_));
        }

        // The base class is told the question was submitted right after the API call is made,
        // whatever the later outcome.
        onQuestionSubmitted(null);
    }

    private void trackResponseFieldEdit() {
       Analytics.event()
                .type("action")
                .identifier("enterSurveyResponseTextField")
                .addMetadata("SurveyId", question.getSurveyId())
                .addMetadata("SurveyQuestionId", question.getId())
                .addMetadata("View", getScreenName())
                .track();
    }

    @Override
    public String getScreenName() {
        // Also used as the View metadata of the edit event.
        return "surveyQuestion";
    }

    /**
     * On success, marks the survey completed using the survey id from the reply and the item id
     * from the arguments, then notifies the base class's listener.
     */
    private class SubmitResponseCallback extends LoadingApiCallback<SurveyResponseResult> {
        public SubmitResponseCallback(Context context, int message) {
            super(context, message);
        }

        @Override
        public void onSuccess(ApiResponse<SurveyResponseResult> response) {
            SurveyResponseResult survey = response.getData();

            AppPreferences.markSurveyCompleted(survey.getSurveyId(), SurveyQuestionFragment.this.getArguments().getString("item_id"));
            surveyListener.onSurveyResponseSubmitted();
        }

        /**
         * Failures are ignored; the question was already reported as submitted.
         */
        @Override
        public void onFailure(ApiError error) {
        }
    }
}
