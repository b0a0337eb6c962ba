// Stand-in for the licence server, which cannot be had here. It always refuses: this is not an MSP
// edition and no IT asset is allowed, so adding an IT asset answers 7001.
package com.calvodex.license;

public class LicenseServer {
	private static LicenseServer instance = new LicenseServer();

	public static LicenseServer getInstance() {
		return instance;
	}

	public boolean isMSPEdition() {
		return false;
	}

	public int getAllowedITAssetCount() {
		return 0;
	}
}
