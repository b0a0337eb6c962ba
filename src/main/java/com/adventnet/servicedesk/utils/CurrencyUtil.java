/*
 * Gives the exchange rate of a vendor's currency, following vendor to currency in the DataStore.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.DataStore;

import org.json.JSONObject;

/**
 * Currencies of vendors.
 */
public class CurrencyUtil {

	/**
	 * {"currencyExchangeRate": rate} of the vendor's currency; 1 when the vendor has none.
	 */
	public JSONObject getVendorCurrencyInfo(Long vendorId) {
		DataStore store = DataStore.getInstance();
		JSONObject currency = store.get("currencies", DataStore.refId(store.get("vendors", vendorId), "currency"));
		// A currency without exchange_rate also gives 1, so callers can always multiply by the
		// result.
		return new JSONObject().put("currencyExchangeRate", currency == null ? 1d : currency.optDouble("exchange_rate", 1d));
	}
}
