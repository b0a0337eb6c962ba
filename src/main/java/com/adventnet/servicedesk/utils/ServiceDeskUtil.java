/*
 * Answers questions about the logged-in user of the current request and which sites and
 * departments users may see. The user id comes from APIContext, which APIServlet fills for the
 * thread serving a write, so outside such a request getUserId returns null. Static getters hand
 * out one shared instance and one shared SDAuthorizationUtil.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.DataStore;
import com.calvodex.license.LicenseServer;
import com.calvodex.sdpod.v3api.APIContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The logged-in user of the request being served, and what users may see.
 */
public class ServiceDeskUtil {
	private static ServiceDeskUtil instance = new ServiceDeskUtil();
	private static SDAuthorizationUtil authorizationUtil = new SDAuthorizationUtil();

	public static ServiceDeskUtil getInstance() {
		return instance;
	}

	public static SDAuthorizationUtil getSDAuthorizationUtil() {
		return authorizationUtil;
	}

	public static boolean isMSPLicense() {
		return LicenseServer.getInstance().isMSPEdition();
	}

	public Long getUserId() {
		return APIContext.getLoggedInUserId();
	}

	private JSONObject getLoggedInUser() {
		return DataStore.getInstance().get("users", getUserId());
	}

	public Long getUserSite(Long userId) {
		return DataStore.refId(DataStore.getInstance().get("users", userId), "site");
	}

	public boolean isRestrictedAccess() {
		JSONObject user = getLoggedInUser();
		// A user who is not stored counts as unrestricted.
		return user != null && user.optBoolean("restricted");
	}

	public boolean isUserContainsRole(String role) {
		JSONObject user = getLoggedInUser();
		JSONArray roles = user == null ? null : user.optJSONArray("roles");
		// Role names are compared as strings with the user's roles array; a user without that
		// array has no roles.
		return roles != null && roles.toList().contains(role);
	}

	/**
	 * The sites a user may work in: a restricted user's own sites, otherwise every site.
	 */
	public ArrayList<Long> getAssociatedSites(Long userId) {
		JSONObject user = DataStore.getInstance().get("users", userId);
		boolean restricted = user != null && user.optBoolean("restricted");
		// A restricted user without a sites array gets an empty list; an unrestricted or unstored
		// user gets every stored site.
		JSONArray sites = restricted ? user.optJSONArray("sites", new JSONArray()) : DataStore.getInstance().getTable("sites");
		ArrayList<Long> siteIds = new ArrayList<Long>();
		for (int i = 0; i < sites.length(); i++) {
			siteIds.add(sites.getJSONObject(i).optLong("id"));
		}
		return siteIds;
	}

	/**
	 * Id and name of the departments in the given sites.
	 */
	public Map<Long, String> getAllDepartmentsToSelect(Object[] siteIds, Object searchText, Object startIndex, Object endIndex, boolean sortByName, int status) {
		Map<Long, String> departments = new LinkedHashMap<Long, String>();
		JSONArray rows = DataStore.getInstance().getTable("departments");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject department = rows.getJSONObject(i);
			// Site ids are compared with equals, so an Integer 5 does not match a stored site 5L.
			if (Arrays.asList(siteIds).contains(DataStore.refId(department, "site"))) {
				departments.put(department.optLong("id"), department.optString("name"));
			}
		}
		return departments;
	}

	public static class SDAuthorizationUtil {

		public boolean isUserPermitted(HttpServletRequest request, String role) {
			// Asks the container, whose roles APIServer loaded from each user's stored roles at
			// start-up, so later role changes in the data are not seen here.
			return request.isUserInRole(role);
		}
	}
}
