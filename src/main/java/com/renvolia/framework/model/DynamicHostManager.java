/*
 * Keeps a settings store of named host groups, each saved as a serialized XML element, and picks a
 * host from a group for each request. initHosts must run first, because it creates the settings
 * store that updateHosts, getHost and the recording methods all use. It seeds the groups from a
 * bundled raw resource only until the Initialised flag is saved. Callers report per-host response
 * times and errors through setResponseTime and setError, and getHost reads these back to choose
 * among the group's hosts.
 */
package com.renvolia.framework.model;

import android.content.Context;

import com.renvolia.framework.R;
import com.renvolia.framework.utils.Log;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Host manager using XPath to select available hosts.
 */
public class DynamicHostManager {
	private static final String HOST_SETTINGS = "HostSettings";
	private static final String INITIALISED = "Initialised";
	private Settings hostSettings;
	private static DynamicHostManager instance;

	protected DynamicHostManager() {
	}

	public static DynamicHostManager getInstance() {
		if (DynamicHostManager.instance == null) {
			DynamicHostManager.instance = new DynamicHostManager();
		}
		return DynamicHostManager.instance;
	}

	public void initHosts(Context context) {
		hostSettings = new Settings();
		hostSettings.load(context, HOST_SETTINGS);

		// Once updateHosts has saved the flag, later calls keep the stored groups, including any
		// that a config feed has replaced.
		if (hostSettings.contains(INITIALISED) == false) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				DocumentBuilder builder = factory.newDocumentBuilder();

				Document doc = builder.parse(new InputSource(context.getResources().openRawResource(R.raw.dynamic_hosts)));
				Element hostsElement = doc.getDocumentElement();
				updateHosts(hostsElement);

			} catch (Exception e) {
				Log.e("Exception: " + e.getMessage());
			}
		}
	}

	public void updateHosts(Element hostsElement) {
		try {
			Node node;

			NodeList nl = hostsElement.getChildNodes();

			int max = nl.getLength();
			for (int i = 0; i < max; i++) {
				node = nl.item(i);
				if (node instanceof Element) {
					// Each child element is written out as an XML string without a declaration and
					// stored under its name attribute, replacing any earlier entry with that name.
					StringWriter writer = new StringWriter();
					Transformer transformer = TransformerFactory.newInstance().newTransformer();
					transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
					transformer.transform(new DOMSource(node), new StreamResult(writer));

					Element child = (Element)node;
					String key = child.getAttribute("name");
					hostSettings.set(key, writer.toString());
				}
			}
			hostSettings.set(INITIALISED, true);
			hostSettings.save();
		} catch (TransformerException e) {
			Log.e("TransformerException: " + e.getMessage());
		}

	}

	public DynamicHost getHost(String key) {
		DynamicHost result = null;
		if (hostSettings.contains(key) == true) {
			result = new DynamicHost();
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
			try {
				builder = builderFactory.newDocumentBuilder();
				InputSource inputSource = new InputSource();
				inputSource.setCharacterStream(new StringReader(hostSettings.getString(key)));
				Document doc = builder.parse(inputSource);
				XPathFactory xpfactory = XPathFactory.newInstance();
				XPath xpath = xpfactory.newXPath();

				Element hostsElement;
				try {
					hostsElement = doc.getDocumentElement();
					// Integer.valueOf throws on a missing or non-numeric attribute. The outer
					// catch then logs the error, and the host built with default values is
					// returned.
					result.timeout = Integer.valueOf(hostsElement.getAttribute("defaultTimeout"));
					int exclusionTimeAfterFailure = Integer.valueOf(hostsElement.getAttribute("exclusionTimeAfterFailure"));

					int bestHost = 0;
					NodeList nl = (NodeList)xpath.evaluate("host", hostsElement, XPathConstants.NODESET);
					int hostsCount = nl.getLength();
					for (int i = 0; i < hostsCount; i++) {
						Element host = (Element)nl.item(i);
						String hostName = host.getAttribute("name");
						// Each host is first handed out once in document order: the first host
						// without a selected flag is marked, saved and returned at once. For
						// example, a group under key configHost with hosts a and b returns a, then
						// b, and only after that does ranking begin.
						if (hostSettings.contains(key + '_' + hostName + "_selected") == false) {
							hostSettings.set(key + '_' + hostName + "_selected", true);
							result.hostName = hostName;
							hostSettings.save();
							return result;
						}
						if (hostSettings.contains(key + '_' + hostName + "_errortime") == true) {
							// Error and exclusion times are compared in milliseconds. Once the
							// error time plus the exclusion period is before now, the error entry
							// is removed and the host can be chosen again.
							if (hostSettings.getLong(key + '_' + hostName + "_errortime") + exclusionTimeAfterFailure < new Date().getTime()) {
								hostSettings.delete(key + '_' + hostName + "_errortime");
							}
						}
						if (hostSettings.contains(key + '_' + hostName + "_responsetime") == true) {
							long hostResponseTime = hostSettings.getLong(key + '_' + hostName + "_responsetime");
							if (hostSettings.contains(key + '_' + hostName + "_errortime") == false) {
								// bestHost ends as the index of the last host in the loop that has
								// a response time and no error entry, or zero when no host has
								// one.
								bestHost = i;
							}
						}
					}
					// With no host elements, item(0) is null and the resulting exception goes to
					// the outer catch.
					result.hostName = ((Element)nl.item(bestHost)).getAttribute("name");
				} catch (XPathExpressionException e) {
					Log.e("Error: " + e.getMessage());
				}
			} catch (Exception e) {
				Log.e("Error: " + e.getMessage());
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public void setResponseTime(String key, String strUrl, long responseTime) {
		URL url;
		try {
			url = new URL(strUrl);
			// Entries are keyed by the URL's host, so they only affect getHost when that host
			// matches a host element's name attribute.
			hostSettings.set(key + '_' + url.getHost() + "_responsetime", responseTime);
			hostSettings.save();
			
		} catch (MalformedURLException e) {
			Log.e("Error: " + e.getMessage());
		}
	}
	
	public void setError(String key, String strUrl) {
		URL url;
		try {
			url = new URL(strUrl);
			hostSettings.set(key + '_' + url.getHost() + "_errortime", new Date().getTime());
			hostSettings.save();
			
		} catch (MalformedURLException e) {
			Log.e("Error: " + e.getMessage());
		}
	}
}
