/*
 * Loads SDResources.properties once into a Properties shared by all instances and answers message
 * lookups from it, using MessageFormat when arguments are given.
 */
package com.adventnet.servicedesk.utils;

import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * The user's messages from SDResources.properties; a key that is not there is answered as is.
 */
public class SDResourceBundle {
	private static Properties messages;

	public SDResourceBundle(Long userId) throws Exception {
		// The class lock lets only the first constructor read the file even when threads construct
		// at once; messages is set only after a complete load.
		synchronized (SDResourceBundle.class) {
			if (messages == null) {
				Properties loaded = new Properties();
				loaded.load(new InputStreamReader(SDResourceBundle.class.getResourceAsStream("/SDResources.properties"), "UTF-8"));
				messages = loaded;
			}
		}
	}

	public String getString(String key) {
		// A missing key comes back as the key itself, so getString(key, args) formats the key
		// text.
		return messages.getProperty(key, key);
	}

	public String getString(String key, Object[] args) {
		return MessageFormat.format(getString(key), args);
	}
}
