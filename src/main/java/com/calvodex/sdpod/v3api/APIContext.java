/*
 * Holds the API request being served and the logged-in user id in thread locals, so code called
 * during a write can read them without parameters.
 */
package com.calvodex.sdpod.v3api;

/**
 * The API request being served on this thread and the id of its logged-in user.
 */
public class APIContext {
	private static ThreadLocal<APIRequest> request = new ThreadLocal<APIRequest>();
	private static ThreadLocal<Long> userId = new ThreadLocal<Long>();

	public static void set(APIRequest apiRequest, Long loggedInUserId) {
		request.set(apiRequest);
		userId.set(loggedInUserId);
	}

	/**
	 * APIServlet calls this in a finally block; without it a pooled thread would carry one
	 * request's user into the next.
	 */
	public static void clear() {
		request.remove();
		userId.remove();
	}

	public static APIRequest getAPIRequest() {
		return request.get();
	}

	public static Long getLoggedInUserId() {
		return userId.get();
	}
}
