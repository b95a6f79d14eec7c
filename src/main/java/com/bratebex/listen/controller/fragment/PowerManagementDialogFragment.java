/*
 * Shows a bottom sheet asking the user to exempt the app from battery optimization. One button
 * closes the sheet and opens the system battery settings; the other only closes it. onCreateView
 * inflates the layout, fills its texts from the app's language strings and tints the settings
 * button with the app color; the two click listeners hold the rest of the behavior.
 */
package com.bratebex.listen.controller.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class PowerManagementDialogFragment extends BottomSheetDialogFragment {
    private static final String TAG = PowerManagementDialogFragment.class.getSimpleName();
    /**
     * Chooses which system screen the settings button opens. True sends a per-package request
     * naming this app; false, its current value, opens the general list of battery optimization
     * settings.
     */
    private static final boolean REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = false;

    private View rootView;

	public static PowerManagementDialogFragment newInstance() {
		return new PowerManagementDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_power_management, container, false);
        ListenMainApplication app = ListenMainApplication.getInstance();

        TextView btnNotNow = rootView.findViewById(R.id.btnNotNow);
        btnNotNow.setText(app.getLanguageString("battery_management_settings_not_now_button"));
        btnNotNow.setOnClickListener(onRemindButtonListener);
        btnNotNow.setVisibility(View.VISIBLE);

        TextView txtDescription = rootView.findViewById(R.id.txtDescription);
        String description = app.getLanguageString("battery_management_description");
        // The description text carries an #APP_NAME# placeholder, which is replaced here by the
        // app_name string resource.
        description = description.replace("#APP_NAME#", app.getString(R.string.app_name));
        txtDescription.setText(description);

        CardView btnSettings = rootView.findViewById(R.id.btnSettings);
        btnSettings.setCardBackgroundColor(app.getAppColor());
        TextView txtButtonTitle = btnSettings.findViewById(R.id.txtButtonTitle);
        txtButtonTitle.setTextColor(getResources().getColor(R.color.white));
        txtButtonTitle.setText(app.getLanguageString("battery_management_settings_button"));
        // The click listener is set on the lytButton view inside the card, so taps on the card are
        // handled through that inner view.
        btnSettings.findViewById(R.id.lytButton).setOnClickListener(onSettingsButtonListener);

        return rootView;
    }  

    public View.OnClickListener onSettingsButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "onSettingsButtonListener()");

			// The sheet is dismissed before the settings intent starts, so it is already gone when
			// the user comes back from the system screen.
			dismiss();

			if (REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + ListenMainApplication.getInstance().getPackageName()));
				startActivity(intent);
			}
			else {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
				startActivity(intent);
			}

		}
	};
    
    public View.OnClickListener onRemindButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "onRemindButtonListener()");

			dismiss();
		}
	};
}
