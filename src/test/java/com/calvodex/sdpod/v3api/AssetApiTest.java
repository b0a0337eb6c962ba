/*
 * Drives the asset API through add, update, write and read from ServiceTestSupport, and reads
 * lookup ids with refId. assertRefused is given a response together with the expected status code
 * and field. Each test covers one group of asset rules against the stored assets, products, users,
 * states and sites.
 */
package com.calvodex.sdpod.v3api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Adding and updating assets through the API and the rules of AssetBeanValidator.
 */
class AssetApiTest extends ServiceTestSupport {

	/**
	 * Only the name, product and user are sent. State 2 and department 1 must be filled in, with
	 * the department coming from user 1.
	 */
	@Test
	void addStoresAssetInUseWithTheUsersDepartment() throws Exception {
		JSONObject added = add("{'name':'CHAIR-010','product':{'id':2},'user':{'id':1}}").getJSONObject("asset");
		JSONObject stored = read("assets/" + added.getLong("id"), "asset");
		assertEquals("CHAIR-010", stored.getString("name"));
		assertEquals(2, refId(stored, "state"));
		assertEquals(1, refId(stored, "department"));
	}

	/**
	 * Without an owner, the state comes out as 1 and the purchase cost as vendor 2's price of 500.
	 * A Purchase Cost entry in costs stops that fill-in.
	 */
	@Test
	void addWithoutOwnerIsInStoreAndTakesTheVendorPriceInItsCurrency() throws Exception {
		JSONObject stored = add("{'name':'CHAIR-011','product':{'id':2},'vendor':{'id':2}}").getJSONObject("asset");
		assertEquals(1, refId(stored, "state"));
		assertEquals(500.0, stored.getDouble("purchase_cost"));
		JSONObject withCost = add("{'name':'CHAIR-012','product':{'id':2},'vendor':{'id':2},'costs':[{'cost_factor':{'name':'Purchase Cost'},'amount':700}]}");
		assertFalse(withCost.getJSONObject("asset").has("purchase_cost"));
		assertRefused(add("{'name':'CHAIR-013','product':{'id':2},'costs':[{'id':1,'cost_factor':{'id':2},'amount':5}]}"), 4001, "costs");
	}

	/**
	 * chair-001 is refused on ADD as a name clash regardless of case. Asset 3 may still take it in
	 * the last line, because its own record does not count on UPDATE.
	 */
	@Test
	void nameAndBarcodeMustBeUnique() throws Exception {
		assertRefused(add("{'name':'chair-001','product':{'id':2}}"), 4008, "name");
		assertRefused(add("{'name':'CHAIR-020','barcode':'BC-001','product':{'id':2}}"), 4008, "barcode");
		assertRefused(update(3, "{'name':'LAPTOP-002'}"), 4008, "name");
		assertRefused(update(3, "{'barcode':'BC-002'}"), 4008, "barcode");
		// An empty barcode is refused as invalid with 4001, not as a clash.
		assertRefused(update(3, "{'barcode':''}"), 4001, "barcode");
		assertEquals("chair-001", update(3, "{'name':'chair-001'}").getJSONObject("asset").getString("name"));
	}

	/**
	 * Account 2 gives site 2 when no site is sent. Sending site 1 together with account 2 is
	 * refused without a field.
	 */
	@Test
	void siteComesFromTheAccountAndMustBelongToIt() throws Exception {
		assertEquals(2, refId(add("{'name':'CHAIR-030','product':{'id':2},'account':{'id':2}}").getJSONObject("asset"), "site"));
		assertRefused(add("{'name':'CHAIR-031','product':{'id':2},'account':{'id':2},'site':{'id':1}}"), 4001, null);
	}

	/**
	 * Product 1, and moving asset 5 into use, are both refused with 7001, the licence code.
	 */
	@Test
	void licenceRefusesITAssets() throws Exception {
		assertRefused(add("{'name':'PC-100','product':{'id':1}}"), 7001, null);
		assertRefused(update(5, "{'state':{'id':2},'user':{'id':1}}"), 7001, null);
	}

	/**
	 * A start without an end is refused on loan_end. Dates sent with a department but no user are
	 * refused without a field.
	 */
	@Test
	void loanDatesComeTogether() throws Exception {
		assertRefused(add("{'name':'CHAIR-040','product':{'id':2},'user':{'id':1},'loan_start':{'value':1765000000000}}"), 4001, "loan_end");
		assertRefused(add("{'name':'CHAIR-042','product':{'id':2},'department':{'id':1},'loan_start':{'value':1},'loan_end':{'value':2}}"), 4001, null);
	}

	/**
	 * Asset 3 keeps its purchase cost of 300 while its state, user and department change.
	 */
	@Test
	void updateMovesAnInStoreAssetToInUseWithTheUsersDepartment() throws Exception {
		update(3, "{'state':{'id':2},'user':{'id':1}}");
		JSONObject stored = read("assets/3", "asset");
		assertEquals(2, refId(stored, "state"));
		assertEquals(1, refId(stored, "user"));
		assertEquals(1, refId(stored, "department"));
		assertEquals(300, stored.getInt("purchase_cost"));
	}

	@Test
	void ownershipFollowsTheState() throws Exception {
		// a state without ownership clears the owner
		JSONObject inStore = update(4, "{'state':{'id':1}}").getJSONObject("asset");
		assertTrue(inStore.isNull("user") && inStore.isNull("department"));
		// Asset 6 may not lose its department or move to state 7 without a user. Product 3 with a
		// user but no parent is refused on used_by_asset.
		assertRefused(update(6, "{'department':null}"), 4001, "department");
		assertRefused(update(6, "{'state':{'id':7}}"), 4001, "user");
		assertRefused(add("{'name':'CHAIR-050','product':{'id':3},'state':{'id':2},'user':{'id':1}}"), 4001, "used_by_asset");
		// a parent without a user is kept on ADD, and must itself be an asset
		assertEquals(4, refId(add("{'name':'RAM-051','product':{'id':3},'state':{'id':2},'used_by_asset':{'id':4}}").getJSONObject("asset"), "used_by_asset"));
		assertRefused(add("{'name':'CHAIR-052','product':{'id':2},'state':{'id':2},'used_by_asset':{'id':99}}"), 4001, "used_by_asset");
	}

	@Test
	void toBeReturnedClearsLoanDatesAndParentAndNeedsAnOwner() throws Exception {
		// Asset 4 gets loan dates first, so the move to state 6 can be seen to clear them to
		// explicit nulls while keeping user 2.
		update(4, "{'loan_start':{'value':1765000000000},'loan_end':{'value':1765604800000}}");
		JSONObject stored = update(4, "{'state':{'id':6}}").getJSONObject("asset");
		assertTrue(stored.has("loan_start") && stored.isNull("loan_start") && stored.isNull("loan_end") && stored.isNull("used_by_asset"));
		assertEquals(2, refId(read("assets/4", "asset"), "user"));
		// Asset 3, which has no owner, is refused at state 6, and an ADD at state 6 may not bring
		// loan dates.
		assertRefused(update(3, "{'state':{'id':6}}"), 4001, "used_by_asset");
		assertRefused(add("{'name':'CHAIR-060','product':{'id':2},'state':{'id':6},'user':{'id':1},'loan_start':{'value':1},'loan_end':{'value':2}}"), 4001, "loan_start/loan_end");
	}

	/**
	 * Asset 1 may not enter state 6. With is_loanable, a department refuses the ADD, while state 5
	 * stores the flag as false. Asset 3 in state 5 refuses the flag on UPDATE.
	 */
	@Test
	void loanableRules() throws Exception {
		assertRefused(update(1, "{'state':{'id':6}}"), 4001, "state");
		assertRefused(add("{'name':'CHAIR-070','product':{'id':2},'is_loanable':true,'department':{'id':1}}"), 4001, null);
		assertFalse(add("{'name':'CHAIR-071','product':{'id':2},'is_loanable':true,'state':{'id':5}}").getJSONObject("asset").getBoolean("is_loanable"));
		update(3, "{'state':{'id':5}}");
		assertRefused(update(3, "{'is_loanable':true}"), 4001, "is_loanable");
	}

	@Test
	void purchaseCostMustExceedTheSalvageValue() throws Exception {
		// Asset 3 refuses a cost of 100 but takes 100.5, so its limit lies between the two. A cost
		// entry of 90 is also refused, as is an entry of 400 sent beside a purchase cost of 400.
		assertRefused(update(3, "{'purchase_cost':100}"), 4001, null);
		assertEquals(100.5, update(3, "{'purchase_cost':100.5}").getJSONObject("asset").getDouble("purchase_cost"));
		assertRefused(update(3, "{'costs':[{'id':2,'amount':90}]}"), 4001, null);
		assertRefused(update(3, "{'purchase_cost':400,'costs':[{'id':2,'amount':400}]}"), 4001, null);
		// an asset without salvage value falls back to the product's
		assertRefused(update(6, "{'purchase_cost':50}"), 4001, null);
	}

	@Test
	void cmdbEntitiesCheckTheSalvageValueOfTheirAsset() throws Exception {
		// workstationci 1 refuses a purchase cost of 500, while assetci 1 stores 900.
		assertRefused(write("admin", "PUT", "workstationci/1", "workstationci", "{'purchase_cost':500}"), 4001, null);
		JSONObject ci = write("admin", "PUT", "assetci/1", "assetci", "{'purchase_cost':900}").getJSONObject("assetci");
		assertEquals(900, ci.getInt("purchase_cost"));
	}

	@Test
	void networkAdaptersNeedAnAllowedTypeAndValidAddresses() throws Exception {
		// The two adapters' addresses are joined into ip_addresses, with the second kept as sent.
		// An octet of 256 is refused, as is a dhcp of maybe and any adapters on product 2.
		JSONObject stored = add("{'name':'BEAMER-010','product':{'id':4},'network_adapters':[{'ip_address':'10.0.0.5','dhcp':'yes'},{'ip_address':'10.0.0.6,fe80::1'}]}").getJSONObject("asset");
		assertEquals("10.0.0.5, 10.0.0.6,fe80::1", stored.getString("ip_addresses"));
		assertRefused(add("{'name':'BEAMER-011','product':{'id':4},'network_adapters':[{'ip_address':'10.0.0.256'}]}"), 4001, "ip_address");
		assertRefused(add("{'name':'BEAMER-012','product':{'id':4},'network_adapters':[{'ip_address':'10.0.0.7','dhcp':'maybe'}]}"), 4001, "dhcp");
		assertRefused(add("{'name':'CHAIR-080','product':{'id':2},'network_adapters':[{'ip_address':'10.0.0.8'}]}"), 4001, "network_adapters");
	}

	@Test
	void aSpaceTakesOnlyAssetsOfItsSite() throws Exception {
		// Space 1 takes an asset of site 1. Space 2 with site 1 is refused, as is a space without
		// a site.
		assertEquals(1, refId(add("{'name':'CHAIR-090','product':{'id':2},'site':{'id':1},'space':{'id':1}}").getJSONObject("asset"), "space"));
		assertRefused(add("{'name':'CHAIR-091','product':{'id':2},'site':{'id':1},'space':{'id':2}}"), 4001, "space");
		assertRefused(add("{'name':'CHAIR-092','product':{'id':2},'space':{'id':1}}"), 4001, "space");
	}

	@Test
	void restrictedUsersStayInTheirSites() throws Exception {
		// siteadmin is refused an ADD without a site and the move of asset 4 to state 6, and the
		// refusal leaves the asset's state at 2.
		assertRefused(write("siteadmin", "POST", "assets", "asset", "{'name':'CHAIR-100','product':{'id':2}}"), 4001, "site");
		assertRefused(write("siteadmin", "PUT", "assets/4", "asset", "{'state':{'id':6}}"), 4001, "user");
		assertEquals(2, refId(read("assets/4", "asset"), "state"));
	}
}
