/*
 * Holds one parsed deep link: its action, its host, up to two path segments, a play flag and the
 * URL-decoded query. The constructor fills every field from pieces of the URI. getUrl reads a
 * value back out of the query.
 */
package com.bratebex.listen.model;

import java.net.URLDecoder;

public class DeepLink {

	public DeepLinkActionType action;
	public String host;
	public String query;
	public String segment1, segment2;
	public boolean play = false;

	public boolean fromBlocksFeed = false;

	/**
	 * Splitting a path that starts with a slash makes index 0 empty. Example: "/show-x/play" gives
	 * ["", "show-x", "play"], so segment1 is "show-x" and play is true. An empty path gives [""]
	 * and "/" gives [], so the host becomes segment1 and play is set.
	 */
	public DeepLink(DeepLinkActionType action, String host, String path, String query) {
		this.action = action;

		String[] segments = path.split("/");

		this.host = host;

		// If no path, treat host as segment1
		if (segments == null || segments.length <= 1) {
			segment1 = host;
			play = true;
		}

		// 0 = empty
		// 1 = first path segment
		// 2 = second path segment
		// 3 = third path segment

		if (segments != null && segments.length > 1) {
			segment1 = segments[1];
		}

		if (segments != null && segments.length > 2) {
			// "play" in the second position sets the flag instead of filling segment2. In the
			// third position it only sets the flag, so "/a/b/play" keeps segment2 as "b".
			if (segments[2].equals("play")) {
				play = true;
			} else {
				segment2 = segments[2];
			}
		}

		if (segments != null && segments.length > 3) {
			if (segments[3].equals("play")) {
				play = true;
			}
		}

		// The query is decoded as UTF-8; if decoding fails, the field stays null.
		if (query != null) {
			try {
				this.query = URLDecoder.decode(query, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns the text after the first '='. Example: "u=abc" gives "abc". With no '=', indexOf
	 * returns -1 and substring(0) returns the whole query.
	 */
	public String getUrl() {
		try {
			if (query != null) {
				int index = query.indexOf('=');
				String url = query.substring(index + 1);
				return url;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getHost() {
		return host;
	}

	public boolean isFromBlocksFeed() {
		return fromBlocksFeed;
	}

	public void setFromBlocksFeed(boolean fromBlocksFeed) {
		this.fromBlocksFeed = fromBlocksFeed;
	}

	public String toString() {
		return "DeepLink{" +
				"action='" + action.name() + '\'' +
				", segment1='" + ((segment1 == null) ? "null" : segment1) + '\'' +
				", segment2='" + ((segment2 == null) ? "null" : segment2) + '\'' +
				", query='" + ((query == null) ? "null" : query) + '\'' +
				", play='" + play + '\'' +
				", fromBlocksFeed='" + fromBlocksFeed + '\'' +
				'}';
	}

}
