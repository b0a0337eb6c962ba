/*
 * Makes one nonce per request and caches it as the cspNonce attribute, so every call during the
 * same request returns the same value. The 16 random bytes become 24 Base64 characters.
 */
package com.calvodex.servicedesk.security;

import java.security.SecureRandom;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

/**
 * The Content-Security-Policy nonce of a request: random, made once per request and kept on it.
 */
public class SecurityUtil {
	private static SecurityUtil instance = new SecurityUtil();
	private SecureRandom random = new SecureRandom();

	public static SecurityUtil getInstance() {
		return instance;
	}

	public String getCSPNonce(HttpServletRequest request) {
		String nonce = (String) request.getAttribute("cspNonce");
		if (nonce == null) {
			byte[] bytes = new byte[16];
			random.nextBytes(bytes);
			nonce = Base64.getEncoder().encodeToString(bytes);
			request.setAttribute("cspNonce", nonce);
		}
		return nonce;
	}
}
