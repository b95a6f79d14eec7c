package com.renvolia.framework.model;

import android.os.Handler;

import com.renvolia.framework.model.okhttp3.StationsFeed;
import com.renvolia.framework.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@Deprecated
public class PlayoutFeed extends Feed{
	private static final String PLAYOUT_ITEM_TAG = "playoutItem";
	private static final String EPG_ITEM_TAG = "epgItem";
	private static final String EPG_DATA_NEXT_TAG = "epgDataNext";
	private static final String EPG_DATA_TAG = "epgData";
	private static final String PLAYOUT_DATA_TAG = "playoutData";
	private static final String CUSTOM_FIELDS_TAG = "customFields";
    private static final String CUSTOM_FIELD_TAG = "customField";
	/**
	 * All timing values here are milliseconds, compared against epoch times from Date and
	 * Calendar.
	 */
	private static final int DEFAULT_UPDATE_INTERVAL = 10000; // 10 seconds
	private static final int DEFAULT_TIME_TO_FILL_BUFFER = 10000; // 10 seconds
	/**
	 * Items shorter than this are dropped in addItem, so a zero or unparsed duration never enters
	 * a list.
	 */
	private static final int MINIMUM_DURATION = 10000; // 10 seconds
	/**
	 * Lists are sorted newest first; on overflow the item with the oldest time is removed.
	 */
	private static final int MAX_ITEMS = 100;
	
	private long bufferTime = DEFAULT_TIME_TO_FILL_BUFFER;
	/**
	 * Sum of stream, buffer, server and feed delays; it is subtracted from the clock so items
	 * match what the listener hears.
	 */
	private long latestOffset = 0;
	private long lowQualityStreamDelay = 0;
	private long highQualityStreamDelay = 0;
	private long streamDelay = 0;
	private long feedDelay = 0;
	private boolean update = true;
	private boolean playoutDataEnabled = true;
	private boolean epgDataEnabled = true;
	private boolean ignoreDuration = false;
	
	private Handler handler = null;
	private PlayoutItem currentPlayoutItem;
	private PlayoutItem lastPlayoutItem;
	private PlayoutItem nextPlayoutItem;
	private EPGItem currentEPGItem;
	/**
	 * Holds the raw element so callers can read any attribute of the next EPG entry without it
	 * being parsed into an item.
	 */
	private Element epgItemNext;
	private ArrayList<PlayoutFeedItem> playoutItems;
	private ArrayList<PlayoutFeedItem> epgItems;
	private PlayoutItem defaultPlayoutItem;
	private EPGItem defaultEPGItem;
	private boolean ignoreRepeatTime = false;
	public int id;
	
	/**
	 * Posted with a delay by processPlayoutItems and removed before each repost, so at most one
	 * check is pending.
	 */
	private Runnable checkPlayoutListTask = new Runnable() { // The task to run to check the list
		public void run(){
			processPlayoutItems();
		}
	};
	private Runnable checkEPGListTask = new Runnable() { // The task to run to check the list
		public void run(){
			processEPGItems();
		}
	}; 
	
	public PlayoutFeed(Handler handler, int id){
		playoutItems = new ArrayList<PlayoutFeedItem>();
		epgItems = new ArrayList<PlayoutFeedItem>();
		this.id = id;
		this.handler = handler;
	}
	
	/**
	 * Starts with the high quality delay; setHighQuality switches between the two later.
	 */
	public void setStreamDelay(long lowQualityStreamDelay, long highQualityStreamDelay){
		this.lowQualityStreamDelay = lowQualityStreamDelay;
		this.highQualityStreamDelay = highQualityStreamDelay;
		// The new delay only takes effect at the next updateLists, which recomputes latestOffset.
		streamDelay = highQualityStreamDelay;
	}
	
	public void setFeedDelay(long feedDelay){
		this.feedDelay = feedDelay;
	}

	public void setBufferTime(long buffer){
		bufferTime = buffer;
	}
	
	public void setUpdate(boolean value){
		update = value;
	}
	
	/**
	 * Like setStreamDelay, this does not reschedule; the offset changes on the next updateLists.
	 */
	public void setHighQuality(boolean quality){
		if (quality)
			streamDelay = highQualityStreamDelay;
		else
			streamDelay = lowQualityStreamDelay;
	}

	public void disablePlayoutData(){
		playoutDataEnabled = false;
	}

    public void disableEPGData(){
		epgDataEnabled = false;
	}

    public void ignoreDurationEnabled(boolean enabled){
		ignoreDuration = enabled;
	}
	
	/**
	 * Returns the live list, not a copy, so callers must not change it while it is being parsed or
	 * processed.
	 */
	public synchronized ArrayList<PlayoutFeedItem> getPlayoutItems(){
		return playoutItems;
	}
	
	public synchronized PlayoutItem[] getPlayoutItemsArray(){
		if (playoutItems == null) return null;
		PlayoutItem array[] = new PlayoutItem[playoutItems.size()];
		playoutItems.toArray(array);
		return array;
	}
	
	public synchronized ArrayList<PlayoutItem> getPlayoutHistoryItems(){
		ArrayList<PlayoutItem> array = new ArrayList<PlayoutItem>();
		
		for (PlayoutFeedItem item : playoutItems){
			
			if (item.status.equalsIgnoreCase("history"))
				array.add((PlayoutItem) item);
		}

        return array;
	}

    public synchronized ArrayList<PlayoutItem> getPlayoutHistoryItems(boolean withPlaying){
        ArrayList<PlayoutItem> array = new ArrayList<PlayoutItem>();

        for (PlayoutFeedItem item : playoutItems){

            if (withPlaying){
                if (item.status.equalsIgnoreCase("history") || item.status.equalsIgnoreCase("playing") )
                    array.add((PlayoutItem) item);
            }else{
                if (item.status.equalsIgnoreCase("history"))
                    array.add((PlayoutItem) item);
            }
        }

        return array;
    }

	/**
	 * An item counts as history if it is marked so, or if its end time has already passed on the
	 * device clock.
	 */
	public synchronized ArrayList<PlayoutItem> getPlayoutHistoryItemsByTime(){
		ArrayList<PlayoutItem> array = new ArrayList<PlayoutItem>();
		
		for (PlayoutFeedItem item : playoutItems){
			
			long ct = Calendar.getInstance().getTimeInMillis();
			
			if (item.status.equalsIgnoreCase("history") || item.time + item.duration < ct)
				array.add((PlayoutItem) item);
		}

        return array;
	}

    public synchronized PlayoutItem getPlayoutLastItem(){
        return lastPlayoutItem;
    }

    public synchronized PlayoutItem getPlayoutNextItem(){
        return nextPlayoutItem;
    }
	
	public synchronized ArrayList<PlayoutItem> getPlayoutFutureItems(){
		ArrayList<PlayoutItem> array = new ArrayList<PlayoutItem>();
		
		for (PlayoutFeedItem item : playoutItems)
			if (item.status.equalsIgnoreCase("queued"))
				array.add((PlayoutItem) item);
		
		return array;
	}

    public synchronized PlayoutItem[] getPlayoutHistoryItemsArray(){
        ArrayList<PlayoutItem> playoutHistoryItems = getPlayoutHistoryItems();
        if (playoutHistoryItems == null) return null;
        PlayoutItem array[] = new PlayoutItem[playoutHistoryItems.size()];
        playoutHistoryItems.toArray(array);
        return array;
    }

    public synchronized PlayoutItem[] getPlayoutHistoryItemsArrayByTime(){
        ArrayList<PlayoutItem> playoutHistoryItems = getPlayoutHistoryItemsByTime();
        if (playoutHistoryItems == null) return null;
        PlayoutItem array[] = new PlayoutItem[playoutHistoryItems.size()];
        playoutHistoryItems.toArray(array);
        return array;
    }

    public synchronized PlayoutItem[] getPlayoutFutureItemsArray(){
        ArrayList<PlayoutItem> playoutFutureItems = getPlayoutFutureItems();
        if (playoutFutureItems == null) return null;
        PlayoutItem array[] = new PlayoutItem[playoutFutureItems.size()];
        playoutFutureItems.toArray(array);
        return array;
    }

    public synchronized boolean hasPlayoutHistoryItems(){
        return !getPlayoutHistoryItems().isEmpty();
    }
	
    public synchronized boolean hasPlayoutFutureItems(){
        return !getPlayoutFutureItems().isEmpty();
    }
	
	private synchronized void parsePlayoutItems(NodeList pl){
		Node nodeI;
		
		for (int i = 0; i < pl.getLength(); i++) {
		    nodeI = pl.item(i);
		    if (nodeI.getNodeName().equalsIgnoreCase(PLAYOUT_ITEM_TAG))
		    	if (nodeI.getNodeType() == Node.ELEMENT_NODE)
			    	if (playoutDataEnabled) {
			    		PlayoutItem item = new PlayoutItem();
			    		item.populate((Element)nodeI);
			    		item.addCustomFields(parseCustomFieldsNode(nodeI));
			    		addItem(playoutItems, item);
			    	}
		}
	}
	
	private synchronized void parseEPGItems(NodeList pl){
		Node nodeI;
		
		for (int i = 0; i < pl.getLength(); i++) {
		    nodeI = pl.item(i);
		    if (nodeI.getNodeName().equalsIgnoreCase(EPG_ITEM_TAG))
		    	if (nodeI.getNodeType() == Node.ELEMENT_NODE) 
		    		if (epgDataEnabled) {
			    		EPGItem item = new EPGItem();
			    		item.populate((Element)nodeI);
			    		item.addCustomFields(parseCustomFieldsNode(nodeI));
			    		addItem(epgItems, item);
			    	}
		}
	}
	
	/**
	 * Top-level playout or EPG items are handled by passing the whole child list, so every item
	 * gets parsed again for each matching sibling.
	 */
	public void parseData(InputSource inputD){
		// Parses a feed for playout history and future items
		Document dtd;
		try {
			dtd = builder.parse(inputD);
			Element playoutFeed = dtd.getDocumentElement();
			NodeList pl = playoutFeed.getChildNodes();
			
			Node nodeI;
			
			for (int i = 0; i < pl.getLength(); i++) {
			    nodeI = pl.item(i);
			    
			    if (nodeI.getNodeName().equalsIgnoreCase(PLAYOUT_ITEM_TAG)) {
			    	parsePlayoutItems(pl);
			    } else if (nodeI.getNodeName().equalsIgnoreCase(EPG_ITEM_TAG)) {
			    	parseEPGItems(pl);
			    } else if (nodeI.getNodeName().equalsIgnoreCase(EPG_DATA_TAG)) {
			    	parseEPGItems(nodeI.getChildNodes());
			    } else if (nodeI.getNodeName().equalsIgnoreCase(EPG_DATA_NEXT_TAG)) {
			    	NodeList epgItemNext = nodeI.getChildNodes();
					
					for (int j = 0; j < epgItemNext.getLength(); j++) {
					    Node nodeJ = epgItemNext.item(j);
					    
					    if (nodeJ.getNodeName().equalsIgnoreCase(EPG_ITEM_TAG)) 
					    	if (nodeJ.getNodeType() == Node.ELEMENT_NODE) {
					    		this.epgItemNext = (Element)nodeJ;
					    	}
					}
			    } else if (nodeI.getNodeName().equalsIgnoreCase(PLAYOUT_DATA_TAG)) {
			    	parsePlayoutItems(nodeI.getChildNodes());
				}
			}
			
			// Sorting and processing run once after every section has been merged, so the current
			// item is picked from the full data.
			updateLists();
		} catch (SAXException e) {
			Log.e(e.getMessage());
		} catch (IOException e) {
			Log.e(e.getMessage());
		}
	}

	public void setIgnoreRepeatTime(boolean enabled){
		ignoreRepeatTime = enabled;
	}

	/**
	 * Merge rule: an entry with the same name, and the same time unless ignoreRepeatTime is set,
	 * is updated in place instead of added.
	 */
	public synchronized void addItem(ArrayList<PlayoutFeedItem> listI, PlayoutFeedItem item){
		
		if (item.duration >= MINIMUM_DURATION){ // Ignore any items with a duration less than the minimum duration
			if (item.name != null && item.name.length() > 0){
				PlayoutFeedItem contains = null;
				
				// An existing entry with a null name would throw here, but addItem never stores
				// one.
				for (PlayoutFeedItem itemJ : listI)
					if (itemJ.name.equals(item.name) &&
						( (ignoreRepeatTime) || (itemJ.time == item.time) )){ contains = itemJ;
					}
					
				if (contains != null){
					contains.time = item.time;
					contains.duration = item.duration;
					contains.status = item.status;
				}else{ // if not there, add it to the list
					listI.add(item);
	            	// Caps the list at MAX_ITEMS; the 101st add drops the item with the oldest time.
	            	if (listI.size() > MAX_ITEMS){
	            		int oldest = 0;
	            		for (int k = 1; k < listI.size(); k++)
	            			if (listI.get(k).time < listI.get(oldest).time) oldest = k;
	            		listI.remove(oldest);
	            	}
				}
			}else{
    			Log.e("name: <Empty>");
			}
		}else{
			Log.e(item.duration + " < MINIMUM_DURATION");
		}
	}
	
	/**
	 * The list must be sorted newest first, as updateLists does, so the first match is the latest
	 * item that covers currentTime.
	 */
	public synchronized void processPlayoutItems(){
		long currentTime = new Date().getTime() - latestOffset;
		long futureTime = -1;
		int i = 0;
		boolean overTime = false;
		
		for (i=0; i < playoutItems.size(); i++){
			if (playoutItems.get(i) == null) return;
			long ts = playoutItems.get(i).time, te = ts + playoutItems.get(i).duration;
			
			// With ignoreDuration, any item that has started counts as current, so the newest
			// started item stays current.
			if ((currentTime > ts) && (currentTime < te || ignoreDuration)) { // Find the current item, and if theres more than one the one with the highest timestamp
				// A different object with the same name is not treated as a change, which avoids a
				// repeat notification when an item is re-parsed.
				if (currentPlayoutItem == null || (currentPlayoutItem != playoutItems.get(i)
					&& !(currentPlayoutItem.name.equals(playoutItems.get(i).name)))) { // If no item are currently playing and this item is newer, mark it as current 
					
					currentPlayoutItem = (PlayoutItem) playoutItems.get(i);
					// The list is newest first, so index i-1 is the item after the current one and
					// i+1 is the one before it.
					if(i > 0)
						nextPlayoutItem = (PlayoutItem) playoutItems.get(i-1);
		    		// The pre-increment changes i, but the method returns within this branch, so
		    		// the loop does not go on.
		    		if(playoutItems.size() > ++i)
		    			lastPlayoutItem = (PlayoutItem) playoutItems.get(i);
		    		
					setChanged();
					notifyObservers(currentPlayoutItem); // Call the model to let the views know about the new item
				}
				
				// futureTime here holds an absolute start time taken from a newer item.
				if (futureTime != -1 && futureTime < te) // If there is a future time event, and that is earlier than the next item finishing up set futureTime to that time
					overTime = true;
				else
					overTime = false;
					
				if (!overTime)
					futureTime = te - currentTime;
				else
					futureTime = futureTime - currentTime;

				if (update) { // Check if we are going to use a timed update
					handler.removeCallbacks(checkPlayoutListTask); // If so stop any existing timed update task
					if (!ignoreDuration) handler.postDelayed(checkPlayoutListTask, futureTime); // Update the list at the appropriate time
					else handler.postDelayed(checkPlayoutListTask, 10000); // Update the list at the appropriate time
				}else{
					setChanged();
					notifyObservers(null);
				}
				return;
			}else{
				// Because the list is newest first, the last item seen that starts after now is
				// the soonest upcoming one.
				if (currentTime < ts)
					futureTime = ts;
			}
		}
		
		// No item covers currentTime, so fall back to the default item, which may be null before
		// initDefaultItems.
		if (currentPlayoutItem != defaultPlayoutItem){ // No current item, change it to the default
			currentPlayoutItem = defaultPlayoutItem;
			setChanged();
			notifyObservers(currentPlayoutItem); // Call the model to let the views know about the new item
		}
					
		if (futureTime != -1)
			futureTime = futureTime - currentTime; // Wake up when the next item starts
		else
			futureTime = DEFAULT_UPDATE_INTERVAL; // Wake up again sometime soon and try to load a playlist
		
		if (update) { // Check if we are going to use a timed update
			handler.removeCallbacks(checkPlayoutListTask); // If so stop any existing timed update task
			if (!ignoreDuration) handler.postDelayed(checkPlayoutListTask, futureTime); // Update the list at the appropriate time
			else handler.postDelayed(checkPlayoutListTask, 10000); // Update the list at the appropriate time
		}else{
			setChanged();
			notifyObservers(null);
		}
	}
	
	/**
	 * This mirrors processPlayoutItems for EPG items, except that duration is always honoured when
	 * choosing the current item.
	 */
	public synchronized void processEPGItems(){
		long currentTime = (new Date().getTime()) - latestOffset;
		long futureTime = -1;
		boolean overTime = false;
		int i = 0;
		
		for (i=0; i < epgItems.size(); i++){
			if (epgItems.get(i) == null) return;
			long ts = epgItems.get(i).time, te = ts + epgItems.get(i).duration;
			
			if ((currentTime > ts) && (currentTime < te)) { // Find the current item, and if theres more than one the one with the highest timestamp
				if (currentEPGItem == null || (currentEPGItem != epgItems.get(i)
					&& !currentEPGItem.name.equals(epgItems.get(i).name))) { // If no item are currently playing and this item is newer, mark it as current 
					
					currentEPGItem = (EPGItem) epgItems.get(i);
					
					setChanged();
					notifyObservers(currentEPGItem); // Call the model to let the views know about the new item
				}
				if (futureTime != -1 && futureTime < te) // If there is a future time event, and that is earlier than the next item finishing up set futureTime to that time
					overTime = true;
				else
					overTime = false;
					
				if (overTime)
					futureTime = futureTime - currentTime;
				else
					futureTime = te - currentTime;

				if (update) { // Check if we are going to use a timed update
					handler.removeCallbacks(checkEPGListTask); // If so stop any existing timed update task
					if (!ignoreDuration) handler.postDelayed(checkEPGListTask, futureTime); // Update the list at the appropriate time
					else handler.postDelayed(checkEPGListTask, 10000); // Update the list at the appropriate time
				}else{
					setChanged();
					notifyObservers(null);
				}
				return;
			}else{
				if (currentTime < ts)
					futureTime = ts;
			}
		}
		
		if (currentEPGItem != defaultEPGItem){ // No current item, change it to the default
			currentEPGItem = defaultEPGItem;
			setChanged();
			notifyObservers(currentEPGItem); // Call the model to let the views know about the new item
		}
		
		if (futureTime != -1)
			futureTime = futureTime - currentTime; // Wake up when the next item starts
		else
			futureTime = 1000; // Millisecond
		
		if (update) { // Check if we are going to use a timed update
			handler.removeCallbacks(checkEPGListTask); // If so stop any existing timed update task
			if (!ignoreDuration) handler.postDelayed(checkEPGListTask, futureTime); // Update the list at the appropriate time
			else handler.postDelayed(checkEPGListTask, 10000); // Update the list at the appropriate time
		}else{
			setChanged();
			notifyObservers(null);
		}
	}
	
	public synchronized void updateLists(){
		// Sorts the lists by the timestamp of each entry, newest first
		latestOffset = streamDelay + bufferTime + httpServerOffset + feedDelay;
		
		if (playoutDataEnabled) Collections.sort(playoutItems, new Comparator<PlayoutFeedItem>() {
			@Override
			public int compare(PlayoutFeedItem obj1, PlayoutFeedItem obj2) {
				// The long difference is cast to int, so timestamps more than about 24.8 days
				// apart can overflow and sort in the wrong order.
				return (int)(obj2.time - obj1.time);
			}
		});
		if (epgDataEnabled) Collections.sort(epgItems, new Comparator<PlayoutFeedItem>() {
			@Override
			public int compare(PlayoutFeedItem obj1, PlayoutFeedItem obj2) {
				return (int)(obj2.time - obj1.time);
			}
		});
		
		processLists();
	}
	
	public void processLists(){
		if (playoutDataEnabled) processPlayoutItems();
		if (epgDataEnabled) processEPGItems();
	}
	
	public EPGItem getCurrentEPGItem(){
		if (currentEPGItem != null)
			return currentEPGItem; 
		else
			return null;
	}

	public String getEpgItemNextAttribute(String key){
		if (epgItemNext != null)
			return epgItemNext.getAttribute(key);
		else
			return null;
	}
	
	public PlayoutItem getCurrentPlayoutItem(){
		if (currentPlayoutItem != null)
			return currentPlayoutItem; 
		else
			return null;
	}
	
	/**
	 * Defaults are only filled in and the lists cleared when the station exists; otherwise the new
	 * defaults keep null fields and the lists remain.
	 */
	public void initDefaultItems(StationsFeed stations, int id){
		defaultEPGItem = new EPGItem(this.id);
		defaultPlayoutItem = new PlayoutItem(this.id);
		Station defaultStation = stations.getStation(id);
		if (defaultStation != null){
			// Time 0 and duration 0 mean the default never matches a time window; it only appears
			// when no feed item is current.
			defaultPlayoutItem.type = "";
			defaultPlayoutItem.time = 0;
				
			defaultPlayoutItem.imageUrl = defaultStation.getValue("defaultNowPlayingImageUrl");
			defaultPlayoutItem.duration = 0;
			defaultPlayoutItem.artist = "";
			defaultPlayoutItem.buyUrl1 = "";
			defaultPlayoutItem.album = "";
			defaultPlayoutItem.name = defaultStation.getValue("defaultNowPlayingTitle");
				
			if (defaultPlayoutItem.name == null)
				defaultPlayoutItem.name = ""; // Use default title
				
			defaultEPGItem.name = defaultStation.getValue("defaultNowEpgTitle");
				
			if (defaultEPGItem.name == null){
				defaultEPGItem.name = defaultStation.getValue("defaultEpgName"); // Use default station name if nothing else
					
				if (defaultEPGItem.name == null)
					defaultEPGItem.name = ""; // Use default title
			}
				
			defaultEPGItem.description = defaultStation.getValue("defaultNowEpgSubtitle");
				
			if (defaultEPGItem.description == null)
				defaultEPGItem.description = ""; // Use default description
				
			defaultEPGItem.imageUrl = defaultStation.getValue("defaultNowEpgImageUrl");
			defaultEPGItem.time = 0;
			defaultEPGItem.duration = 0;
			
			currentPlayoutItem = defaultPlayoutItem;
			currentEPGItem = defaultEPGItem;
			
			epgItems.clear();
			playoutItems.clear();
		}
	}
	
	/**
	 * The Handler callbacks are removed too, so no scheduled check brings the items back after
	 * clearing.
	 */
	public void clean(){
		currentPlayoutItem = null;
		currentEPGItem = null;
		
		if (epgItems != null)
			epgItems.clear();
		
		if (playoutItems != null)
			playoutItems.clear();
		
		handler.removeCallbacks(checkPlayoutListTask);
		handler.removeCallbacks(checkEPGListTask);
	}
	
    /**
     * Only customField children that have both a name and a value attribute are kept; duplicate
     * names keep the last value.
     */
    public Hashtable<String, String> parseCustomFieldsNode(Node node) {
        Hashtable<String, String> result = new Hashtable<String, String>();

        // Parse custom fields if they exist
        Node custFields = findSubNode(CUSTOM_FIELDS_TAG, node);

        if (custFields != null) {
            NodeList custFieldNodes = custFields.getChildNodes();

            int numFields = custFieldNodes.getLength();

            for (int i = 0; i < numFields; i++) {
                Node currNode = custFieldNodes.item(i);

                if (currNode.getNodeName().equals(CUSTOM_FIELD_TAG)) {
                    NamedNodeMap attributes = currNode.getAttributes();

                    String name = null;
                    String value = null;

                    for (int j = 0; j < attributes.getLength(); j++) {
                        Attr attr = (org.w3c.dom.Attr) attributes.item(j);

                        if (attr.getNodeName().equals("name")) {
                            name = attr.getNodeValue();
                        } else if (attr.getNodeName().equals("value")) {
                            value = attr.getNodeValue();
                        }
                    }

                    if (name != null && value != null) {
                        result.put(name, value);
                    }
                }
            }
        }

        return result;
    }
	
    /**
     * Returns the first direct element child with exactly this name, case-sensitive, or null.
     */
    public Node findSubNode(String name, Node node) {
        Node rc = null;
        NodeList nodes = null;
        if (node.getNodeType() == Node.ELEMENT_NODE && node.hasChildNodes()) {
            nodes = node.getChildNodes();
            
            for (int i = 0; i < nodes.getLength(); i++) {
                Node item = nodes.item(i);
                
                if (item.getNodeType() == Node.ELEMENT_NODE) {
                    if (item.getNodeName().equals(name)) { 
                        rc = item;
                        break;
                    }
                }
            }
        }
            
        return rc;
    }
	
}
