/*
 * Answers the asset API's questions by scanning stored tables through DataStore. It covers state
 * ownership, cost factors, child resources, adapter rules, vendor prices, name clashes and site
 * access. Most methods are static, and the few instance ones are reached through the shared
 * instance. Each scan walks the whole table it reads.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.persistence.DataStore;
import com.adventnet.servicedesk.asset.util.AssetUtil;
import com.adventnet.servicedesk.common.util.CommonAssetUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.validator.routines.InetAddressValidator;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lookups of the asset API over the stored assets, states, products and users.
 */
public class AssetApiUtil {
	private static AssetApiUtil instance = new AssetApiUtil();

	public static AssetApiUtil getInstance() {
		return instance;
	}

	public static Long getAssetStateId(String stateName) {
		return CommonAssetUtil.getInstance().getAssetStateId(stateName);
	}

	/**
	 * Ids of the states whose ownership is mandatory, or optional when optionalOwnership is true.
	 */
	public static ArrayList<Long> getOwnerMandatoryStates(boolean optionalOwnership) {
		ArrayList<Long> stateIds = new ArrayList<Long>();
		JSONArray states = DataStore.getInstance().getTable("asset_states");
		for (int i = 0; i < states.length(); i++) {
			// A state whose ownership is neither of these two words is in neither list.
			if ((optionalOwnership ? "optional" : "mandatory").equals(states.getJSONObject(i).optString("ownership"))) {
				stateIds.add(states.getJSONObject(i).optLong("id"));
			}
		}
		return stateIds;
	}

	/**
	 * The cost factor id of the stored cost entry with this id.
	 */
	public static Long getCostFactorIdForResourceCostId(Long costId) {
		// Assets are searched before CIs, and the first entry with this id wins. costId must not
		// be null, because it is the receiver of equals.
		for (String table : new String[] { "assets", "cis" }) {
			JSONArray resources = DataStore.getInstance().getTable(table);
			for (int i = 0; i < resources.length(); i++) {
				JSONArray costs = resources.getJSONObject(i).optJSONArray("costs", new JSONArray());
				for (int j = 0; j < costs.length(); j++) {
					if (costId.equals(costs.getJSONObject(j).optLong("id"))) {
						return DataStore.refId(costs.getJSONObject(j), "cost_factor");
					}
				}
			}
		}
		return null;
	}

	/**
	 * Ids of the resources whose parent is this asset.
	 */
	public static List<Long> getImmediateAssociatedResources(Long assetId, boolean includeComponents) {
		List<Long> resourceIds = new ArrayList<Long>();
		JSONArray assets = DataStore.getInstance().getTable("assets");
		// Only direct children count, so an asset whose parent is itself a child of assetId is not
		// returned. A null assetId gives an empty list.
		for (int i = 0; assetId != null && i < assets.length(); i++) {
			if (assetId.equals(DataStore.refId(assets.getJSONObject(i), "used_by_asset"))) {
				resourceIds.add(assets.getJSONObject(i).optLong("id"));
			}
		}
		return resourceIds;
	}

	public static boolean isNWAdapterAllowed(Long productTypeId) {
		JSONObject type = DataStore.getInstance().get("product_types", productTypeId);
		// An unknown product type reads as not allowed.
		return type != null && type.optBoolean("network_adapters");
	}

	public static boolean isIpv6Address(String address) {
		// Checks the text as an IPv6 address with commons-validator: fe80::1 passes, while IPv4
		// text gives false.
		return InetAddressValidator.getInstance().isValidInet6Address(address);
	}

	/**
	 * The vendor's price for the product, or null when the vendor quotes none.
	 */
	public static Double getPriceForVendor(Long vendorId, Long productId) {
		JSONObject product = DataStore.getInstance().get("products", productId);
		JSONArray vendors = product == null ? new JSONArray() : product.optJSONArray("vendors", new JSONArray());
		for (int i = 0; i < vendors.length(); i++) {
			// vendorId must not be null. A missing product or vendor list gives null.
			if (vendorId.equals(vendors.getJSONObject(i).optLong("id"))) {
				return vendors.getJSONObject(i).optDouble("price");
			}
		}
		return null;
	}

	/**
	 * Whether a stored asset has this name, ignoring case.
	 */
	public boolean isAssetExist(String assetName) {
		JSONArray assets = DataStore.getInstance().getTable("assets");
		for (int i = 0; i < assets.length(); i++) {
			// A stored asset without a name reads as an empty string here. CHAIR-001 and chair-001
			// count as the same name.
			if (assets.getJSONObject(i).optString("name").equalsIgnoreCase(assetName)) {
				return true;
			}
		}
		return false;
	}

	public boolean isComponentByResourceId(Long resourceId) {
		JSONObject asset = DataStore.getInstance().get("assets", resourceId);
		// A missing asset gives false without asking AssetUtil.
		return asset != null && AssetUtil.getInstance().isComponent(DataStore.refId(asset, "product"));
	}

	/**
	 * Whether the user's site is one of the logged-in user's sites.
	 */
	public boolean isLoggedUserAllowedForUser(Long userId) {
		ServiceDeskUtil sdUtil = ServiceDeskUtil.getInstance();
		return sdUtil.getAssociatedSites(sdUtil.getUserId()).contains(sdUtil.getUserSite(userId));
	}

	/**
	 * Whether the department's site is one of the user's sites.
	 */
	public boolean isUserAllowedForDepartment(Long userId, Long departmentId) {
		Long siteId = DataStore.refId(DataStore.getInstance().get("departments", departmentId), "site");
		return ServiceDeskUtil.getInstance().getAssociatedSites(userId).contains(siteId);
	}

	public String getCombinedIPAddress(List<String> addresses) {
		return String.join(", ", addresses);
	}
}
