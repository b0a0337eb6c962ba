/*
 * Groups account lookups for a service-provider setup: AccountUtil maps accounts to sites and
 * back, and MSPDeskUtil finds departments through the account of each department's site. Both
 * helpers are single shared instances held in static fields and reached through the static
 * getters, and MSPDeskUtil uses the shared AccountUtil for every department row.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.DataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Accounts (customers of a service provider) and their sites and departments.
 */
public class MSPFactory {
	private static AccountUtil accountUtil = new AccountUtil();
	private static MSPDeskUtil mspDeskUtil = new MSPDeskUtil();

	public static AccountUtil getAccountUtil() {
		return accountUtil;
	}

	public static MSPDeskUtil getMSPDeskUtil() {
		return mspDeskUtil;
	}

	public static class AccountUtil {

		public Long getDefaultSiteForAccount(Long accountId) {
			return DataStore.refId(DataStore.getInstance().get("accounts", accountId), "default_site");
		}

		public Long getAccountForSite(Long siteId) {
			return DataStore.refId(DataStore.getInstance().get("sites", siteId), "account");
		}

		public boolean isMSPOrganization(Long accountId) {
			JSONObject account = DataStore.getInstance().get("accounts", accountId);
			// An account without the flag, or one that is not stored, is not a provider
			// organization.
			return account != null && account.optBoolean("msp_organization");
		}

		/**
		 * Id and name of the account's sites.
		 */
		public Map<Long, String> getSitesForAccount(Long accountId) {
			Map<Long, String> sites = new LinkedHashMap<Long, String>();
			JSONArray rows = DataStore.getInstance().getTable("sites");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject site = rows.getJSONObject(i);
				// A null account id matches nothing, so the result is empty rather than the sites
				// without an account.
				if (accountId != null && accountId.equals(DataStore.refId(site, "account"))) {
					// LinkedHashMap keeps the table's row order.
					sites.put(site.optLong("id"), site.optString("name"));
				}
			}
			return sites;
		}
	}

	public static class MSPDeskUtil {

		/**
		 * Ids of the departments in the sites of these accounts.
		 */
		public List<Long> getDepartmentIDsForAccounts(Long[] accountIds) {
			List<Long> departments = new ArrayList<Long>();
			JSONArray rows = DataStore.getInstance().getTable("departments");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject department = rows.getJSONObject(i);
				// Each department costs one site lookup to find its account; the account ids are
				// compared with equals, so they must be Long values.
				if (Arrays.asList(accountIds).contains(accountUtil.getAccountForSite(DataStore.refId(department, "site")))) {
					departments.add(department.optLong("id"));
				}
			}
			return departments;
		}
	}
}
