/*
 * Loads an XML configuration and publishes it to observers as a table of top-level elements keyed
 * by tag name. The remote URL is tried first, then the cache, then a bundled raw resource. Parsed
 * data arrives in parseData, which fills the shared config table and hands any hosts element to
 * DynamicHostManager. The getters read attributes or nested text from the stored group elements
 * and find nothing until a parse has stored the group.
 */
package com.renvolia.framework.model.okhttp3;

import android.content.Context;
import android.util.Log;

import com.renvolia.framework.model.DynamicHostManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfigFeed extends Feed {

	private static final String TAG = "ConfigFeed";

	/**
	 * Kept across parses and never cleared, so a later parse replaces groups with the same tag
	 * name but keeps groups it lacks.
	 */
	private Hashtable<String, Element> config    = new Hashtable<>();
	private int resId;
	/**
	 * True only while the bundled resource is parsed as a fallback, so a malformed resource cannot
	 * start another fallback.
	 */
	private boolean loadingFallback = false;

	//==============================================================================================
	// LOAD
	//==============================================================================================

	public boolean load(Context context, String url, int resId, boolean loadRemote){
		Log.d(TAG, "load (" + url + ")");
		this.context = context;
		this.resId = resId;
		setUpdateInterval(-1);
		setMaxLoadErrors(1);
		setCache(context, true);
		setHostType("configHost");
		setUrl(url);
		// Short-circuits: with loadRemote false the remote load() is never tried; the bundled
		// resource is used only when the cache load also returns false.
		if(!loadRemote || !load()){
			if(!loadFromCache()){
				loadFromResourceSingleThread(context, resId);
			}
		}
		// True whichever source was used, so the result tells callers nothing about which one
		// succeeded.
		return true;
	}

	//==============================================================================================
	// PARSE DATA
	//==============================================================================================

	@Override
	public void parseData(final InputStream is) {
		try {
			final Document doc = builder.parse(is);
			final Element docEle = doc.getDocumentElement();
			final NodeList l = docEle.getChildNodes();
			if(l.getLength() > 0){
				parseConfig(l);
			}
			// Observers get the whole table, including groups kept from earlier parses.
			setChanged();
			notifyObservers(config);
		} catch (SAXException e) {
			Log.e(TAG, e.getMessage());
			// A malformed remote or cached config falls back to the bundled one
			if (!loadingFallback) {
				loadingFallback = true;
				try {
					loadFromResourceSingleThread(context, resId);
				} finally {
					loadingFallback = false;
				}
			} else {
				// A malformed bundled resource still notifies observers, with whatever the table
				// held before.
				setChanged();
				notifyObservers(config);
			}
		} catch (IOException e) {
			// An I/O error is only logged; observers are not notified and no fallback is tried.
			Log.e(TAG, e.getMessage());
		}
	}

	private boolean parseConfig(NodeList l){
		final int length = l.getLength();
		for(int i = 0; i < length; i++){
			Node n = l.item(i);
			if(n.getNodeType() == Node.ELEMENT_NODE){
				// Matched case-insensitively and sent to the host manager instead of the table, so
				// getValue cannot read it.
				if(n.getNodeName().equalsIgnoreCase("hosts")){
					final Element configEle = (Element) n;
					DynamicHostManager.getInstance().updateHosts(configEle);
				} else {
					// A repeated tag name keeps only the last element; two ads siblings leave the
					// second.
					config.put(n.getNodeName(), (Element) n);
				}
			}
		}
		return true;
	}

	//==============================================================================================
	// GETTERS
	//==============================================================================================

	public String getValue(String groupName, String valueName){
		// Null when the group is absent or lacks the attribute; an attribute that is present but
		// empty gives the empty string.
		String val = null;
		if(config != null && config.containsKey(groupName)) {
			Element group = config.get(groupName);
			if(group.hasAttribute(valueName)){
				val = group.getAttribute(valueName);
			}
		}
		return val;
	}

	public boolean hasValue(String groupName, String valueName){
		if(config != null && config.containsKey(groupName)) {
			Element group = config.get(groupName);
			if(group.hasAttribute(valueName)){
				return true;
			}
		}
		return false;
	}

	public String[] getArray(String groupName, String vName){
		final ArrayList<String> vals = new ArrayList<>();
		if(config != null && config.containsKey(groupName)) {
			Element group = config.get(groupName);
			// Searches all descendants, not just direct children; for urls containing url with
			// text a and an empty url, vName url gives {"a", ""}.
			final NodeList l = group.getElementsByTagName(vName);
			for(int i = 0; i < l.getLength(); i++){
				Node n = l.item(i);
				// A matching element with no child node gives an empty string.
				final Node c = n.getFirstChild();
				// If the first child is an element rather than text, getNodeValue returns null and
				// null is added.
				final String v = c != null ? c.getNodeValue() : "";
				vals.add(v);
			}
		}
		return vals.toArray(new String[vals.size()]);
	}
}
