package me.welretor.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import me.welretor.AppConfig;
import me.welretor.EventConfigManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.callbacks.ApiResponseListener;
import me.welretor.api.callbacks.identity.SharedPrefCredentialsProvider;
import me.welretor.api.impl.response.ApiResponse;
import me.welretor.api.model.v2.survey.SurveyResponseResult;
import me.welretor.api.services.ApiError;
import me.welretor.model.Attendee;
import me.welretor.model.MeetingRequest;
import me.welretor.model.UserPrivacySettings;
import me.welretor.util.AppLog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's API calls. Each call is sent to AppConfig.getApiBaseUrl with the stored access token in
 * an Authorization header; answers are JSON objects {"success": bool, "data": ..., "error": msg}.
 * The listener is called on the main thread: onResponse for a 2xx answer, onError for an error
 * answer, onException when no usable answer came.
 */
public class ApiService {
	private static final String TAG = "ApiService";
	private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
	private static final OkHttpClient client = new OkHttpClient();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private interface BodyBuilder {
		JSONObject build() throws JSONException;
	}

	private interface DataParser<T> {
		T parse(JSONObject answer) throws JSONException;
	}

	private static final DataParser<Boolean> BOOLEAN_DATA = answer -> answer.getBoolean("data");

	private static final DataParser<List<JSONObject>> LIST_DATA = answer -> {
		JSONArray array = answer.getJSONArray("data");
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	};

	/**
	 * Registers the device's push token for the current event app; data tells whether the token
	 * was newly registered.
	 */
	public static void register(String token, ApiResponseListener<Boolean> listener) {
		String appId = EventConfigManager.getInstance(context()).getAppId();
		send("POST", url("push/register"), () -> new JSONObject()
				.put("token", token)
				.put("app_id", appId)
				.put("platform", "android"), BOOLEAN_DATA, listener);
	}

	/**
	 * Removes a push token from an event app; data tells whether the token was registered.
	 */
	public static void unregister(String token, String appId, ApiResponseListener<Boolean> listener) {
		send("POST", url("push/unregister"), () -> new JSONObject()
				.put("token", token)
				.put("app_id", appId), BOOLEAN_DATA, listener);
	}

	public static void updatePrivacySettings(UserPrivacySettings settings, ApiResponseListener<Boolean> listener) {
		send("PUT", url("users/me/privacy_settings"), settings::toJson, BOOLEAN_DATA, listener);
	}

	/**
	 * Stores the user's fields on the server. With returnUser the answer carries the stored user.
	 */
	public static void updateUser(Attendee user, boolean returnUser, ApiResponseListener<Attendee> listener) {
		HttpUrl url = url("users").newBuilder()
				.addPathSegment(String.valueOf(user.getId()))
				.addQueryParameter("return_user", String.valueOf(returnUser))
				.build();
		send("PUT", url, user::toJson,
				answer -> answer.isNull("data") ? null : new Attendee(answer.getJSONObject("data")), listener);
	}

	public static void submitSurveyResponse(String surveyId, String questionId, String responseText, String activityId,
			ApiResponseListener<SurveyResponseResult> listener) {
		submitSurveyResponseInSet(surveyId, questionId, responseText, null, activityId, listener);
	}

	/**
	 * Like submitSurveyResponse, with the response set the answer belongs to (left out when null).
	 */
	public static void submitSurveyResponseInSet(String surveyId, String questionId, String responseText, String responseSetId,
			String activityId, ApiResponseListener<SurveyResponseResult> listener) {
		HttpUrl url = url("surveys").newBuilder()
				.addPathSegment(surveyId)
				.addPathSegment("responses")
				.build();
		send("POST", url, () -> new JSONObject()
				.put("question_id", questionId)
				.put("response", responseText)
				.put("response_set_id", responseSetId)
				.put("activity_id", activityId),
				answer -> new SurveyResponseResult(answer.getJSONObject("data")), listener);
	}

	/**
	 * Searches the event's users by name; data is a List of JSONObject keyed by the user table's columns.
	 */
	@SuppressWarnings("unchecked")
	public static void fetchAtMentions(String filter, ApiResponseListener<? super List<JSONObject>> listener) {
		HttpUrl url = url("users/search").newBuilder().addQueryParameter("filter", filter).build();
		send("GET", url, null, LIST_DATA, (ApiResponseListener<List<JSONObject>>) listener);
	}

	/**
	 * Searches the event's hashtags; data is a List of JSONObject keyed by the hashtag table's columns.
	 */
	@SuppressWarnings("unchecked")
	public static void fetchHashTags(String filter, ApiResponseListener<? super List<JSONObject>> listener) {
		HttpUrl url = url("hashtags/search").newBuilder().addQueryParameter("filter", filter).build();
		send("GET", url, null, LIST_DATA, (ApiResponseListener<List<JSONObject>>) listener);
	}

	/**
	 * The meeting times, meetingMinutes long, at which none of the given attendees (those without an
	 * id left out) has a booked meeting request; data lists them in time order.
	 */
	public static void fetchMeetingAvailability(List<Attendee> attendees, int meetingMinutes,
			ApiResponseListener<List<MeetingRequest.TimeSlot>> listener) {
		StringJoiner userIds = new StringJoiner(",");
		for (Attendee attendee : attendees) {
			if (attendee != null && attendee.getId() != null) {
				userIds.add(attendee.getId());
			}
		}
		HttpUrl url = url("meetings/availability").newBuilder()
				.addQueryParameter("user_ids", userIds.toString())
				.addQueryParameter("minutes", String.valueOf(meetingMinutes))
				.build();
		send("GET", url, null, answer -> {
			List<MeetingRequest.TimeSlot> slots = new ArrayList<>();
			for (JSONObject slot : LIST_DATA.parse(answer)) {
				slots.add(new MeetingRequest.TimeSlot(slot.getLong("start"), slot.getLong("end")));
			}
			return slots;
		}, listener);
	}

	/**
	 * Sends a meeting request to its invitee. An error answer with status 409 tells that the
	 * requester or the invitee already has a meeting at its time.
	 */
	public static void sendMeetingRequest(MeetingRequest request, ApiResponseListener<Boolean> listener) {
		send("POST", url("meetings"), () -> new JSONObject()
				.put("request_id", request.getId())
				.put("requester_id", request.getRequester() == null ? null : request.getRequester().getId())
				.put("invitee_id", request.getInvitee().getId())
				.put("start", request.getTimeSlot().getStart())
				.put("end", request.getTimeSlot().getEnd())
				.put("message", request.getMessage())
				.put("exhibitor_item_id", request.getExhibitorItemId())
				.put("targeted_offer_id", request.getTargetedOfferId()), BOOLEAN_DATA, listener);
	}

	/**
	 * Cancels a sent meeting request, which frees its time.
	 */
	public static void cancelMeetingRequest(String requestId, ApiResponseListener<Boolean> listener) {
		HttpUrl url = url("meetings").newBuilder().addPathSegment(requestId).addPathSegment("cancel").build();
		send("POST", url, JSONObject::new, BOOLEAN_DATA, listener);
	}

	private static Context context() {
		return WelreTorApplication.getInstance();
	}

	private static HttpUrl url(String path) {
		return HttpUrl.get(AppConfig.getApiBaseUrl(context())).newBuilder().addPathSegments(path).build();
	}

	private static <T> void send(String method, HttpUrl url, BodyBuilder body, DataParser<T> parser,
			ApiResponseListener<T> listener) {
		Request.Builder request = new Request.Builder().url(url);
		String accessToken = new SharedPrefCredentialsProvider(context()).get().getAccessToken();
		if (accessToken != null) {
			request.header("Authorization", "Bearer " + accessToken);
		}
		try {
			request.method(method, body == null ? null : RequestBody.create(body.build().toString(), JSON));
		} catch (JSONException e) {
			mainHandler.post(() -> listener.onException(new ApiError("Unable to build the request: " + e.getMessage(), e)));
			return;
		}

		AppLog.d(TAG, method + " " + url);
		client.newCall(request.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				AppLog.w(TAG, method + " " + url + " got no answer", e);
				mainHandler.post(() -> listener.onException(new ApiError("No answer from the API: " + e.getMessage(), e)));
			}

			@Override
			public void onResponse(Call call, Response response) {
				try (ResponseBody responseBody = response.body()) {
					String text = responseBody.string();
					if (!response.isSuccessful()) {
						ApiError error = new ApiError(response.code(), errorMessage(response.code(), text));
						AppLog.w(TAG, method + " " + url + " answered " + response.code() + ": " + error.getMessage());
						mainHandler.post(() -> listener.onError(error));
						return;
					}
					JSONObject answer = new JSONObject(text);
					ApiResponse<T> apiResponse = new ApiResponse<>(answer.optBoolean("success"), parser.parse(answer));
					mainHandler.post(() -> listener.onResponse(apiResponse));
				} catch (IOException | JSONException e) {
					AppLog.w(TAG, method + " " + url + " gave no usable answer", e);
					mainHandler.post(() -> listener.onException(new ApiError("Unusable answer from the API: " + e.getMessage(), e)));
				}
			}
		});
	}

	/**
	 * The "error" text of an error answer, or the status line when the answer has none.
	 */
	private static String errorMessage(int code, String text) {
		try {
			return new JSONObject(text).getString("error");
		} catch (JSONException e) {
			return "HTTP " + code;
		}
	}
}
