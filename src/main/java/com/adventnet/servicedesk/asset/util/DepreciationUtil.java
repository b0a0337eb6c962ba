/*
 * Reads the depreciation object of an asset or a product record and returns it as a TreeMap, which
 * orders the settings by key. Both public methods go through asTreeMap, which gives null, never an
 * empty map, when the record or its depreciation object is missing.
 */
package com.adventnet.servicedesk.asset.util;

import com.adventnet.persistence.DataStore;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * The depreciation settings (such as "SalvageValue") of an asset or of a product.
 */
public class DepreciationUtil {

	public TreeMap getResourceDepreciationInfoAsTreeMap(Long resourceId) {
		return asTreeMap(DataStore.getInstance().get("assets", resourceId));
	}

	public TreeMap getComponentDepreciationInfoAsTreeMap(Long productId) {
		return asTreeMap(DataStore.getInstance().get("products", productId));
	}

	private TreeMap asTreeMap(JSONObject record) {
		JSONObject depreciation = record == null ? null : record.optJSONObject("depreciation");
		return depreciation == null ? null : new TreeMap<String, Object>(depreciation.toMap());
	}
}
