/*
 * Loads an XML config document from the network, then the local cache, then a bundled resource,
 * and keeps each top-level element in a table keyed by its tag name for attribute and list
 * lookups. parseData builds elements through parseConfig and notifies observers with the table,
 * handing any hosts element to DynamicHostManager instead of storing it. A parse failure retries
 * once from the bundled resource, and handleError does the same when the feed cannot connect.
 */
package com.renvolia.framework.model;

import android.content.Context;

import com.renvolia.framework.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Deprecated
public class ConfigFeed extends Feed {

	private Hashtable<String, Element> config = new Hashtable<String, Element>();
	private int configCacheResourceId;
	/**
	 * Set while the bundled resource is being parsed, so that if the resource also fails to parse,
	 * observers get the current table instead of another fallback starting.
	 */
	private boolean loadingFallback = false;
	
	@Override
	public void parseData(InputStream inputStream) {
		try {
			org.w3c.dom.Document doc = builder.parse(inputStream);
			org.w3c.dom.Element root = doc.getDocumentElement();
			NodeList nl = root.getChildNodes();
			// The table is not cleared first, so entries from an earlier parse stay unless an
			// element with the same name replaces them.
			if (nl.getLength() > 0) parseConfig(nl);
			setChanged();
			notifyObservers(config);
		} catch (SAXException e) {
			Log.e(e.getMessage());
			if (!loadingFallback) {
				loadingFallback = true;
				try {
					loadFromResourceSingleThread(context, configCacheResourceId);
				} finally {
					loadingFallback = false;
				}
			} else {
				setChanged();
				notifyObservers(config);
			}
		} catch (IOException e) {
			// An I/O failure is only logged, and observers get no notification.
			Log.e(e.getMessage());
		}
	}
	
	@Override
	public void handleError(int error) {
		loadFromResourceSingleThread(context, configCacheResourceId);
	}
	
	public boolean load(Context context, String configFeedUrl, int cacheResourceId) {
		this.context = context;
		configCacheResourceId = cacheResourceId;
		setUpdateInterval(-1);
		setMaxLoadErrors(1);
		setCache(context, true);
		setHostType("configHost");
		setUrl(configFeedUrl);
		// fall back to the cache, then to the bundled resource
		if (!load()) {
			if (!loadFromCache()) {
				loadFromResourceSingleThread(context, cacheResourceId);
			}
		}
		return true;
	}

	public void setConfigCacheResourceId(int cacheResourceId) {
		configCacheResourceId = cacheResourceId;
	}
	
	/**
	 * Store each top level config element by its name; the hosts element updates the dynamic hosts
	 * @param nl NodeList of the top level config elements
	 */
	private boolean parseConfig(NodeList nl) {
		Node node;
	
		int max = nl.getLength();
		for (int i = 0; i < max; i++) {
			node = nl.item(i);
			// Ensure this is an element tag
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase("hosts") == true) {
					DynamicHostManager.getInstance().updateHosts((Element)node);
				} else {
					// A repeated tag name overwrites the earlier element, so the last one in the
					// document wins.
					config.put(node.getNodeName(), (Element)node);
				}
			}
		}
		return true;
	}

	public String getValue(String key, String attr) {
		String value = null;
		if (config.containsKey(key)) {
			Element el = config.get(key);
			if (el.hasAttribute(attr)) {
				value = el.getAttribute(attr);
			}
		}
		return value;
	}

	public boolean hasValue(String key, String attr) {
		boolean hasValue = false;
		if (config.containsKey(key)) {
			Element el = config.get(key);
			if (el.hasAttribute(attr)) {
				hasValue = true;
			}
		}
		return hasValue;
	}

	/**
	 * An empty matching element gives an empty string.
	 */
	public String[] getArray(String key, String item) {
		ArrayList<String> array = new ArrayList<String>();
		if (config.containsKey(key)) {
			Element el = config.get(key);
			// getElementsByTagName searches every descendant, not only direct children, in
			// document order.
			NodeList nl = el.getElementsByTagName(item);
			for (int i=0; i<nl.getLength();i++) {
				Node c = nl.item(i).getFirstChild();
				array.add(c != null ? c.getNodeValue() : "");
			}
		}
		return array.toArray(new String[array.size()]);
	}
}
