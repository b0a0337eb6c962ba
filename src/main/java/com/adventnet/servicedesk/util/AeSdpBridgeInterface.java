package com.adventnet.servicedesk.util;

import org.json.JSONObject;

/**
 * The bridge from assets to the spaces module.
 */
public interface AeSdpBridgeInterface {

	/**
	 * {"site": {"id": ...}} for the space, with a null site when the space has none or is unknown.
	 */
	JSONObject getLocationObject(String spaceId) throws Exception;
}
