/*
 * Keeps a stack of activities to return to, each with its extras and request code. addActivity
 * pushes an entry, and setPreviousActivity pops the newest one and starts it for a result from the
 * given activity. updateCurrentActivity and getMostRecentActivity work on the top entry and need a
 * non-empty history, otherwise ArrayList throws IndexOutOfBoundsException.
 */
package com.renvolia.framework.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class ActivityHistory {

	private ArrayList<ActivityHistoryItem> activityHistory = new ArrayList<ActivityHistoryItem>();

	public void addActivity(Class activity, Bundle extras, int requestCode){
		ActivityHistoryItem hi = new ActivityHistoryItem();
		hi.activity = activity;
		hi.extras = extras;
		hi.requestCode = requestCode;
		activityHistory.add(hi);
	}

	public void updateCurrentActivity(Bundle extras){
		activityHistory.get(activityHistory.size() - 1).extras = extras;
	}

	public ActivityHistoryItem getMostRecentActivity(){
		return activityHistory.get(activityHistory.size() - 1);
	}

	public boolean hasPreviousActivity(){
		return !activityHistory.isEmpty();
	}

	/**
	 * The entry is removed before its activity starts, so repeated calls walk further back. An
	 * empty history does nothing.
	 */
	public void setPreviousActivity(Activity activity){
		if(!activityHistory.isEmpty()){	
			final ActivityHistoryItem hi = activityHistory.remove(activityHistory.size() - 1);
			Intent intent = new Intent(activity, hi.activity);
			if(hi.extras != null) {
				intent.putExtras(hi.extras);
			}
			System.gc();
			activity.startActivityForResult(intent, hi.requestCode);
			System.gc();
		}
	}

	public void clear(){
		if(!activityHistory.isEmpty()){	
			activityHistory.clear();
		}
	}

}
