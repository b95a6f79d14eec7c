/*
 * Turns a list of audible items into page rows, with each item followed by a divider and, when
 * sorting is on, a sort row first. The sort in use is kept in currentSort, which starts as ADDED.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyListPageManager {
	
	private Sort currentSort = Sort.ADDED;
	private ListenMainApplication app = ListenMainApplication.getInstance();
	
	public MyListPageManager() {
		
	}
	
	public ArrayList<PageItem> getItems(List<AudibleOnDemandItem> audibleItems, boolean isSort) {
		Log.d("updateItems()");
		
		ArrayList<PageItem> items = new ArrayList<PageItem>();
		
		if (isSort) {
			items.add(new PageItem(PageItemType.SORT, currentSort.getLanguageStringName()));
			// Sorts the caller's list in place. Two items give five rows: sort, item, divider,
			// item, divider.
			Collections.sort(audibleItems, currentSort.getAudibleComparator());
		}
		
		for (AudibleOnDemandItem audibleItem : audibleItems) {
			items.add(new PageItem(PageItemType.AUDIBLE, audibleItem));
			items.add(new PageItem(PageItemType.DIVIDER));
		}
		
		return items;
	}
	
	public void setCurrentSort(Sort currentSort) {
		this.currentSort = currentSort;
	}

}
