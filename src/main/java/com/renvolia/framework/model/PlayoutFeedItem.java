/*
 * Holds one timed entry of a playout or programme-guide feed, read from an XML element. populate
 * keeps the element, so subclasses and getAttribute can read more from it, and fills status, a
 * start time in epoch milliseconds and a duration in milliseconds. The feed code builds one entry
 * per item element, calls populate and then addCustomFields, and uses time and duration to pick
 * the current entry.
 */
package com.renvolia.framework.model;

import com.renvolia.framework.utils.DateFormatManager;
import com.renvolia.framework.utils.Log;

import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.w3c.dom.Element;

public class PlayoutFeedItem {
	public int id;
	public Element element = null;
	
	private Hashtable<String, String> customFields = null;
	
	public String name;
	public long time;
	public int duration;
	public String status;
    public String durationText;
	
	public PlayoutFeedItem(){
		id = 0;
	}
	
	public PlayoutFeedItem(int id){
		this.id = id;
	}
	
	public void populate(Element e){
		element = e;
		status = element.getAttribute("status");
    	
    	String timeString = element.getAttribute("time");
    	
    	if (timeString != null){
    		GregorianCalendar timeGC = new GregorianCalendar();
    		
    		// Tries three times before falling back to now: first the raw text, then with "Z"
    		// replaced by "-0000", then the second attempt's text with "-0000" appended.
    		try {
    			timeGC.setTime(DateFormatManager.timeFormat.parse(timeString));
            } catch (ParseException e1) {
    			try {
    				timeString = timeString.replace("Z", "-0000");
    				timeGC.setTime(DateFormatManager.timeFormat.parse(timeString));
                }catch (ParseException e2) {
                    try {
                        timeString = timeString + "-0000";
                        timeGC.setTime(DateFormatManager.timeFormat.parse(timeString));
                    }catch (ParseException e3) {
                        Log.e("Can't parse time (" + timeString + ") - defaulting to current time");
			    		timeGC.setTime(new Date());
                    }
                }
            }

	    	time = timeGC.getTimeInMillis();
    	}

    	durationText = element.getAttribute("duration");
    	
    	if (durationText != null){
    		
        	try {
        		Date d = DateFormatManager.durationFormat.parse(durationText);
        	
        		// Keeps only the hours, minutes and seconds of the parsed value, so 0 h 3 min 30 s
        		// gives 210000 ms.
        		duration = (d.getHours() * 3600 + d.getMinutes() * 60 + d.getSeconds()) * 1000;
        	} catch (ParseException e1) {
				Log.e("Can't parse duration (" + durationText + ") - defaulting to 00:00");
				// 3600000 ms passes the 10 s minimum that PlayoutFeed.addItem needs.
				duration = 1000*60*60; // Default to an hour
			}
    	}
	}
	
	/**
	 * The element is null until populate runs.
	 */
	public String getAttribute(String key){
		return element.getAttribute(key);
	}

	public void addCustomFields(Hashtable<String, String> customFields){
		this.customFields = customFields;
	}
	
	public Hashtable<String, String> getCustomFields(){
		return customFields;
	}
}
