/*
 * A checked exception that carries a numeric status code and an optional field name beside its
 * message. Callers can report both which rule refused a request and which field it concerned.
 */
package com.calvodex.sdpod.v3api;

/**
 * A request the API refuses: a status code (4001 invalid, 4008 not unique, 4012 mandatory, 7001
 * licence), the field it concerns and a message. The servlet answers it with HTTP 400.
 */
public class SDPAPIException extends Exception {
	private int statusCode;
	private String field;

	public SDPAPIException(String message, int statusCode, String field, boolean isUniqueError) {
		this(message, statusCode, field);
	}

	public SDPAPIException(String message, int statusCode, String field) {
		super(message);
		this.statusCode = statusCode;
		this.field = field;
	}

	/**
	 * Leaves the field null, for refusals that concern no single field.
	 */
	public SDPAPIException(String message, int statusCode) {
		this(message, statusCode, null);
	}

	/**
	 * Leaves the message null, so only the code and the field are known.
	 */
	public SDPAPIException(int statusCode, String field) {
		this(null, statusCode, field);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getField() {
		return field;
	}
}
