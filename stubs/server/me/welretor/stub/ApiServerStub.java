/*
 * Stand-in for the app's API server, which is not reachable from here. A small HTTP server on the
 * loopback address serving the calls of me.welretor.api.ApiService under /api/, keeping its state
 * from the calls it gets: push tokens per app id, privacy settings per access token, users, survey
 * responses, hashtags and meeting requests. Users and hashtags are seeded from seed.json (a file, or the class path);
 * their keys are the columns of the app's user and hashtag tables.
 *
 * Every call needs "Authorization: Bearer <token>". Answers are {"success": bool, "data": ...} and,
 * for errors, {"success": false, "error": message} with a 4xx status.
 *   POST /api/push/register              {token, app_id, platform}  data: true if newly registered
 *   POST /api/push/unregister            {token, app_id}            data: true if it was registered
 *   GET  /api/push/tokens?app_id=        data: the app's registered tokens
 *   PUT  /api/users/me/privacy_settings  {receive_from_followers, push_to_followers}  data: true
 *   GET  /api/users/me/privacy_settings  data: the caller's stored settings
 *   PUT  /api/users/{user_id}?return_user=true|false  {user fields}  data: the stored user or null
 *   GET  /api/users/{user_id}            data: the stored user
 *   GET  /api/users/search?filter=       data: users whose first name, last name or full name starts
 *                                        with the filter (any case), with the MENTION_KEYS only
 *   POST /api/surveys/{survey_id}/responses  {question_id, response, response_set_id?, activity_id?}
 *                                        data: {survey_id, response_id, question_id, response_set_id}
 *   GET  /api/surveys/{survey_id}/responses  data: the survey's stored responses
 *   GET  /api/hashtags/search?filter=    data: [{name, usage_count}] whose name starts with the filter
 *                                        (any case, a leading '#' ignored)
 *   POST /api/hashtags                   {name}  counts a use of the hashtag; data: true if it is new
 *   GET  /api/meetings/availability?user_ids=a,b&minutes=30
 *                                        data: [{start, end}] (epoch ms) the meeting times of that many
 *                                        minutes from now over the next MEETING_DAYS days, MEETING_FIRST_HOUR
 *                                        to MEETING_LAST_HOUR in the server's time zone, at which none of the
 *                                        users has a kept request that is not canceled
 *   POST /api/meetings                   {request_id, requester_id, invitee_id, start, end, message?,
 *                                        exhibitor_item_id?, targeted_offer_id?}  keeps the request; data: true.
 *                                        409 when the requester or the invitee already has one at that time
 *   GET  /api/meetings/{request_id}      data: the kept request, with "canceled"
 *   POST /api/meetings/{request_id}/cancel  marks the request canceled, which frees its time; data: true
 *
 * Run alone: java me.welretor.stub.ApiServerStub [port (8089; 0 = any free port)] [seed file]
 */
package me.welretor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ApiServerStub {
	/** The user table columns an at-mention result carries. */
	static final String[] MENTION_KEYS = {"user_id", "first_name", "last_name", "title", "company", "image_url"};
	static final int MEETING_DAYS = 3;
	static final int MEETING_FIRST_HOUR = 9;
	static final int MEETING_LAST_HOUR = 17;

	private final HttpServer server;
	private final Map<String, Set<String>> pushTokensByAppId = new HashMap<>();
	private final Map<String, JSONObject> privacySettingsByAccessToken = new HashMap<>();
	private final Map<String, JSONObject> usersById = new LinkedHashMap<>();
	private final Map<String, JSONArray> responsesBySurveyId = new HashMap<>();
	private final Map<String, Integer> hashtagUsageCounts = new LinkedHashMap<>();
	private final Map<String, JSONObject> meetingRequestsById = new LinkedHashMap<>();
	private int nextResponseId = 1;

	/** A server seeded from seed.json on the class path. */
	public ApiServerStub(int port) throws IOException {
		this(port, readSeed(ApiServerStub.class.getResourceAsStream("/seed.json")));
	}

	/** A server seeded from the given seed file. */
	public ApiServerStub(int port, Path seedFile) throws IOException {
		this(port, readSeed(Files.newInputStream(seedFile)));
	}

	private ApiServerStub(int port, JSONObject seed) throws IOException {
		try {
			JSONArray users = seed.optJSONArray("users");
			for (int i = 0; users != null && i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				usersById.put(user.getString("user_id"), user);
			}
			JSONArray tags = seed.optJSONArray("hashtags");
			for (int i = 0; tags != null && i < tags.length(); i++) {
				JSONObject tag = tags.getJSONObject(i);
				hashtagUsageCounts.put(stripHash(tag.getString("name")), tag.optInt("usage_count", 0));
			}
		} catch (JSONException e) {
			throw new IOException("bad seed: " + e.getMessage(), e);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", this::handle);
	}

	private static JSONObject readSeed(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("seed.json is not on the class path");
		}
		try (InputStream seed = in) {
			return new JSONObject(new String(seed.readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("seed.json is not a JSON object: " + e.getMessage(), e);
		}
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The port the server listens on (the free port chosen when it was created with 0). */
	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The base url to give the app's "api_base_url" setting. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/api/";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		ApiServerStub stub = args.length > 1 ? new ApiServerStub(port, Paths.get(args[1])) : new ApiServerStub(port);
		stub.start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
		System.out.println("ApiServerStub listening on " + stub.getBaseUrl());
	}

	/** An answer that ends a call with the given status and error message. */
	private static class CallError extends Exception {
		final int status;

		CallError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		JSONObject answer;
		try {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
				throw new CallError(401, "missing access token");
			}
			String accessToken = auth.substring(7).trim();
			String method = exchange.getRequestMethod();
			String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
			answer = new JSONObject().put("success", true).put("data", route(method, path, query, body, accessToken));
		} catch (CallError e) {
			status = e.status;
			answer = errorAnswer(e.getMessage());
		} catch (JSONException e) {
			status = 400;
			answer = errorAnswer("bad JSON: " + e.getMessage());
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JSONObject errorAnswer(String message) {
		try {
			return new JSONObject().put("success", false).put("error", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The "data" of the answer to a call, or a CallError. */
	private Object route(String method, String[] path, Map<String, String> query, JSONObject body, String accessToken)
			throws CallError, JSONException {
		String call = method + " " + String.join("/", path);
		if (call.equals("POST push/register")) {
			return pushTokens(required(body, "app_id")).add(required(body, "token"));
		}
		if (call.equals("POST push/unregister")) {
			return pushTokens(required(body, "app_id")).remove(body.optString("token", null));
		}
		if (call.equals("GET push/tokens")) {
			return new JSONArray(pushTokens(requiredParam(query, "app_id")));
		}
		if (call.equals("PUT users/me/privacy_settings")) {
			privacySettingsByAccessToken.put(accessToken, new JSONObject()
					.put("receive_from_followers", body.getBoolean("receive_from_followers"))
					.put("push_to_followers", body.getBoolean("push_to_followers")));
			return true;
		}
		if (call.equals("GET users/me/privacy_settings")) {
			return found(privacySettingsByAccessToken.get(accessToken), "no privacy settings stored");
		}
		if (call.equals("GET users/search")) {
			return searchUsers(query.getOrDefault("filter", ""));
		}
		if (path.length == 2 && path[0].equals("users") && method.equals("PUT")) {
			JSONObject user = updateUser(path[1], body);
			return Boolean.parseBoolean(query.get("return_user")) ? user : JSONObject.NULL;
		}
		if (path.length == 2 && path[0].equals("users") && method.equals("GET")) {
			return found(usersById.get(path[1]), "no user " + path[1]);
		}
		if (path.length == 3 && path[0].equals("surveys") && path[2].equals("responses") && method.equals("POST")) {
			return addSurveyResponse(path[1], body);
		}
		if (path.length == 3 && path[0].equals("surveys") && path[2].equals("responses") && method.equals("GET")) {
			return found(responsesBySurveyId.get(path[1]), "no responses for survey " + path[1]);
		}
		if (call.equals("GET hashtags/search")) {
			return searchHashtags(query.getOrDefault("filter", ""));
		}
		if (call.equals("POST hashtags")) {
			return hashtagUsageCounts.merge(stripHash(required(body, "name")), 1, Integer::sum) == 1;
		}
		if (call.equals("GET meetings/availability")) {
			return meetingAvailability(query.getOrDefault("user_ids", ""), Integer.parseInt(requiredParam(query, "minutes")));
		}
		if (call.equals("POST meetings")) {
			return keepMeetingRequest(body);
		}
		if (path.length == 2 && path[0].equals("meetings") && method.equals("GET")) {
			return found(meetingRequestsById.get(path[1]), "no meeting request " + path[1]);
		}
		if (path.length == 3 && path[0].equals("meetings") && path[2].equals("cancel") && method.equals("POST")) {
			((JSONObject) found(meetingRequestsById.get(path[1]), "no meeting request " + path[1])).put("canceled", true);
			return true;
		}
		throw new CallError(404, "no such call: " + call);
	}

	private Set<String> pushTokens(String appId) {
		return pushTokensByAppId.computeIfAbsent(appId, id -> new LinkedHashSet<>());
	}

	private static String required(JSONObject body, String key) throws CallError {
		String value = body.optString(key, "");
		if (body.isNull(key) || value.isEmpty()) {
			throw new CallError(400, "missing " + key);
		}
		return value;
	}

	private static String requiredParam(Map<String, String> query, String key) throws CallError {
		String value = query.get(key);
		if (value == null || value.isEmpty()) {
			throw new CallError(400, "missing " + key);
		}
		return value;
	}

	private static Object found(Object value, String message) throws CallError {
		if (value == null) {
			throw new CallError(404, message);
		}
		return value;
	}

	/** Merges the given fields into the stored user (made if new) and returns the stored user. */
	private JSONObject updateUser(String userId, JSONObject fields) throws JSONException {
		JSONObject user = usersById.computeIfAbsent(userId, id -> new JSONObject());
		Iterator<String> keys = fields.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			user.put(key, fields.get(key));
		}
		user.put("user_id", userId);
		return user;
	}

	private JSONArray searchUsers(String filter) throws JSONException {
		String prefix = filter.toLowerCase(Locale.ROOT);
		JSONArray result = new JSONArray();
		for (JSONObject user : usersById.values()) {
			String first = user.optString("first_name").toLowerCase(Locale.ROOT);
			String last = user.optString("last_name").toLowerCase(Locale.ROOT);
			if (first.startsWith(prefix) || last.startsWith(prefix) || (first + " " + last).startsWith(prefix)) {
				JSONObject mention = new JSONObject();
				for (String key : MENTION_KEYS) {
					mention.put(key, user.opt(key));
				}
				result.put(mention);
			}
		}
		return result;
	}

	private JSONObject addSurveyResponse(String surveyId, JSONObject body) throws CallError, JSONException {
		JSONObject response = new JSONObject()
				.put("survey_id", surveyId)
				.put("response_id", String.valueOf(nextResponseId++))
				.put("question_id", required(body, "question_id"))
				.put("response", required(body, "response"))
				.put("response_set_id", body.opt("response_set_id"))
				.put("activity_id", body.opt("activity_id"));
		responsesBySurveyId.computeIfAbsent(surveyId, id -> new JSONArray()).put(response);
		return new JSONObject()
				.put("survey_id", surveyId)
				.put("response_id", response.get("response_id"))
				.put("question_id", response.get("question_id"))
				.put("response_set_id", body.opt("response_set_id"));
	}

	private JSONArray searchHashtags(String filter) throws JSONException {
		String prefix = stripHash(filter).toLowerCase(Locale.ROOT);
		JSONArray result = new JSONArray();
		for (Map.Entry<String, Integer> tag : hashtagUsageCounts.entrySet()) {
			if (tag.getKey().toLowerCase(Locale.ROOT).startsWith(prefix)) {
				result.put(new JSONObject().put("name", tag.getKey()).put("usage_count", tag.getValue()));
			}
		}
		return result;
	}

	private JSONArray meetingAvailability(String userIds, int minutes) throws JSONException {
		long now = System.currentTimeMillis();
		long length = minutes * 60_000L;
		List<String> users = Arrays.asList(userIds.split(","));
		JSONArray slots = new JSONArray();
		Calendar day = Calendar.getInstance();
		for (int d = 0; d < MEETING_DAYS; d++) {
			day.set(Calendar.HOUR_OF_DAY, MEETING_FIRST_HOUR);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			long dayEnd = day.getTimeInMillis() + (MEETING_LAST_HOUR - MEETING_FIRST_HOUR) * 3_600_000L;
			for (long start = day.getTimeInMillis(); start + length <= dayEnd; start += length) {
				if (start > now && !isBooked(users, start, start + length)) {
					slots.put(new JSONObject().put("start", start).put("end", start + length));
				}
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return slots;
	}

	private boolean keepMeetingRequest(JSONObject body) throws CallError, JSONException {
		String id = required(body, "request_id");
		List<String> attendees = Arrays.asList(required(body, "requester_id"), required(body, "invitee_id"));
		long start = body.getLong("start");
		long end = body.getLong("end");
		if (isBooked(attendees, start, end)) {
			throw new CallError(409, "time taken");
		}
		meetingRequestsById.put(id, new JSONObject(body.toString()).put("canceled", false));
		return true;
	}

	/** Whether one of the users has a kept request, not canceled, that overlaps start to end. */
	private boolean isBooked(List<String> users, long start, long end) throws JSONException {
		for (JSONObject kept : meetingRequestsById.values()) {
			if (!kept.getBoolean("canceled") && kept.getLong("start") < end && start < kept.getLong("end")
					&& (users.contains(kept.getString("requester_id")) || users.contains(kept.getString("invitee_id")))) {
				return true;
			}
		}
		return false;
	}

	private static String stripHash(String name) {
		return name.startsWith("#") ? name.substring(1) : name;
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return query;
	}
}
