package com.renvolia.framework.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named settings kept in the SharedPreferences of that name. Values set or deleted are seen at
 * once through this object and are written by save or saveAsync. A value never set reads as
 * null, -1 or false.
 */
public class Settings {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Map<String, Object> values;

	public void load(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = preferences.edit();
		values = new ConcurrentHashMap<String, Object>(preferences.getAll());
	}

	public boolean contains(String key) {
		return values.containsKey(key);
	}

	/**
	 * A null value removes the key, as SharedPreferences does.
	 */
	public void set(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
		editor.putString(key, value);
	}

	public void set(String key, boolean value) {
		values.put(key, value);
		editor.putBoolean(key, value);
	}

	public void set(String key, int value) {
		values.put(key, value);
		editor.putInt(key, value);
	}

	public void set(String key, long value) {
		values.put(key, value);
		editor.putLong(key, value);
	}

	public String getString(String key) {
		return (String) values.get(key);
	}

	public int getInt(String key) {
		return values.containsKey(key) ? (Integer) values.get(key) : -1;
	}

	public long getLong(String key) {
		return values.containsKey(key) ? (Long) values.get(key) : -1;
	}

	public boolean getBoolean(String key) {
		return values.containsKey(key) ? (Boolean) values.get(key) : false;
	}

	/**
	 * A copy, so callers may delete while they walk it.
	 */
	public Map<String, ?> getAll() {
		return new HashMap<String, Object>(values);
	}

	public void delete(String key) {
		values.remove(key);
		editor.remove(key);
	}

	public void deleteAll() {
		values.clear();
		editor = preferences.edit();
		editor.clear();
	}

	public void save() {
		editor.commit();
	}

	public void saveAsync() {
		editor.apply();
	}
}
