// Stand-in for the persistence framework and its database: JSON tables held in memory, loaded
// from the data file at each server start. Each table is an array of records with a numeric "id".
package com.adventnet.persistence;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataStore {
	private static DataStore instance = new DataStore();
	private JSONObject data = new JSONObject();

	public static DataStore getInstance() {
		return instance;
	}

	/**
	 * Loads the data file from the given path, or the bundled data.json when the path is null.
	 */
	public synchronized void load(String path) throws DataAccessException {
		try (InputStream in = path == null ? DataStore.class.getResourceAsStream("/data.json") : Files.newInputStream(Paths.get(path))) {
			data = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			throw new DataAccessException("Cannot load data file " + path, e);
		}
	}

	public synchronized JSONObject getSettings() {
		return data.optJSONObject("settings", new JSONObject());
	}

	/**
	 * The records of a table; a missing table is created empty.
	 */
	public synchronized JSONArray getTable(String table) {
		if (!data.has(table)) {
			data.put(table, new JSONArray());
		}
		return data.getJSONArray(table);
	}

	/**
	 * The stored record itself (changes to it are stored), or null when there is none.
	 */
	public synchronized JSONObject get(String table, Long id) {
		return id == null ? null : find(table, "id", id);
	}

	/**
	 * The first record whose field has the given value (numbers by value, other values by text).
	 */
	public synchronized JSONObject find(String table, String field, Object value) {
		JSONArray rows = getTable(table);
		for (int i = 0; i < rows.length(); i++) {
			Object stored = rows.getJSONObject(i).opt(field);
			if (stored != null && (value instanceof Number ? stored instanceof Number && ((Number) stored).longValue() == ((Number) value).longValue() : String.valueOf(value).equals(String.valueOf(stored)))) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Stores the record under a new id and returns that id.
	 */
	public synchronized Long add(String table, JSONObject record) {
		JSONArray rows = getTable(table);
		long id = 0;
		for (int i = 0; i < rows.length(); i++) {
			id = Math.max(id, rows.getJSONObject(i).optLong("id"));
		}
		record.put("id", id + 1);
		rows.put(record);
		return id + 1;
	}

	/**
	 * The id of a lookup field such as {"id": 3}, or null when the field is absent or null.
	 */
	public static Long refId(JSONObject record, String field) {
		JSONObject ref = record == null ? null : record.optJSONObject(field);
		return ref == null || !ref.has("id") ? null : ref.optLong("id");
	}
}
