/*
 * Carries one v3 API write from APIServlet to the entity's validator and listeners: operation,
 * entity, the input bean wrapped in InputData, a request policy and a map of transient values.
 * Validator and listeners pass data to each other through transient values under keys they share,
 * since all of them get this same object.
 */
package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;

import java.util.HashMap;

/**
 * One write request of the v3 API: its operation, entity, input and the transient values that the
 * validator and listeners pass on to each other.
 */
public class APIRequest {
	public EntityOperation operation;
	public Entity entity;
	public InputData inputData;
	public RequestPolicy requestPolicy = new RequestPolicy();
	/**
	 * A plain HashMap without locking; every write runs on one thread while holding the store's
	 * lock.
	 */
	private HashMap<String, Object> transientValues = new HashMap<String, Object>();

	public APIRequest(EntityOperation operation, Entity entity, EntityBeanObject input) {
		this.operation = operation;
		this.entity = entity;
		// APIServlet builds a separate merged bean for updates, so this one holds only what the
		// client sent.
		this.inputData = new InputData(input);
	}

	public Object getTransientValue(String key) {
		return transientValues.get(key);
	}

	public void setTransientValue(String key, Object value) {
		transientValues.put(key, value);
	}

	/**
	 * Requests made by the server itself on behalf of another request; the servlet makes none.
	 */
	public boolean isSubRequest() {
		return false;
	}

	public static class InputData {
		private EntityBeanObject currentBean;

		InputData(EntityBeanObject currentBean) {
			this.currentBean = currentBean;
		}

		public EntityBeanObject getCurrentBeanObject() {
			return currentBean;
		}
	}

	public static class RequestPolicy {
		public boolean skipBasicValidation = false;
	}
}
