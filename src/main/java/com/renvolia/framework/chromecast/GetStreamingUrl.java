package com.renvolia.framework.chromecast;

import android.content.Context;

import com.renvolia.framework.model.PlayList;
import com.renvolia.framework.model.PlayListEntry;
import com.renvolia.framework.utils.Utils;

import java.util.LinkedList;

/**
 * The stream URLs a .pls or .m3u playlist lists, in order, resolved by PlayList (which takes the
 * first of several entries for an advert and leaves it out); any other URL is its own single entry.
 */
public class GetStreamingUrl {

	private final Context context;

	public GetStreamingUrl(Context context) {
		this.context = context;
	}

	public LinkedList<String> getStreamingUrl(String url) {
		LinkedList<String> urls = new LinkedList<>();
		PlayList playList = new PlayList();
		playList.parse(url);
		PlayListEntry entry;
		for (int i = playList.getAdvert() != null ? 1 : 0; (entry = playList.getStream(i)) != null; i++) {
			if (!Utils.isEmpty(entry.file)) {
				urls.add(entry.file.trim());
			}
		}
		return urls;
	}
}
