/*
 * Callback that receives a decorated stream URL, with separate on-demand and live methods.
 */
package com.renvolia.framework.player;

public interface UrlDecoratedListener
{
	void onOnDemandUrlDecorated(final String url);

	void onLiveUrlDecorated(final String url);
}
