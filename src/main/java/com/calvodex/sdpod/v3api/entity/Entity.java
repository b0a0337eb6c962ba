/*
 * Loads the entity declarations from the classpath file /entities.json once and indexes them by
 * path. Each Entity wraps its declaration JSON and turns it into Field objects. newBean,
 * newValidator and newListeners build objects by reflection from the class names the declaration
 * gives. They fall back to EntityBeanObject and DefaultEntityValidator when none is given.
 */
package com.calvodex.sdpod.v3api.entity;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.validator.DefaultEntityValidator;
import com.calvodex.sdpod.v3api.listener.EntityListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An entity of the v3 API as src/main/resources/entities.json declares it: its name, path, table,
 * group, bean class, validator, listeners and fields.
 */
public class Entity {
	private static Map<String, Entity> entitiesByPath;
	private JSONObject meta;
	private List<Field> fields = new ArrayList<Field>();

	private Entity(JSONObject meta) {
		this.meta = meta;
		JSONArray fieldArr = meta.optJSONArray("fields");
		// A declaration without a fields array gives an empty list.
		for (int i = 0; fieldArr != null && i < fieldArr.length(); i++) {
			fields.add(new Field(fieldArr.getJSONObject(i)));
		}
	}

	/**
	 * The entity served at the given path, or null when there is none.
	 */
	public static synchronized Entity forPath(String path) throws Exception {
		// Because the method is synchronized, the first caller loads the file while others wait,
		// so the map is filled only once.
		if (entitiesByPath == null) {
			entitiesByPath = new LinkedHashMap<String, Entity>();
			JSONArray arr = new JSONArray(new String(Entity.class.getResourceAsStream("/entities.json").readAllBytes(), "UTF-8"));
			for (int i = 0; i < arr.length(); i++) {
				Entity entity = new Entity(arr.getJSONObject(i));
				// A later declaration with the same path replaces an earlier one.
				entitiesByPath.put(entity.getPath(), entity);
			}
		}
		return entitiesByPath.get(path);
	}

	public String getName() {
		return meta.getString("name");
	}

	public String getPath() {
		// Falls back to the name when no path is declared.
		return meta.optString("path", getName());
	}

	public String getTable() {
		return meta.getString("table");
	}

	public String getGroup() {
		return meta.optString("group");
	}

	public List<Field> getFields() {
		return fields;
	}

	/**
	 * A new bean of the entity's bean class holding a copy of the given record.
	 */
	public EntityBeanObject newBean(JSONObject record) throws Exception {
		// The bean name is a simple class name in the bean package. The class needs a public
		// constructor that takes the record's JSON text.
		Class<?> beanClass = Class.forName("com.calvodex.sdpod.v3api.bean." + meta.optString("bean", "EntityBeanObject"));
		return (EntityBeanObject) beanClass.getConstructor(String.class).newInstance(record.toString());
	}

	public DefaultEntityValidator newValidator() throws Exception {
		// Unlike the bean, the validator is given as a full class name. The class needs a public
		// constructor that takes the Entity.
		String className = meta.optString("validator", DefaultEntityValidator.class.getName());
		return (DefaultEntityValidator) Class.forName(className).getConstructor(Entity.class).newInstance(this);
	}

	public List<EntityListener> newListeners() throws Exception {
		List<EntityListener> listeners = new ArrayList<EntityListener>();
		JSONArray arr = meta.optJSONArray("listeners");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			// Each call makes fresh listener instances, in the declared order, from public
			// no-argument constructors.
			listeners.add((EntityListener) Class.forName(arr.getString(i)).getConstructor().newInstance());
		}
		return listeners;
	}
}
