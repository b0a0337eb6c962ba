/*
 * Keeps loan figures on stored assets and loans by changing the objects that DataStore.get
 * returns. getLoanResources collects a loan's resources. checkAndCloseLoan and checkAndExtendLoan
 * then read them to set the loan's status or end time.
 */
package com.calvodex.servicedesk.asset.loan.util;

import com.adventnet.persistence.DataStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loans of assets: how often and how long an asset was loaned, and closing or extending a loan
 * from its resources.
 */
public class AssetLoanUtil {
	private static AssetLoanUtil instance = new AssetLoanUtil();

	public static AssetLoanUtil getInstance() {
		return instance;
	}

	public void addLoanFrequency(Long resourceId, int loanedDays) {
		JSONObject asset = DataStore.getInstance().get("assets", resourceId);
		// Missing counts start at 0. With loanedDays 5, loan_count 2 and loaned_days 10 become 3
		// and 15.
		asset.put("loan_count", asset.optInt("loan_count") + 1);
		asset.put("loaned_days", asset.optInt("loaned_days") + loanedDays);
	}

	private List<JSONObject> getLoanResources(Long loanId) {
		List<JSONObject> resources = new ArrayList<JSONObject>();
		JSONArray rows = DataStore.getInstance().getTable("loan_resources");
		for (int i = 0; i < rows.length(); i++) {
			if (loanId.equals(DataStore.refId(rows.getJSONObject(i), "loan"))) {
				resources.add(rows.getJSONObject(i));
			}
		}
		return resources;
	}

	/**
	 * Closes the loan when all its resources are returned.
	 */
	public void checkAndCloseLoan(Long loanId) {
		// One unreturned resource leaves the loan open, while a loan with no resources is closed.
		for (JSONObject resource : getLoanResources(loanId)) {
			if (!resource.optBoolean("is_returned")) {
				return;
			}
		}
		DataStore.getInstance().get("loans", loanId).put("status", "Closed");
	}

	/**
	 * Moves the loan's end to the latest end of its resources.
	 */
	public void checkAndExtendLoan(Long loanId) {
		long end = 0;
		for (JSONObject resource : getLoanResources(loanId)) {
			// Every resource needs an end_time object, or getJSONObject throws. Ends of 100 and
			// 250 give 250, and no resources give 0.
			end = Math.max(end, resource.getJSONObject("end_time").optLong("value"));
		}
		DataStore.getInstance().get("loans", loanId).put("end_time", new JSONObject().put("value", end));
	}
}
