package com.renvolia.framework.controller.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AppCompatActivity;

import com.renvolia.framework.R;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.controller.fragment.MessageDialogFragment;
import com.renvolia.framework.utils.APKDownloadManager;

import org.json.JSONObject;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the framework's activities: the application, a main-thread handler, and the start-up
 * error and update dialogs, whose buttons close it. Subclasses observe feeds through update.
 */
public class FrameworkActivity extends AppCompatActivity implements Observer, MessageDialogFragment.MessageDialogListener {

	private static final String NETWORK_ERROR_DIALOG = "network_error_dialog";
	private static final String UPDATE_DIALOG = "update_dialog";
	private static final String FORCE_UPDATE_DIALOG = "force_update_dialog";
	private static final String DISABLED_DIALOG = "disabled_dialog";
	private static final String TIMEOUT_DIALOG = "timeout_dialog";

	protected MainApplication app;
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected FrameworkActivity thisActivity;
	private JSONObject updateData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MainApplication.getInstance();
		thisActivity = this;
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	/**
	 * Start-up found no network: the user can only leave.
	 */
	protected void showNetworkErrorDialog() {
		showMessageDialog(NETWORK_ERROR_DIALOG, R.string.network_error_title_text, R.string.network_error_message_text,
				R.string.ok_text, 0);
	}

	/**
	 * A newer app is offered: on confirmation the APK at data's "url" is downloaded to the app's
	 * files; either way this activity closes.
	 */
	protected void downloadUpdatedApk(final JSONObject data) {
		updateData = data;
		showMessageDialog(UPDATE_DIALOG, R.string.update_title_text, R.string.update_message_text,
				R.string.update_update_button_text, R.string.update_cancel_button_text);
	}

	/**
	 * This version of the app may no longer be used: the user can go to its store page; either
	 * way this activity closes.
	 */
	protected void showForceUpdateDialog() {
		showMessageDialog(FORCE_UPDATE_DIALOG, R.string.update_title_text, R.string.update_message_text,
				R.string.update_update_button_text, 0);
	}

	/**
	 * The app has been switched off by its config: the user can only leave.
	 */
	protected void showDisabledDialog() {
		showMessageDialog(DISABLED_DIALOG, R.string.disable_title_text, R.string.disable_message_text,
				R.string.disable_cancel_button_text, 0);
	}

	/**
	 * Start-up took too long: the user can only leave.
	 */
	protected void showTimeoutDialog() {
		showMessageDialog(TIMEOUT_DIALOG, R.string.timeout_title_text, R.string.timeout_message_text,
				R.string.timeout_exit_button_text, 0);
	}

	private void showMessageDialog(String tag, int title, int message, int okText, int cancelText) {
		MessageDialogFragment dialog = new MessageDialogFragment();
		dialog.init(getString(title), getString(message), cancelText != 0);
		dialog.setButtonText(getString(okText), cancelText != 0 ? getString(cancelText) : null);
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), tag);
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		if (UPDATE_DIALOG.equals(dialog.getTag()) && updateData != null) {
			new APKDownloadManager(getApplicationContext(), getFilesDir().getPath()).startDownload(updateData.optString("url"));
		} else if (FORCE_UPDATE_DIALOG.equals(dialog.getTag())) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			} catch (ActivityNotFoundException e) {
				// no store on this device
			}
		}
		finish();
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		finish();
	}
}
