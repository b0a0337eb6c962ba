/*
 * Answers questions about stored assets, their products and product types, and moves assets
 * between states. Most lookups read one DataStore record and follow a reference with
 * DataStore.refId: asset to product, product to product type, asset to user or site. The license
 * check counts IT assets against the allowance from LicenseServer. handleState changes the asset
 * record in place and appends a history row, with ResourceStateInfoUtil deciding whether the
 * ownership fields are kept.
 */
package com.adventnet.servicedesk.asset.util;

import com.adventnet.persistence.DataStore;
import com.adventnet.servicedesk.setup.util.ResourceStateInfoUtil;
import com.calvodex.license.LicenseServer;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.validator.routines.InetAddressValidator;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lookups and changes of assets, their products and product types.
 */
public class AssetUtil {
	private static AssetUtil instance = new AssetUtil();

	public static AssetUtil getInstance() {
		return instance;
	}

	private JSONObject getProductType(Long productId) {
		return DataStore.getInstance().get("product_types", getComponentTypeId(productId));
	}

	/**
	 * The product type id of the product.
	 */
	public Long getComponentTypeId(Long productId) {
		return DataStore.refId(DataStore.getInstance().get("products", productId), "product_type");
	}

	/**
	 * The id of the product type with this name.
	 */
	public Long getComponentTypeId(String typeName) {
		JSONObject type = DataStore.getInstance().find("product_types", "name", typeName);
		// No type with that name gives null rather than 0.
		return type == null ? null : type.optLong("id");
	}

	/**
	 * The product type name of the product.
	 */
	public String getComponentType(Long productId) {
		JSONObject type = getProductType(productId);
		return type == null ? null : type.optString("name");
	}

	/**
	 * The current name of the built-in product type with this default name.
	 */
	public String getEditedProductType(String defaultName) {
		JSONObject type = DataStore.getInstance().find("product_types", "default_name", defaultName);
		// Falls back to the default name itself, so callers always get a name to show.
		return type == null ? defaultName : type.optString("name");
	}

	public boolean isComponent(Long productId) {
		JSONObject product = DataStore.getInstance().get("products", productId);
		// A product that is not stored counts as not a component, so isAsset accepts an asset
		// whose product is unknown.
		return product != null && product.optBoolean("is_component");
	}

	public boolean isITAsset(Long productId) {
		JSONObject type = getProductType(productId);
		return type != null && type.optBoolean("is_it");
	}

	public boolean isITResource(Long productId) {
		// Same answer as isITAsset: only the product type's is_it flag decides.
		return isITAsset(productId);
	}

	/**
	 * Whether a stored resource with this id exists and is not a component.
	 */
	public boolean isAsset(Long resourceId) {
		JSONObject asset = DataStore.getInstance().get("assets", resourceId);
		return asset != null && !isComponent(DataStore.refId(asset, "product"));
	}

	public Long getParentResourceID(Long resourceId) {
		return DataStore.refId(DataStore.getInstance().get("assets", resourceId), "used_by_asset");
	}

	public boolean isActiveUser(Long userId) {
		JSONObject user = DataStore.getInstance().get("users", userId);
		// A user record without an active field counts as active; only a stored false, or no
		// record at all, makes the user inactive.
		return user != null && user.optBoolean("active", true);
	}

	public boolean isAssetOwnedByInactiveUser(Long resourceId) {
		Long userId = DataStore.refId(DataStore.getInstance().get("assets", resourceId), "user");
		// An asset with no user reference is never reported; a user id that points at no stored
		// user is reported, because isActiveUser answers false for it.
		return userId != null && !isActiveUser(userId);
	}

	public Long getDepartmentIdForUser(Long userId) {
		return DataStore.refId(DataStore.getInstance().get("users", userId), "department");
	}

	/**
	 * Id and name of the stored assets in the given sites (all assets when siteIds is null).
	 */
	public Map<Long, String> getSiteAssetListToSelect(Object[] siteIds, Object searchText, Object assetType, Object state, Object userId) {
		Map<Long, String> assets = new LinkedHashMap<Long, String>();
		JSONArray rows = DataStore.getInstance().getTable("assets");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject asset = rows.getJSONObject(i);
			// A null siteIds means no site filter; otherwise the asset's site id must equal an
			// element, so the elements must be Long values, since an Integer 5 never equals 5L.
			if (siteIds == null || java.util.Arrays.asList(siteIds).contains(DataStore.refId(asset, "site"))) {
				assets.put(asset.optLong("id"), asset.optString("name"));
			}
		}
		return assets;
	}

	public boolean isValidIp(String ip) {
		return InetAddressValidator.getInstance().isValidInet4Address(ip);
	}

	public boolean isLicenseCountAvailable() {
		int itAssets = 0;
		JSONArray rows = DataStore.getInstance().getTable("assets");
		for (int i = 0; i < rows.length(); i++) {
			if (isITAsset(DataStore.refId(rows.getJSONObject(i), "product"))) {
				itAssets++;
			}
		}
		// Strictly less: with an allowance of 10 and 10 IT assets stored, no further IT asset
		// fits. Every stored asset counts, whatever its state.
		return itAssets < getWorkstationCount();
	}

	public int getWorkstationCount() {
		return LicenseServer.getInstance().getAllowedITAssetCount();
	}

	/**
	 * Whole days from the start date to the end date.
	 */
	public int printDiff(Date startDate, Date endDate, String startTime, String endTime) {
		// Truncates toward zero, so 36 hours gives 1 and an end 36 hours before the start gives
		// -1.
		return (int) TimeUnit.MILLISECONDS.toDays(endDate.getTime() - startDate.getTime());
	}

	/**
	 * Moves the resource to the state, clears its owner and loan dates when that state has no
	 * ownership, and records the change in the state history.
	 */
	public void handleState(Boolean isReturn, Long resourceId, Long stateId, Long changedBy, boolean updateHistory, String comments) {
		DataStore store = DataStore.getInstance();
		JSONObject asset = store.get("assets", resourceId);
		// The state is stored as a reference object holding only the id, and the asset is changed
		// in place; an asset that is not stored fails here, before any history is written.
		asset.put("state", new JSONObject().put("id", stateId));
		if (!ResourceStateInfoUtil.getInstance().isOwnershipEnabled(stateId)) {
			// Without ownership, owner, department, parent asset and loan dates are set to
			// JSONObject.NULL, so the keys stay with null values rather than disappearing.
			for (String field : new String[] { "user", "department", "used_by_asset", "loan_start", "loan_end" }) {
				asset.put(field, JSONObject.NULL);
			}
		}
		// A history row is added even when the asset was already in this state; a null comment is
		// stored as JSONObject.NULL.
		JSONObject history = new JSONObject().put("resource", new JSONObject().put("id", resourceId)).put("state", new JSONObject().put("id", stateId));
		store.add("asset_state_history", history.put("by", new JSONObject().put("id", changedBy)).put("comments", comments == null ? JSONObject.NULL : comments));
	}

	public void changeLoanEnd(Long resourceId, Long endTime) {
		DataStore.getInstance().get("assets", resourceId).put("loan_end", new JSONObject().put("value", endTime));
	}
}
