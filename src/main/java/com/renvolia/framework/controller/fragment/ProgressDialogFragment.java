package com.renvolia.framework.controller.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

/**
 * Progress Dialog Fragment of the framework
 */
public class ProgressDialogFragment extends DialogFragment {
	
	/** Dialog parameters */
	private String title = null;
	private String message = null;
	/**
	 * Used as the bar maximum; zero leaves a horizontal bar with no room to advance.
	 */
	private int noOfItems = 0;
	private boolean indeterminate = false;

    /** Progress bar */
	private ProgressDialog progressDialog = null;

    /** Theme resource id to use when creating dialog */
    private int themeResourceId = -1;

    /**
	 * Method that will be called by attached framework to initialises the dialog
	 * 
	 * @param title is the title to use on the progress dialog (can be null if no title required)
	 * @param message is the body of the progress dialog message
	 * @param noOfItems is the number of progresses to set the bar max to
	 */
	public void init(String title, String message, int noOfItems) {
		this.title = title;
		this.message = message;
		this.noOfItems = noOfItems;
	}

    /**
     * Method that will be called by attached framework to initialises the dialog
     *
     * @param title is the title to use on the progress dialog (can be null if no title required)
     * @param message is the body of the progress dialog message
     * @param noOfItems is the number of progresses to set the bar max to
     * @param themeResourceId theme resource id to use to set the style of the dialog
     */
	public void init(String title, String message, int noOfItems, int themeResourceId) {
		this.title = title;
		this.message = message;
		this.noOfItems = noOfItems;
        this.themeResourceId = themeResourceId;
	}
	
	/**
	 * Allows overriding of current title
	 * 
	 * @param title is the text to use as the title for the dialog
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Allows overriding of current message
	 * 
	 * @param message is the text to use as the message for the dialog
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Allows overriding of the number of items to perform process on
	 * 
	 * @param noOfItems is the number of iterations on the progress bar
	 */
	public void setNoOfItems(int noOfItems) {
		this.noOfItems = noOfItems;
	}
	
	/**
	 * Allows overriding of style of the progress bar (defaults to linear)
	 * 
	 * @param indeterminate determines whether a spinner is shown instead of the linear bar
	 */
	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    /**
     * When the dialog is created
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // -1 means no theme was supplied, so the activity's default is used.
        if (themeResourceId != -1) {
            progressDialog = new ProgressDialog(getActivity(), themeResourceId);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        // Configure the dialog
        if (indeterminate) {
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
        } else {
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Starts the horizontal bar at its current value before the maximum is set from
            // noOfItems.
            progressDialog.incrementProgressBy(0);
            progressDialog.setMax(noOfItems);
        	progressDialog.setIndeterminate(false);
        }
		if (title != null) {
			progressDialog.setTitle(title);
		}
		if (message != null) {
			progressDialog.setMessage(message);
		}
	    // The dialog can't be cancelled by touch or keys; it closes only when the owner dismisses
	    // it.
	    progressDialog.setCancelable(false);
	    progressDialog.setCanceledOnTouchOutside(false);
	    progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            return true;
	        }
	    });
        return progressDialog;
    }

    /**
     * Method to increment progress on activity UI thread
     *
     */
	public void incrementProgress() {
        // Once detached there is no activity to post to, so updates are silently dropped.
        if (getActivity() == null) {
            return;
        }
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Update progress
				int cProgress = progressDialog.getProgress();
				progressDialog.setProgress(cProgress + 1);
			}
		});
	}
}
