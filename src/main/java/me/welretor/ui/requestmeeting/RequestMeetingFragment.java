/*
 * Builds the first step of a meeting request from fragment arguments. One newInstance takes a
 * single attendee; the other takes an exhibitor's booth, whose staff appear in a spinner.
 * onCreateView chooses between the two layouts by whether the user argument is present, and
 * chooseTime repeats that test to pick the invitee. chooseTime then assembles a MeetingRequest
 * with the scheduler's current attendee, logs an analytics event and shows RequestTimeFragment.
 * The scheduler and view tracking come from RequestMeetingActivity, so this fragment only works
 * inside that activity.
 */
package me.welretor.ui.requestmeeting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.ahpannualinternational1.R;
import me.welretor.analytics.Analytics;
import me.welretor.model.Attendee;
import me.welretor.model.MeetingRequest;
import me.welretor.ui.BaseFragment;

/**
 * First screen of the meeting request flow: whom the meeting is with (the attendee, or a staff
 * member of the exhibitor picked from the booth staff) and an optional message. "Choose a time"
 * moves on to RequestTimeFragment.
 */
public class RequestMeetingFragment extends BaseFragment {
    /**
     * Set only by the attendee newInstance. Its absence marks the exhibitor flow in both
     * onCreateView and chooseTime.
     */
    private static final String ARG_USER = "user";
    private static final String ARG_TARGETED_OFFER_ID = "targeted_offer_id";
    private static final String ARG_EXHIBITOR_ITEM_ID = "exhibitor_item_id";
    private static final String ARG_BOOTH_IDENTIFIER = "booth_identifier";
    private static final String ARG_BOOTH_STAFF = "booth_staff";
    private static final String ARG_EXHIBITOR_NAME = "exhibitor_name";
    private static final String ARG_CALLING_SOURCE = "calling_source";

    private Spinner staffSpinner;
    private EditText messageField;

    public static RequestMeetingFragment newInstance(String targetedOfferId, String exhibitorItemId, String boothIdentifier,
            List<Attendee> boothStaffList, String exhibitorName, RequestMeetingActivity.CallingSource source) {
        Bundle args = new Bundle();
        args.putString(ARG_TARGETED_OFFER_ID, targetedOfferId);
        args.putString(ARG_EXHIBITOR_ITEM_ID, exhibitorItemId);
        args.putString(ARG_BOOTH_IDENTIFIER, boothIdentifier);
        // Copied into an ArrayList because putSerializable needs a Serializable value, which a
        // List of any kind does not promise.
        args.putSerializable(ARG_BOOTH_STAFF, new ArrayList<>(boothStaffList));
        args.putString(ARG_EXHIBITOR_NAME, exhibitorName);
        // Kept only to be reported as the Source property of the analytics event in chooseTime.
        args.putSerializable(ARG_CALLING_SOURCE, source);
        RequestMeetingFragment fragment = new RequestMeetingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The exhibitor arguments stay unset here, so chooseTime reads a null exhibitor item id and
     * attaches no exhibitor.
     */
    public static RequestMeetingFragment newInstance(Attendee user, RequestMeetingActivity.CallingSource source) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        args.putSerializable(ARG_CALLING_SOURCE, source);
        RequestMeetingFragment fragment = new RequestMeetingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_meeting, container, false);
        TextView target = view.findViewById(R.id.request_meeting_target);
        staffSpinner = view.findViewById(R.id.request_meeting_staff);
        messageField = view.findViewById(R.id.request_meeting_message);

        Attendee user = (Attendee) getArguments().getSerializable(ARG_USER);
        if (user != null) {
            target.setText(getString(R.string.request_meeting_with, user.getName()));
        } else {
            String exhibitorName = getArguments().getString(ARG_EXHIBITOR_NAME);
            String booth = getArguments().getString(ARG_BOOTH_IDENTIFIER);
            // Without a booth identifier only the exhibitor name is shown. Otherwise both the name
            // and the booth go into the formatted text.
            target.setText(booth == null ? exhibitorName : getString(R.string.request_meeting_at_booth, exhibitorName, booth));
            List<String> names = new ArrayList<>();
            // Names are added in list order, so spinner position i stands for entry i of the staff
            // list, which chooseTime relies on.
            for (Attendee staff : (List<Attendee>) getArguments().getSerializable(ARG_BOOTH_STAFF)) {
                names.add(staff.getName());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_spinner_item, names);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            staffSpinner.setAdapter(adapter);
            // Only the exhibitor flow makes the staff spinner visible.
            staffSpinner.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.request_meeting_choose_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTime();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title and the view tracking are set again whenever this
        // screen becomes visible.
        setScreenTitle(R.string.request_meeting_title);
        ((RequestMeetingActivity) getActivity()).trackView(getScreenName());
    }

    @SuppressWarnings("unchecked")
    private void chooseTime() {
        Bundle args = getArguments();
        RequestScheduler scheduler = ((RequestMeetingActivity) getActivity()).getScheduler();
        Attendee invitee = (Attendee) args.getSerializable(ARG_USER);
        if (invitee == null) {
            List<Attendee> staff = (List<Attendee>) args.getSerializable(ARG_BOOTH_STAFF);
            // The spinner's selected position indexes the same argument list that filled its
            // adapter in onCreateView.
            invitee = staff.get(staffSpinner.getSelectedItemPosition());
        }
        MeetingRequest request = new MeetingRequest(scheduler.getCurrentAttendee(), invitee);
        // The exhibitor item id, name, booth and targeted offer are attached only when an
        // exhibitor item id was given.
        if (args.getString(ARG_EXHIBITOR_ITEM_ID) != null) {
            request.setExhibitor(args.getString(ARG_EXHIBITOR_ITEM_ID), args.getString(ARG_EXHIBITOR_NAME),
                    args.getString(ARG_BOOTH_IDENTIFIER), args.getString(ARG_TARGETED_OFFER_ID));
        }
        // Whitespace around the message is trimmed, so a message of only spaces is sent as empty
        // text.
        request.setMessage(messageField.getText().toString().trim());

        // String.valueOf turns a missing source into the text null instead of throwing.
        Analytics.newEvent("action", "meetingChooseTimeButton")
                .addProperty("View", getScreenName())
                .addProperty("Source", String.valueOf(args.getSerializable(ARG_CALLING_SOURCE)))
                .send();
        // The request starts without a time slot, and sendNow is false, so the next screen waits
        // for the user to pick a time.
        showFragment(RequestTimeFragment.newInstance(request, false), true);
    }

    @Override
    public String getScreenName() {
        // Used both for view tracking in onStart and as the View property of the analytics event.
        return "meetingRequest";
    }
}
