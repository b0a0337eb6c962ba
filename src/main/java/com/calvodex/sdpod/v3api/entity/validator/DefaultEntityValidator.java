/*
 * Checks an entity's unique fields against the stored table during a write. validate walks the
 * declared fields. For each unique field present in the request input, it calls
 * doIndividualUniqueCheck with the value that currentBean holds. A clash throws SDPAPIException
 * 4008; otherwise validate returns true.
 */
package com.calvodex.sdpod.v3api.entity.validator;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataStore;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The validator of entities that declare none: it checks that the unique fields the request gives
 * are not held by another stored record.
 */
public class DefaultEntityValidator {
	protected Entity entity;

	public DefaultEntityValidator(Entity entity) {
		this.entity = entity;
	}

	/**
	 * A hook that does nothing here, and subclasses can override it.
	 */
	public void preProcess(Map<String, FieldDiff> diff, EntityBeanObject currentBean) throws Exception {
	}

	public boolean validate(Map<String, FieldDiff> diff, EntityBeanObject currentBean, APIRequest req) throws Exception {
		for (Field field : entity.getFields()) {
			if (field.isUnique() && req.inputData.getCurrentBeanObject().has(field)) {
				doIndividualUniqueCheck(field, req.operation, diff, currentBean);
			}
		}
		return true;
	}

	protected boolean doIndividualUniqueCheck(Field field, EntityOperation oper, Map<String, FieldDiff> diff, EntityBeanObject currentBean) throws DataAccessException, Exception {
		Object value = currentBean.opt(field.getName());
		JSONArray rows = DataStore.getInstance().getTable(entity.getTable());
		// A missing or JSON-null value skips the scan, so empty values never clash.
		for (int i = 0; value != null && value != JSONObject.NULL && i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			// Values match by their string form, case-sensitively, so 10 and "10" clash. On
			// UPDATE, the row with the bean's own id is skipped, so a record may keep its own
			// value.
			if (String.valueOf(value).equals(String.valueOf(row.opt(field.getName()))) && !(oper == EntityOperation.UPDATE && row.optLong("id") == currentBean.optLong("id"))) {
				throw new SDPAPIException("Given field is not unique : " + value, 4008, field.getName(), true);
			}
		}
		return true;
	}
}
