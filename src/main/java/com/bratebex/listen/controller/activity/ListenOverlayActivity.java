/*
 * Colours the status bar with a darkened current station colour and ignores any failure while
 * doing so.
 */
package com.bratebex.listen.controller.activity;

import android.view.Window;
import android.view.WindowManager;

public class ListenOverlayActivity extends ListenActivity {

	protected void tint() {
		try {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(darkenColor(listenApp.getCurrentStationColor()));
		} catch (Exception e) {
		}
	}
}
