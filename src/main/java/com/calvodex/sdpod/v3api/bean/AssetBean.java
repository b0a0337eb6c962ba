/*
 * Gives typed access to an asset record held as JSON. Text and number getters check isNull first,
 * so an absent or JSON-null field reads as null rather than as org.json's defaults. Lookup fields
 * come either as the whole object or, through DataStore.refId, as an id. Setters go through putRef
 * or putOrNull, so a null is stored as an explicit JSON null instead of dropping the key.
 */
package com.calvodex.sdpod.v3api.bean;

import com.adventnet.persistence.DataStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An asset (or an asset CI). Getters give null when the field is absent or null; setters given
 * null store an explicit null.
 */
public class AssetBean extends EntityBeanObject {

	public AssetBean(String json) {
		super(json);
	}

	public String getAssetName() {
		// Without the isNull check, optString would give an empty string for a missing or null
		// name.
		return isNull("name") ? null : optString("name");
	}

	public String getBarCode() {
		return isNull("barcode") ? null : optString("barcode");
	}

	public JSONObject getAssetState() {
		return optJSONObject("state");
	}

	public Long getAssetStateId() {
		return DataStore.refId(this, "state");
	}

	public void setState(Long stateId) {
		putRef("state", stateId);
	}

	public JSONObject getProduct() {
		return optJSONObject("product");
	}

	public Long getProductId() {
		return DataStore.refId(this, "product");
	}

	public JSONObject getUser() {
		return optJSONObject("user");
	}

	public Long getUserID() {
		return DataStore.refId(this, "user");
	}

	public void setUser(JSONObject user) {
		putOrNull("user", user);
	}

	public JSONObject getDepartment() {
		return optJSONObject("department");
	}

	public Long getDepartmentID() {
		return DataStore.refId(this, "department");
	}

	public void setDepartmentId(Long departmentId) {
		putRef("department", departmentId);
	}

	public JSONObject getUsedByAsset() {
		return optJSONObject("used_by_asset");
	}

	public Long getUsedByAssetID() {
		return DataStore.refId(this, "used_by_asset");
	}

	public void setUsedByAssetID(Long assetId) {
		putRef("used_by_asset", assetId);
	}

	public Long getSiteID() {
		return DataStore.refId(this, "site");
	}

	public void setSite(Long siteId) {
		putRef("site", siteId);
	}

	public Long getAccountID() {
		return DataStore.refId(this, "account");
	}

	public JSONObject getLoanStart() {
		return optJSONObject("loan_start");
	}

	public JSONObject getLoanEnd() {
		return optJSONObject("loan_end");
	}

	public Double getPurchaseCost() {
		// optDouble alone would give NaN for a missing field, and the check turns that into null.
		// Stored text such as "300" is parsed to 300.0.
		return isNull("purchase_cost") ? null : optDouble("purchase_cost");
	}

	/**
	 * Stores the cost as the given text, and getPurchaseCost parses it back.
	 */
	public void setPurchaseCost(String purchaseCost) {
		putOrNull("purchase_cost", purchaseCost);
	}

	public JSONArray getNetworkInfo() {
		return optJSONArray("network_adapters");
	}

	/**
	 * Takes one string for all addresses rather than a list.
	 */
	public void setIPAddresses(String ipAddresses) {
		putOrNull("ip_addresses", ipAddresses);
	}

	public boolean getIsPersonal() {
		// An absent flag reads as false.
		return optBoolean("is_personal");
	}

	public void setIsPersonal(boolean isPersonal) {
		put("is_personal", isPersonal);
	}

	public boolean isLoanable() {
		return optBoolean("is_loanable");
	}

	public void setLoanable(boolean loanable) {
		put("is_loanable", loanable);
	}

	public void setProductChange(Boolean productChange) {
		putOrNull("is_product_modified", productChange);
	}

	public boolean getRetainUserSite() {
		return optBoolean("retain_user_site");
	}
}
