/*
 * Opens a meeting request passed as a Serializable extra and shows either its details or, for a
 * canceled request, an error screen. One key carries the request both from createIntent to the
 * activity and from newInstance into the fragment's arguments. The details fragment builds one
 * text from the invitee, the exhibitor name when set, the formatted time range and the message.
 * Its cancel button hands the request to RequestScheduler.cancel and closes the activity.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ahpannualinternational1.R;
import me.welretor.model.MeetingRequest;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.requestmeeting.RequestErrorFragment;
import me.welretor.ui.requestmeeting.RequestScheduler;

/**
 * Shows a meeting request: with whom, when and the message, and lets the requester cancel it. A
 * canceled request shows the canceled-meeting error (type 4) instead.
 */
public class MeetingDetailsFragmentActivity extends TabFragmentActivity {
	private static final String EXTRA_REQUEST = "meeting_request";

	public static Intent createIntent(Context context, MeetingRequest request) {
		Intent intent = new Intent(context, MeetingDetailsFragmentActivity.class);
		intent.putExtra(EXTRA_REQUEST, request);
		return intent;
	}

	@Override
	protected Fragment createFragment() {
		// The extra is read without a null check, so the activity must be started through
		// createIntent with a non-null request.
		MeetingRequest request = (MeetingRequest) getIntent().getSerializableExtra(EXTRA_REQUEST);
		// A canceled request never reaches MeetingDetailsFragment; the error fragment gets the
		// canceled title and message, the request and type 4 instead.
		if (request.isCanceled()) {
			return RequestErrorFragment.newInstance(getString(R.string.meeting_canceled_title),
					getString(R.string.meeting_canceled_message), request, 4);
		}
		return MeetingDetailsFragment.newInstance(request);
	}

	public static class MeetingDetailsFragment extends BaseFragment {
		private MeetingRequest request;

		static MeetingDetailsFragment newInstance(MeetingRequest request) {
			Bundle args = new Bundle();
			args.putSerializable(EXTRA_REQUEST, request);
			MeetingDetailsFragment fragment = new MeetingDetailsFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			initFragment();
			request = (MeetingRequest) getArguments().getSerializable(EXTRA_REQUEST);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_meeting_details, container, false);
			// With an exhibitor name the line reads "<invitee>, <exhibitor>", and without one it
			// is just the invitee's name. The invitee must be non-null here.
			String with = request.getExhibitorName() == null ? request.getInvitee().getName()
					: request.getInvitee().getName() + ", " + request.getExhibitorName();
			// The time slot must be set: its start and end are formatted as one range showing
			// weekday, date and time.
			String when = DateUtils.formatDateRange(inflater.getContext(), request.getTimeSlot().getStart(),
					request.getTimeSlot().getEnd(),
					DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
			((TextView) view.findViewById(R.id.meeting_details_text))
					.setText(getString(R.string.meeting_details_text, with, when,
							request.getMessage() == null ? "" : request.getMessage()));
			view.findViewById(R.id.meeting_details_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity finishes right after handing the request to RequestScheduler,
					// so this screen shows no outcome of the cancel.
					RequestScheduler.cancel(request);
					getActivity().finish();
				}
			});
			return view;
		}

		@Override
		public void onStart() {
			super.onStart();
			// The title is set on each start, so it is shown again after returning to this screen.
			setScreenTitle(R.string.meeting_details_title);
		}

		@Override
		public String getScreenName() {
			return "meetingDetails";
		}
	}
}
