/*
 * Holds one slide's image and link addresses, and downloads the image once, in the background,
 * when asked. loadImage starts a worker thread only while no bitmap is stored. The thread fetches
 * the URL over HTTP, decodes it and then notifies registered observers. If anything throws, it
 * sets imageLoadError instead and notifies no one. getBitmap returns null until a download has
 * finished.
 */
package com.renvolia.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Observable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SlideItem extends Observable {

	// ==============================================================================================
	// Constants

	// Network timeouts (ms)
	private static final int	CONNECTION_TIMEOUT	= 3000;
	/**
	 * Connection attempts give up after 3 s and a stalled read after 5 s, both ending in the error
	 * path.
	 */
	private static final int	SOCKET_TIMEOUT		= 5000;

	// ==============================================================================================
	// Variables

	public String		imageUrl		= null;
	public String		linkUrl			= null;
	public boolean	imageLoadError	= false;

	private Bitmap	bitmap			= null;

	// ==============================================================================================
	// Getters / Setters

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl( String imageUrl ) {
		this.imageUrl = imageUrl;
	}

	public void loadImage() {
		if ( bitmap == null ) loadImage( imageUrl );
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl( String linkUrl ) {
		this.linkUrl = linkUrl;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean hasImageLoadError() {
		return imageLoadError;
	}

	// ==============================================================================================
	// Methods

	private void loadImage( final String bitmapUrl ) {
		Thread thread = new Thread( new Runnable() {

			@Override
			public void run() {
				try {
					URL url = new URL( bitmapUrl );
					HttpGet httpRequest;
					httpRequest = new HttpGet( url.toURI() );

					HttpParams httpParameters = new BasicHttpParams();

					HttpConnectionParams.setConnectionTimeout( httpParameters, CONNECTION_TIMEOUT );
					HttpConnectionParams.setSoTimeout( httpParameters, SOCKET_TIMEOUT );

					HttpClient httpclient = new DefaultHttpClient( httpParameters );
					HttpResponse response;
					response = httpclient.execute( httpRequest );

					HttpEntity entity = response.getEntity();
					// The whole response body is buffered in memory before decoding.
					BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity( entity );
					InputStream instream = bufHttpEntity.getContent();
					// decodeStream returns null for data it cannot decode, and that case still
					// reaches the notification below with no bitmap and no error flag.
					bitmap = BitmapFactory.decodeStream( instream );

				} catch ( Exception ex ) {
					Log.e( "Exception [" + ex + "]" ); // NON-NLS
					imageLoadError = true;
					return;
				}

				// setChanged must come first or notifyObservers does nothing; observers run on
				// this worker thread, not the UI thread.
				setChanged();
				notifyObservers( this );
			}
		} );
		thread.start();
	}

	// ----------------------------------------------------------------------------------------------

	public void clean() {
	}

}
