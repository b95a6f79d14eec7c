/*
 * Parses an XML response with the builder inherited from Feed. If the root element is named
 * instream, case-insensitively, it fills an EventItem and sends its fullscreenhtml to observers.
 * With any other root, nothing is sent. SAX and IO errors are logged and observers are not
 * notified.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.utils.Log;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EventFeed extends Feed {

	private ListenMainApplication app;

	public EventFeed() {
		app = ListenMainApplication.getInstance();
	}

	@Override
	public void parseData(InputSource ins) {

		Log.d("PRE parseData()");

		try {
			Document doc = builder.parse(ins);
			Element root = doc.getDocumentElement();
			if (root.getNodeName().equalsIgnoreCase("instream")) {

				Log.d("PRE root.getNodeName().equalsIgnoreCase(\"instream\")");

				EventItem event = new EventItem();
				event.populate(root);

				setChanged();
				notifyObservers(event.fullscreenhtml);
			}

		} catch (SAXException se) {
			Log.e(se.getMessage());
		} catch (IOException ioe) {
			Log.e(ioe.getMessage());
		}

	}
}
