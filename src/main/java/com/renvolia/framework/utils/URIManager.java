/*
 * Turns a URI string into an Intent chosen by its scheme. http, rtsp, tel and unknown schemes get
 * a view intent, sms gets an SMS view, and mailto gets an HTML send with optional subject and
 * body. A string without a scheme yields null, which callers must check.
 */
package com.renvolia.framework.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;

public class URIManager {

	// ==============================================================================================

	public static Intent actionURI( final String uri, final String prefillSubject, final String prefillBody ) {

		Intent intent = null;
		Uri u = Uri.parse( uri );
		String scheme = u.getScheme();

		if ( scheme != null ) {
			// On scheme check if can handle...
			if ( scheme.equals( "http" ) ) { // NON-NLS
				intent = new Intent( Intent.ACTION_VIEW, u );
			} else if ( scheme.equals( "rtsp" ) ) { // NON-NLS
				intent = new Intent( Intent.ACTION_VIEW, u );
			} else if ( scheme.equals( "tel" ) ) { // NON-NLS
				intent = new Intent( Intent.ACTION_VIEW, u );
			} else if ( scheme.equals( "sms" ) ) { // NON-NLS
				intent = new Intent( Intent.ACTION_VIEW, u );
				// The part after the scheme becomes the SMS address, e.g. sms:12345 gives 12345.
				intent.putExtra( "address", u.getEncodedSchemeSpecificPart() ); // NON-NLS
				intent.setType( "vnd.android-dir/mms-sms" ); // NON-NLS
			} else if ( scheme.equals( "mailto" ) ) { // NON-NLS
				// Build a send intent with the address after the scheme as recipient
				String recipient = uri.substring( uri.indexOf( ':' ) + 1 );
				// The recipient is everything after the first colon, e.g. mailto:info gives info;
				// the body is sent as styled text converted from HTML.
				intent = new Intent( Intent.ACTION_SEND );
				intent.setType( "text/html" ); // NON-NLS
				if ( recipient != null ) intent.putExtra( Intent.EXTRA_EMAIL, new String[] { recipient } );
				if ( prefillSubject != null ) intent.putExtra( Intent.EXTRA_SUBJECT, prefillSubject );
				if ( prefillBody != null ) intent.putExtra( Intent.EXTRA_TEXT, Html.fromHtml( prefillBody ) );
			} else {
				intent = new Intent( Intent.ACTION_VIEW, u ); // Let Android universe sort it out...
			}
		}

		return intent;

	} // actionURI

	// ----------------------------------------------------------------------------------------------

}
