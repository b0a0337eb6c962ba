/*
 * Tells what asset states allow by reading asset_states records; AssetUtil.handleState relies on
 * isOwnershipEnabled to decide whether an asset's owner and loan fields are cleared.
 */
package com.adventnet.servicedesk.setup.util;

import com.adventnet.persistence.DataStore;
import com.adventnet.servicedesk.common.util.CommonAssetUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * What the asset states allow: ownership is "mandatory", "optional" or "none".
 */
public class ResourceStateInfoUtil {
	private static ResourceStateInfoUtil instance = new ResourceStateInfoUtil();

	public static ResourceStateInfoUtil getInstance() {
		return instance;
	}

	public boolean isOwnershipEnabled(Long stateId) {
		JSONObject state = DataStore.getInstance().get("asset_states", stateId);
		String ownership = state == null ? null : state.optString("ownership");
		// Anything else, including "none", a missing ownership field or a state that is not
		// stored, counts as disabled.
		return "mandatory".equals(ownership) || "optional".equals(ownership);
	}

	public ArrayList<Long> getDisposedAndExpiredStates() {
		ArrayList<Long> states = new ArrayList<Long>();
		// A name with no stored state adds null, so the list always has two entries, Disposed
		// first, then Expired.
		states.add(CommonAssetUtil.getInstance().getAssetStateId("Disposed"));
		states.add(CommonAssetUtil.getInstance().getAssetStateId("Expired"));
		return states;
	}
}
