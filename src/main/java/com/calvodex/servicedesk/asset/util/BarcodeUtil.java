/*
 * Tells whether a barcode is already on a stored asset. The result is true when DataStore.find
 * returns a row and false for a null barcode.
 */
package com.calvodex.servicedesk.asset.util;

import com.adventnet.persistence.DataStore;

/**
 * Barcodes of the stored resources.
 */
public class BarcodeUtil {
	private static BarcodeUtil instance = new BarcodeUtil();

	public static BarcodeUtil getInstance() {
		return instance;
	}

	public boolean isBarcodeAvail(String barcode) {
		return barcode != null && DataStore.getInstance().find("assets", "barcode", barcode) != null;
	}
}
