/*
 * Holds one field's value before and after an update, as the getters return them. The constructor
 * stores the values as given, with no copying or checks.
 */
package com.calvodex.sdpod.v3api;

/**
 * One changed field of an UPDATE: a lookup object stands as its id (Long), null as null.
 */
public class FieldDiff {
	private String name;
	private Object oldValue;
	private Object newValue;

	public FieldDiff(String name, Object oldValue, Object newValue) {
		this.name = name;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
