/*
 * Takes an on-demand or live URL and delivers the decorated result through the given listener.
 */
package com.renvolia.framework.player;

public interface UrlDecorationListener
{
	void decorateOnDemandUrl(final String url, final UrlDecoratedListener listener);

	void decorateLiveUrl(final String url, final UrlDecoratedListener listener);
}
