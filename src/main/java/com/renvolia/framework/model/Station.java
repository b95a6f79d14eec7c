package com.renvolia.framework.model;

import java.util.Hashtable;

/**
 * A station of the stations feed: the attributes of its element, by name.
 */
public class Station {

	public Hashtable<String, String> attributes;

	public Station(Hashtable<String, String> attributes) {
		this.attributes = attributes;
	}

	/**
	 * Null when the station has no such attribute.
	 */
	public String getValue(String key) {
		return attributes.get(key);
	}

	public boolean hasValue(String key) {
		return attributes.containsKey(key);
	}
}
