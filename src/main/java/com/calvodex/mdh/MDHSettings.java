/*
 * Reads the it_helpdesk flag from the DataStore settings on every call, through one shared
 * instance.
 */
package com.calvodex.mdh;

import com.adventnet.persistence.DataStore;

/**
 * Settings of the help desk instance.
 */
public class MDHSettings {
	private static MDHSettings instance = new MDHSettings();

	public static MDHSettings getInstance() {
		return instance;
	}

	public boolean isITHelpdesk() {
		return DataStore.getInstance().getSettings().optBoolean("it_helpdesk");
	}
}
