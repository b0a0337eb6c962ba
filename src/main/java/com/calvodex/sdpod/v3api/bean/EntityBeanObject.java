/*
 * Wraps an entity record in a JSONObject and adds helpers for the entity beans to build on. The
 * helpers read lookup and date fields and write ids or explicit nulls.
 */
package com.calvodex.sdpod.v3api.bean;

import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.entity.Field;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A record of an entity as a JSON object.
 */
public class EntityBeanObject extends JSONObject {

	public EntityBeanObject(String json) {
		super(json);
	}

	public boolean has(Field field) {
		return has(field.getName());
	}

	public JSONArray optJSONArray(Field field) {
		return optJSONArray(field.getName());
	}

	/**
	 * The lookup field as a bean of its own, or null when it is absent or null.
	 */
	public EntityBeanObject getEntityBeanObject(String name) {
		JSONObject value = optJSONObject(name);
		// The bean is built from the text form, so the result is a separate copy and changing it
		// leaves this record as it was.
		return value == null ? null : new EntityBeanObject(value.toString());
	}

	public Long getId() {
		return has("id") && !isNull("id") ? optLong("id") : null;
	}

	/**
	 * Whether the input of the request being served gave this field.
	 */
	public boolean isUserGivenField(String name) {
		return APIContext.getAPIRequest().inputData.getCurrentBeanObject().has(name);
	}

	protected Long getDateValue(String name) {
		JSONObject value = optJSONObject(name);
		// Dates are objects that hold a value. {"value":1765000000000} gives 1765000000000, and a
		// missing object or value gives null.
		return value == null || !value.has("value") ? null : value.optLong("value");
	}

	protected void putRef(String name, Long id) {
		// putRef("state", 2L) stores {"id":2}, and a null id stores JSON null.
		put(name, id == null ? JSONObject.NULL : new JSONObject().put("id", id));
	}

	protected void putOrNull(String name, Object value) {
		// JSONObject.put with a null value would remove the key, so JSONObject.NULL is stored to
		// keep the key present and null.
		put(name, value == null ? JSONObject.NULL : value);
	}
}
