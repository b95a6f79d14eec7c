/*
 * Adds track fields to a feed entry; populate first runs the base parse, which stores the element,
 * then reads the remaining attributes from that same element.
 */
package com.renvolia.framework.model;

import org.w3c.dom.Element;

public class PlayoutItem extends PlayoutFeedItem{
	public String type;
	public String artist;
	public String buyUrl1;
	public String album;
	public String imageUrl;
	
	public PlayoutItem(){
		super();
	}
	
	public PlayoutItem(int id){
		super(id);
	}
	
	public void populate(Element e){
		super.populate(e);
		type = element.getAttribute("type");
		// PlayoutFeed.addItem drops items with an empty name and matches repeats by this value.
		name = element.getAttribute("title");
		artist = element.getAttribute("artist");
		buyUrl1 = element.getAttribute("buyUrl1");
		album = element.getAttribute("album");
		imageUrl = element.getAttribute("imageUrl");
	}
	
	public String toString(){
		return "PlayoutItem{" +
			"artist='" + artist + "'" +
			", type='" + (type != null ? type + "'" : "'") +
			", buyUrl1='" + (buyUrl1 != null ? buyUrl1 + "'" : "'") +
			", album='" + (album != null ? album + "'" : "'") +
			", imageUrl='" + (imageUrl != null ? imageUrl + "'" : "'") +
			'}';
	}
}
