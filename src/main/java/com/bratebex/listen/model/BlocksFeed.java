package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.utils.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Holds the last parsed blocks document and filters it for display according to the user's premium
 * state and app settings.
 */
public class BlocksFeed extends Feed {

	private Gson gson;

	private BlocksItem blocks;

	public BlocksFeed() {
		gson = new Gson();
	}

	@Override
	public void parseData(InputStream is) {
		Log.d("BLO parseData()");
		try {
			final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			blocks = gson.fromJson(reader, BlocksItem.class);
		} catch (JsonSyntaxException jse) {
			Log.d("BLO JsonSyntaxException: " + jse.getMessage());
			setChanged();
			notifyObservers(jse);
			return;
		}
		// The body may parse to null (empty input) or have no "data" array; both are logged
		// as zero blocks, and the getters below already handle them.
		Log.d("BLO Loaded [" + (blocks != null && blocks.data != null ? blocks.data.size() : 0));
		setChanged();
		notifyObservers(blocks);
	}

	/**
	 * Keeps only "highlighted" blocks; premium users get premium blocks only and other users get
	 * non-premium blocks only, so one block never shows to both.
	 */
	public ArrayList<BlockItem> getHighlightedBlocks() {
		ArrayList<BlockItem> items = new ArrayList<BlockItem>();

		boolean showPremium = ListenMainApplication.getInstance().isUserPremium();
		boolean devShowPremium = ListenMainApplication.getInstance().isAppPremium();
		boolean filterListenAgain = ListenMainApplication.getInstance().filterAudibleBlocks();

		if (blocks != null && blocks.data != null) {
			for (BlockItem item : blocks.data) {
				
				// reset
				boolean addBlock = false;

				// status = highlighted only
				// ignore Listen Again if filtered
				// ignore premium if devShowPremium is false
				if (item.status.equals("highlighted")
						&& (!filterListenAgain || !item.type.equals("listenagain"))
						&& (devShowPremium || !item.slug.contains("premium"))) {
					
					// premium block
					if (showPremium && item.isPremiumBlock()) {
						addBlock = true;
					}

					// regular block
					else if (!showPremium && item.isNonPremiumBlock()) {
						addBlock = true;
					}

					if (addBlock) {
						items.add(item);
					}

				}

			}
		}

		return items;
	}

	/**
	 * Same filter as getHighlightedBlocks but keeps blocks whose status is "active"; both methods
	 * must change together to stay consistent.
	 */
	public ArrayList<BlockItem> getBlocks() {
		ArrayList<BlockItem> items = new ArrayList<>();

		boolean showPremium = ListenMainApplication.getInstance().isUserPremium();
		boolean devShowPremium = ListenMainApplication.getInstance().isAppPremium();
		boolean filterListenAgain = ListenMainApplication.getInstance().filterAudibleBlocks();

		if (blocks != null && blocks.data != null) {
			for (BlockItem item : blocks.data) {

				// reset
				boolean addBlock = false;

				// status = active only
				// ignore Listen Again if filtered
				// ignore premium if devShowPremium is false
				if (item.status.equals("active")
						&& (!filterListenAgain || !item.type.equals("listenagain"))
						&& (devShowPremium || !item.slug.contains("premium"))) {

					// premium block
					if (showPremium && item.isPremiumBlock()) {
						addBlock = true;
					}

					// non premium block
					else if (!showPremium && item.isNonPremiumBlock()) {
						addBlock = true;
					}

					if (addBlock) {
						items.add(item);
					}
				}

			}
		}

		return items;
	}

	/**
	 * Checks status only, so it can return true while getHighlightedBlocks returns an empty list
	 * after premium or Listen Again filtering.
	 */
	public boolean hasHighlightedBlocks() {

		if (blocks != null && blocks.data != null) {
			for (BlockItem item : blocks.data) {

				// status = highlighted
				if (item.status.equals("highlighted")) {
					return true;
				}

			}
		}

		return false;
	}

	/**
	 * Gson target for the top-level JSON object; only the "data" array is read.
	 */
	public static class BlocksItem {

		public ArrayList<BlockItem> data;

	}

}
