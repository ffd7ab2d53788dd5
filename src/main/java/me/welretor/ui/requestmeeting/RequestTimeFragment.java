/*
 * Lets the user pick one of the free times from the shared scheduler and book the request with it.
 * onCreateView starts a load when needed and observes the scheduler's availability LiveData, so
 * showSlots runs for every new answer while the view exists. Picking a row stores the slot on the
 * request and enables the send button. sendRequest checks the network, books the request and hands
 * every failure to RequestErrorFragment. The request field is read from the arguments in onCreate
 * and carries the chosen slot through these steps.
 */
package me.welretor.ui.requestmeeting;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.ahpannualinternational1.R;
import me.welretor.analytics.Analytics;
import me.welretor.api.callbacks.ApiCallback;
import me.welretor.api.impl.response.ApiResponse;
import me.welretor.api.services.ApiError;
import me.welretor.model.MeetingRequest;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;

/**
 * Second screen of the meeting request flow: the free times to pick from and "Send request".
 * Sending books the time with the scheduler; a time taken meanwhile leads to error type 1, a
 * missing connection to error type 2 (whose retry comes back here with sendNow set), a failed call
 * to error type 3. A booked request opens its details and ends the flow.
 */
public class RequestTimeFragment extends BaseFragment {
    private static final String ARG_REQUEST = "meeting_request";
    private static final String ARG_SEND_NOW = "send_now";

    /**
     * The click listener writes the chosen slot here, and showError passes this request on, so the
     * error screens receive it with that slot.
     */
    private MeetingRequest request;
    /**
     * Replaced by each successful answer in showSlots, so a clicked position always indexes the
     * list behind the current adapter.
     */
    private List<MeetingRequest.TimeSlot> slots;
    private ListView slotList;
    private Button sendButton;

    public static RequestTimeFragment newInstance(MeetingRequest request, boolean sendNow) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_REQUEST, request);
        args.putBoolean(ARG_SEND_NOW, sendNow);
        RequestTimeFragment fragment = new RequestTimeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();
        request = (MeetingRequest) getArguments().getSerializable(ARG_REQUEST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_time, container, false);
        slotList = view.findViewById(R.id.request_time_slots);
        sendButton = view.findViewById(R.id.request_time_send);

        // The attendee flow shows the times loaded for its target user, unless that load failed.
        RequestScheduler scheduler = getScheduler();
        ApiResponse<List<MeetingRequest.TimeSlot>> loaded = scheduler.getAvailability().getValue();
        // Loads start for the exhibitor flow, which has no target user, and after a failed earlier
        // load. A null value means a load is still running, so no second load starts.
        if (scheduler.getTargetUser() == null || (loaded != null && !loaded.getSuccess())) {
            scheduler.loadAvailability(request.getInvitee(), RequestScheduler.DEFAULT_MEETING_MINUTES);
        }
        // Observing also delivers the value already held once the view is started, so times loaded
        // earlier show at once.
        scheduler.getAvailability().observe(getViewLifecycleOwner(), this::showSlots);
        slotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes slots, which were built in the same order as the adapter's
                // labels.
                request.setTimeSlot(slots.get(position));
                sendButton.setEnabled(true);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.newEvent("action", "meetingSendRequestButton")
                        .addProperty("View", getScreenName())
                        .send();
                sendRequest();
            }
        });
        return view;
    }

    private void showSlots(ApiResponse<List<MeetingRequest.TimeSlot>> loaded) {
        // Null means a load is still running, so nothing changes until the answer arrives.
        if (loaded == null) {
            return;
        }
        if (!loaded.getSuccess()) {
            // A failed load leads to error type 3, the same as a failed booking.
            showError(R.string.meeting_send_failed_message, 3);
            return;
        }
        slots = loaded.getData();
        List<String> labels = new ArrayList<>();
        for (MeetingRequest.TimeSlot slot : slots) {
            labels.add(DateUtils.formatDateRange(getContext(), slot.getStart(), slot.getEnd(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        }
        slotList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, labels));
        // The empty view appears only when the answer holds no free time at all.
        getView().findViewById(R.id.request_time_empty).setVisibility(slots.isEmpty() ? View.VISIBLE : View.GONE);

        // indexOf compares with TimeSlot's equals to check the slot chosen earlier again, e.g. on
        // a screen reached from an error. It gives -1 when that time is no longer offered, and
        // then nothing is checked.
        int chosen = slots.indexOf(request.getTimeSlot());
        if (chosen >= 0) {
            slotList.setItemChecked(chosen, true);
            sendButton.setEnabled(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sends only on first creation with sendNow and a slot. A fragment recreated from saved
        // state does not send again.
        if (savedInstanceState == null && getArguments().getBoolean(ARG_SEND_NOW) && request.getTimeSlot() != null) {
            sendRequest();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setScreenTitle(R.string.request_time_title);
        ((RequestMeetingActivity) getActivity()).trackView(getScreenName());
    }

    private RequestScheduler getScheduler() {
        return ((RequestMeetingActivity) getActivity()).getScheduler();
    }

    private void sendRequest() {
        // Without a network the API is not called and error type 2 is shown instead.
        if (!WelreTorApplication.getInstance().isNetworkAvailable()) {
            showError(R.string.meeting_no_connection_message, 2);
            return;
        }
        // Disabled while the call runs, so a second tap cannot book the same request twice.
        sendButton.setEnabled(false);
        getScheduler().book(request, new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(ApiResponse<Boolean> response) {
                // Callbacks can arrive after the fragment was removed. isAdded guards getActivity,
                // which would then be null.
                if (isAdded()) {
                    startActivity(MeetingDetailsFragmentActivity.createIntent(getActivity(), request));
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(ApiError error) {
                if (!isAdded()) {
                    return;
                }
                // Only the SLOT_TAKEN status leads to the time-gone screen, error type 1. Any
                // other status gives type 3.
                if (error.getStatusCode() != RequestScheduler.SLOT_TAKEN) {
                    showError(R.string.meeting_send_failed_message, 3);
                    return;
                }
                // "Choose a new time" comes back to a time screen, which then shows fresh times.
                getScheduler().loadAvailability(request.getInvitee(), RequestScheduler.DEFAULT_MEETING_MINUTES);
                showFragment(RequestErrorFragment.newInstance(getString(R.string.time_slot_gone_title),
                        getString(R.string.meeting_slot_gone_message), 1), true);
            }
        });
    }

    /**
     * Types 2 and 3 share the trouble-syncing title and differ in message and type. Both carry the
     * request with its chosen slot.
     */
    private void showError(int message, int errorType) {
        showFragment(RequestErrorFragment.newInstance(getString(R.string.trouble_syncing_title),
                getString(message), request, errorType), true);
    }

    /**
     * Back from the time screen returns to the first screen of the flow.
     */
    public void handleBackPressed() {
        ((RequestMeetingActivity) getActivity()).returnToMainFragment();
    }

    @Override
    public String getScreenName() {
        // Used for view tracking in onStart and as the View property of the send-button analytics
        // event.
        return "meetingChooseTime";
    }
}
