package com.renvolia.framework.controller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.renvolia.framework.R;

/**
 * Class controlling the display of the volume dialog fragment prompting the user to change the volume etc...
 * 
 */
public class VolumeDialogFragment extends DialogFragment {
	/**
	 * -1 means no theme was set through init, so onCreateDialog falls back to the default
	 * AlertDialog theme.
	 */
	private int themeResourceId = -1;
	public VolumeDialogListener mListener;
	private AudioManager audioManager;

	/**
	 * Sets the theme used to build the dialog
	 * 
	 * @param themeResourceId
	 *            The theme resource id
	 */
	public void init(int themeResourceId) {
		this.themeResourceId = themeResourceId;
	}

	/**
	 * A listener assigned before attach is kept, so the host activity only has to implement
	 * VolumeDialogListener when none was set.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface...
		if (mListener == null) {
			try {
				// ...and set the listener if it does
				mListener = (VolumeDialogListener) activity;
			} catch (ClassCastException e) {
				// ...the activity doesn't implement the interface, throw exception
				throw new ClassCastException(activity.toString() + " must implement VolumeDialogListener");
			}
		}
	}

	/**
	 * The activity that invoked the volume dialog should implement this to receive user feedback
	 */
	public interface VolumeDialogListener {
		/**
		 * Called when the volume changes
		 * 
		 * @param dialog
		 *            The dialog was shown from
		 * @param volume
		 *            The new volume setting used system wide
		 */
		void onVolumeChange(DialogFragment dialog, int volume);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The two-argument Builder is used only when init supplied a theme; otherwise the
		// activity's own dialog theme applies.
		AlertDialog.Builder builder = themeResourceId == -1 ? new AlertDialog.Builder(getActivity())
				: new AlertDialog.Builder(getActivity(), themeResourceId);
		View dlgView = inflater.inflate(R.layout.dialog_volume, null);
		builder.setView(dlgView);
		Dialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// Routes the hardware volume keys to the music stream while the activity is shown,
		// matching the stream the seek bar controls.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		SeekBar volumeSeekBar = (SeekBar) dlgView.findViewById(R.id.skVolume);
		// The layout may lack skVolume; the dialog is still returned, just without a working
		// slider.
		if (volumeSeekBar != null) {
			volumeSeekBar.setOnSeekBarChangeListener(seekBarOnChangeListener);
			// Max is set before progress so the current volume is not clamped to the default
			// maximum of 100 or lower.
			volumeSeekBar.setMax(maxVolume);
			volumeSeekBar.setProgress(volume);
		}
		return dialog;
	}

	private SeekBar.OnSeekBarChangeListener seekBarOnChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// setProgress in onCreateDialog also fires this callback with fromUser false; the
			// check stops that from writing the volume back or notifying the listener.
			if (fromUser) {// triggered only by human touch
				// Progress runs 0 to the stream maximum, so it is passed straight through as the
				// stream volume index with no UI flags.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				mListener.onVolumeChange(VolumeDialogFragment.this, progress);
			}
		}
	};
}
