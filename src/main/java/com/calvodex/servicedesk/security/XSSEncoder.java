/*
 * Delegates to the OWASP encoder, so text such as <b> comes back as &lt;b&gt;.
 */
package com.calvodex.servicedesk.security;

import org.owasp.encoder.Encode;

/**
 * Escapes text for HTML.
 */
public class XSSEncoder {
	private static XSSEncoder instance = new XSSEncoder();

	public static XSSEncoder getInstance() {
		return instance;
	}

	public String encodeHTML(String text) {
		return Encode.forHtml(text);
	}
}
