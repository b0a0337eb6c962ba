/*
 * Sends one mail per loaned resource to the user its loan was made to, saying either that the
 * asset came back or when the loan now ends. Both public methods hand the same resource array to
 * notifyBorrower, which follows each resource's loan, borrower and asset references through the
 * DataStore and differs only in subject and body text.
 */
package com.adventnet.servicedesk.asset.util;

import com.adventnet.persistence.DataStore;
import com.calvodex.mail.MailServer;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mails the borrower of a loan about its assets.
 */
public class AssetNotificationUtil {
	private static AssetNotificationUtil instance = new AssetNotificationUtil();

	public static AssetNotificationUtil getInstance() {
		return instance;
	}

	public void notifyReturnAssets(JSONArray loanResources) {
		notifyBorrower(loanResources, "Loaned asset returned", false);
	}

	public void notifyAssetLoanExtendInfo(JSONArray loanResources) {
		notifyBorrower(loanResources, "Asset loan extended", true);
	}

	private void notifyBorrower(JSONArray loanResources, String subject, boolean withEnd) {
		DataStore store = DataStore.getInstance();
		for (int i = 0; i < loanResources.length(); i++) {
			JSONObject resource = loanResources.getJSONObject(i);
			JSONObject loan = store.get("loans", DataStore.refId(resource, "loan"));
			JSONObject borrower = store.get("users", DataStore.refId(loan, "loaned_to"));
			JSONObject asset = store.get("assets", DataStore.refId(resource, "asset"));
			// A resource whose borrower or asset is not stored is skipped without mail, and the
			// rest of the array is still sent.
			if (borrower != null && asset != null) {
				// Only an extension reads end_time, as epoch milliseconds printed by
				// Date.toString, so a returned resource needs no end time.
				String body = "The loan of " + asset.optString("name") + (withEnd ? " now ends on " + new Date(resource.getJSONObject("end_time").getLong("value")) : " is returned") + ".";
				MailServer.getInstance().send(borrower.optString("email"), subject, body);
			}
		}
	}
}
