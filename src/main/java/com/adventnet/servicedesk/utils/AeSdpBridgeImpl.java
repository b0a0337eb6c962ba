/*
 * Implements the spaces bridge by reading the space record from the DataStore and wrapping its
 * site reference.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.DataStore;
import com.adventnet.servicedesk.util.AeSdpBridgeInterface;

import org.json.JSONObject;

/**
 * The spaces bridge over the stored spaces.
 */
public class AeSdpBridgeImpl implements AeSdpBridgeInterface {

	@Override
	public JSONObject getLocationObject(String spaceId) {
		// Long.valueOf throws NumberFormatException for a spaceId that is not a number.
		Long siteId = DataStore.refId(DataStore.getInstance().get("spaces", Long.valueOf(spaceId)), "site");
		// A missing site gives {"site": null}, so the key is always present.
		return new JSONObject().put("site", siteId == null ? JSONObject.NULL : new JSONObject().put("id", siteId));
	}
}
