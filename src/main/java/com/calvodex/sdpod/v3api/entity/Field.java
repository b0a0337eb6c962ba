/*
 * Reads one field's declaration. The flags read false when the declaration omits them, and getName
 * throws when the name is missing.
 */
package com.calvodex.sdpod.v3api.entity;

import org.json.JSONObject;

/**
 * A field of an entity as entities.json declares it.
 */
public class Field {
	private JSONObject meta;

	public Field(JSONObject meta) {
		this.meta = meta;
	}

	public String getName() {
		return meta.getString("name");
	}

	public boolean isUnique() {
		return meta.optBoolean("unique");
	}

	public boolean isCollection() {
		return meta.optBoolean("collection");
	}

	public boolean isAddRefEntityEnabled() {
		return meta.optBoolean("add_ref_entity");
	}
}
