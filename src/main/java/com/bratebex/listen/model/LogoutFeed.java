/*
 * Sends a logout request carrying the stored authorization token, records any auth headers in the
 * reply, and parses the XML body into public fields. Observers are notified with null and read
 * error, loggedOut and popupMessage directly. The name of the root element sets the two flags, and
 * its "message" attribute becomes popupMessage.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.utils.Log;

import java.io.IOException;

import okhttp3.Headers;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/*
 * The Log Out feed
 */
public class LogoutFeed extends Feed {
	
	// Response
	public boolean error = false;
	public boolean loggedOut = false;
	public String popupMessage;

	public LogoutFeed() {}
	
	@Override
	public void startFeed() {
		
		Log.d("AUTH startFeed() - LogoutFeed");
		
		String authString = null;
		ListenMainApplication app = ListenMainApplication.getInstance();
		// The header is refreshed on every start: it is set to the current token, or removed when
		// the application holds none.
		authString = app.getAuthorizationToken();
		if (authString != null) {
			Log.d("AUTH Adding Authorization header");
			replaceHeader("Authorization", authString);
		} else {
			Log.d("AUTH Deleting Authorization header");
			removeHeader("Authorization");
		}
		
		super.startFeed();
	}
	
	@Override
	public void handleHeaders(Headers headers) {
		Log.d("AUTH handleHeaders() - LogoutFeed");
		if (headers != null) {
			Log.d("AUTH headers: " + headers.names());
			
			// As with the token request, any response with headers overwrites the stored
			// authorization info, with null values and expiry 0 when they are absent.
			String auth = headers.get("X-Authorization") != null ? headers.get("X-Authorization") : null;
			String warning = headers.get("X-Warning") != null ? headers.get("X-Warning") : null;
			long authExp = 0;
			if (headers.get("X-Authorization-Expiry") != null) {
				try {
					authExp = Long.parseLong(headers.get("X-Authorization-Expiry"));
				} catch (Exception e) {
					// Do nothing
				}
			}
			
			ListenMainApplication.getInstance().setAuthorizationInfo(auth, warning, authExp);
		}
	}

	@Override
	public void parseData(InputSource input) {
		
		Element feedElement;
		Node currentNode;
		
		try {
			
			feedElement = builder.parse(input).getDocumentElement();

			// A root element <error message="..."/> gives error true, loggedOut false and the
			// message. A <logout/> root gives the reverse. Any other root leaves both flags false.
			this.error = feedElement.getNodeName().equalsIgnoreCase("error");
			
			if (feedElement.hasAttribute("message")) {
				this.popupMessage = feedElement.getAttribute("message");
			} else {
				this.popupMessage = null;
			}
			
			this.loggedOut = feedElement.getNodeName().equalsIgnoreCase("logout");

			NodeList feedElementNodes = feedElement.getChildNodes();

			for (int i = 0; i < feedElementNodes.getLength(); i++) {

				currentNode = feedElementNodes.item(i);

			} // end for

			// On a SAX or IO error the failure is only logged and observers are not notified, so
			// the fields keep their earlier values.
			setChanged();
			notifyObservers(null);

		}
		catch (SAXException e) {
			Log.e(e.getMessage());
		}
		catch (IOException e) {
			Log.e(e.getMessage());
		}

	}
	
}
