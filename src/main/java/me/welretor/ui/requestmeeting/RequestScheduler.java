package me.welretor.ui.requestmeeting;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Arrays;
import java.util.List;

import me.welretor.api.ApiService;
import me.welretor.api.callbacks.ApiCallback;
import me.welretor.api.callbacks.ApiResponseListener;
import me.welretor.api.impl.response.ApiResponse;
import me.welretor.api.services.ApiError;
import me.welretor.model.Attendee;
import me.welretor.model.MeetingRequest;
import me.welretor.util.AppLog;

/**
 * Finds free meeting times and books meeting requests through the API, which keeps the booked
 * requests, so a time booked for an attendee is no longer offered to anyone meeting them.
 */
public class RequestScheduler {
	public static final int DEFAULT_MEETING_MINUTES = 30;
	/** The status of the API's error answer to a time the requester or the invitee already has booked. */
	public static final int SLOT_TAKEN = 409;

	private final Attendee currentAttendee;
	private final Attendee targetUser;
	private final MutableLiveData<ApiResponse<List<MeetingRequest.TimeSlot>>> availability = new MutableLiveData<>();

	/** Exhibitor flow: the invitee is picked later from the booth staff. */
	public RequestScheduler(Attendee currentAttendee) {
		this(currentAttendee, null);
	}

	public RequestScheduler(Attendee currentAttendee, Attendee targetUser) {
		this.currentAttendee = currentAttendee;
		this.targetUser = targetUser;
	}

	public Attendee getCurrentAttendee() {
		return currentAttendee;
	}

	public Attendee getTargetUser() {
		return targetUser;
	}

	/**
	 * Loads from the API the meeting times of meetingMinutes length at which neither the current
	 * attendee nor user (may be null) has a booked meeting. The availability is null until the
	 * answer comes; a failed call gives an unsuccessful answer without times.
	 */
	public void loadAvailability(Attendee user, int meetingMinutes) {
		availability.setValue(null);
		ApiService.fetchMeetingAvailability(Arrays.asList(currentAttendee, user), meetingMinutes,
				new ApiCallback<List<MeetingRequest.TimeSlot>>() {
					@Override
					public void onSuccess(ApiResponse<List<MeetingRequest.TimeSlot>> response) {
						availability.setValue(response);
					}

					@Override
					public void onFailure(ApiError error) {
						availability.setValue(new ApiResponse<>(false, null));
					}
				});
	}

	/**
	 * The answer of the last loadAvailability.
	 */
	public LiveData<ApiResponse<List<MeetingRequest.TimeSlot>>> getAvailability() {
		return availability;
	}

	/**
	 * Sends the request to the API, which refuses its time (error status SLOT_TAKEN) when the
	 * requester or the invitee already has a meeting then.
	 */
	public void book(MeetingRequest request, ApiResponseListener<Boolean> listener) {
		ApiService.sendMeetingRequest(request, listener);
	}

	/**
	 * Marks the request canceled and cancels it with the API, which frees its time.
	 */
	public static void cancel(MeetingRequest request) {
		request.setCanceled(true);
		ApiService.cancelMeetingRequest(request.getId(), new ApiCallback<Boolean>() {
			@Override
			public void onSuccess(ApiResponse<Boolean> response) {
			}

			@Override
			public void onFailure(ApiError error) {
				AppLog.w(AppLog.DEFAULT_TAG, "Meeting request " + request.getId() + " was not canceled", error);
			}
		});
	}
}
