/*
 * Programme guide item that runs the parent population first and then copies the name,
 * description, image address and presenter attributes from the same element.
 */
package com.renvolia.framework.model;

import java.util.Hashtable;

import org.w3c.dom.Element;

public class EPGItem extends PlayoutFeedItem {

	private Hashtable<String, String> data;
	public String description;
	public String imageUrl;
	public String presenter;
	
	public EPGItem() {
		super(0);
	}
	
	public EPGItem(int id) {
		super(id);
	}
	
	@Override
	public void populate(Element node) {
		super.populate(node);
		name = node.getAttribute("name");
		description = node.getAttribute("description");
		imageUrl = node.getAttribute("imageUrl");
		presenter = node.getAttribute("presenter");
	}
	
}
