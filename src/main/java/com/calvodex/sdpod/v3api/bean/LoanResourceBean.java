/*
 * Reads a loan resource record: the loaned asset, its loan, its comments, its return flag, and its
 * start and end times as plain numbers through getDateValue.
 */
package com.calvodex.sdpod.v3api.bean;

import org.json.JSONObject;

/**
 * A loaned asset of a loan. Getters give null when the field is absent or null.
 */
public class LoanResourceBean extends EntityBeanObject {

	public LoanResourceBean(String json) {
		super(json);
	}

	public JSONObject getAsset() {
		return optJSONObject("asset");
	}

	public JSONObject getLoan() {
		return optJSONObject("loan");
	}

	public String getComments() {
		return isNull("comments") ? null : optString("comments");
	}

	public boolean getIsReturned() {
		// An absent flag reads as false, so a resource counts as not returned until the field is
		// set.
		return optBoolean("is_returned");
	}

	public Long getLoanStartDateValue() {
		return getDateValue("start_time");
	}

	public Long getLoanEndDateValue() {
		return getDateValue("end_time");
	}
}
