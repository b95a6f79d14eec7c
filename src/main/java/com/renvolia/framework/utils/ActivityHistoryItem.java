/*
 * Plain record of one history entry: the activity class to start, its request code and its
 * optional extras.
 */
package com.renvolia.framework.utils;

import android.os.Bundle;

public class ActivityHistoryItem {

	public Class activity;
	public int requestCode;
	public Bundle extras;

}
