/*
 * Looks up asset states and cost factors by name or id, and an asset's site, each with one
 * DataStore call.
 */
package com.adventnet.servicedesk.common.util;

import com.adventnet.persistence.DataStore;

import org.json.JSONObject;

/**
 * Lookups of asset states, cost factors and asset sites.
 */
public class CommonAssetUtil {
	private static CommonAssetUtil instance = new CommonAssetUtil();

	public static CommonAssetUtil getInstance() {
		return instance;
	}

	private static Long idOf(JSONObject record) {
		// Shared by the name lookups: no matching record gives null, never 0.
		return record == null ? null : record.optLong("id");
	}

	public Long getAssetStateId(String stateName) {
		// ResourceStateInfoUtil turns state names into ids through this lookup.
		return idOf(DataStore.getInstance().find("asset_states", "name", stateName));
	}

	public Long getCostFactorId(String costFactorName) {
		return idOf(DataStore.getInstance().find("cost_factors", "name", costFactorName));
	}

	public String getCostFactor(Long costFactorId) {
		JSONObject costFactor = DataStore.getInstance().get("cost_factors", costFactorId);
		return costFactor == null ? null : costFactor.optString("name");
	}

	public Long getAssetSiteId(Long assetId) {
		return DataStore.refId(DataStore.getInstance().get("assets", assetId), "site");
	}
}
