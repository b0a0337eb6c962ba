/*
 * Reads the CMDB switch from the DataStore settings and maps a configuration item to its asset id.
 */
package com.adventnet.servicedesk.cmdb.util;

import com.adventnet.persistence.DataStore;

import javax.servlet.http.HttpServletRequest;

/**
 * The CMDB setting and the assets behind configuration items.
 */
public class CMDBUtil {
	private static CMDBUtil instance = new CMDBUtil();

	public static CMDBUtil getInstance() {
		return instance;
	}

	public boolean isCMDBEnabled(HttpServletRequest request) {
		return DataStore.getInstance().getSettings().optBoolean("cmdb_enabled");
	}

	/**
	 * The asset id of the configuration item.
	 */
	public Long getResourceID(Long ciId) {
		org.json.JSONObject ci = DataStore.getInstance().get("cis", ciId);
		// An absent or JSON-null asset_id gives null, so callers can tell no asset apart from id
		// 0.
		return ci == null || ci.isNull("asset_id") ? null : ci.optLong("asset_id");
	}
}
