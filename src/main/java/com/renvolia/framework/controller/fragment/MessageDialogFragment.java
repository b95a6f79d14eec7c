package com.renvolia.framework.controller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import com.renvolia.framework.R;

/**
 * Message Dialog Fragment of the framework
 */
public class MessageDialogFragment extends DialogFragment {
	
	/**
	 * Callback interface for when a user clicks button in dialog (button choice is passed back to caller)
	 *
	 */
	public interface MessageDialogListener {
	    /**
	     * Negative click is only possible when init was called with cancel set to true.
	     */
	    public void onDialogPositiveClick(DialogFragment dialog);
	    public void onDialogNegativeClick(DialogFragment dialog);
	}

	/** Message Box parameters */
	private String title = null;
	private String message = null;
	/**
	 * False means the dialog shows just one button.
	 */
	private boolean cancel = false;
	
	/** Configuration parameters */
	private String okText = null;
	private String cancelText = null;
    /**
     * Stored here rather than passed to DialogFragment, so it only affects the dialog built in
     * onCreateDialog.
     */
    private boolean cancelable = true;

	/** Listener that will receive call backs when the dialog box response comes back */
	public MessageDialogListener mListener;
    /** Theme resource id to use when creating dialog */
    private int themeResourceId = -1;

    /** Keys used to keep the dialog parameters across recreation */
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CANCEL = "cancel";
    private static final String KEY_OK_TEXT = "okText";
    private static final String KEY_CANCEL_TEXT = "cancelText";
    private static final String KEY_CANCELABLE = "cancelable";
    private static final String KEY_THEME = "themeResourceId";

    /**
	 * Method that will be called by attached framework to initialise the dialog
	 * 
	 * @param title is the title to use on the message box (can be null if no title required)
	 * @param message is the body of the message box message
	 * @param cancel determines whether the message box requires just an OK button or OK and Cancel
	 */
	public void init(String title, String message, boolean cancel) {
		this.title = title;
		this.message = message;
		this.cancel = cancel;
    }

    /**
     * Method that will be called by attached framework to initialise the dialog
     *
     * @param title is the title to use on the message box (can be null if no title required)
     * @param message is the body of the message box message
     * @param cancel determines whether the message box requires just an OK button or OK and Cancel
     * @param themeResourceId theme resource id to use to set the style of the dialog
     */
    public void init(String title, String message, boolean cancel, int themeResourceId) {
        this.title = title;
        this.message = message;
        this.cancel = cancel;
        this.themeResourceId = themeResourceId;
    }

    /**
     * Sets internal holder of listener (used when other than activity host the dialog)
     *
     * @param listener is the listener object for callbacks
     */
    public void setListener(MessageDialogListener listener) {
        this.mListener = listener;
    }

    /**
     * Method used to set the text on the buttons of the dialog
     * 
     * @param okText text to put on OK button
     * @param cancelText text to put on Cancel button
     */
    public void setButtonText(String okText, String cancelText) {
		this.okText = okText;
		this.cancelText = cancelText;
    }

    /**
     * Method used to set whether dialog can be canceled (hard back key etc)
     *
     * @param cancelable determines if dialog can be cancelled
     */
    @Override
    public void setCancelable(boolean cancelable) {
        // The DialogFragment version is not called, so the fragment's own cancelable flag keeps
        // its default.
        this.cancelable = cancelable;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the MessageDialogListener so we can send events to the host
          	if (mListener == null) {
          		if (getParentFragment() instanceof MessageDialogListener) {
          			mListener = (MessageDialogListener)getParentFragment();
          		} else {
          			mListener = (MessageDialogListener)activity;
          		}
          	}
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement MessageDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(KEY_TITLE);
            message = savedInstanceState.getString(KEY_MESSAGE);
            cancel = savedInstanceState.getBoolean(KEY_CANCEL);
            okText = savedInstanceState.getString(KEY_OK_TEXT);
            cancelText = savedInstanceState.getString(KEY_CANCEL_TEXT);
            cancelable = savedInstanceState.getBoolean(KEY_CANCELABLE, true);
            themeResourceId = savedInstanceState.getInt(KEY_THEME, -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TITLE, title);
        outState.putString(KEY_MESSAGE, message);
        outState.putBoolean(KEY_CANCEL, cancel);
        outState.putString(KEY_OK_TEXT, okText);
        outState.putString(KEY_CANCEL_TEXT, cancelText);
        outState.putBoolean(KEY_CANCELABLE, cancelable);
        outState.putInt(KEY_THEME, themeResourceId);
    }

    /**
     * Method that is called when the dialog is created that will use parameters configured during init call.
     *
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder;
        if (themeResourceId == -1) {
            // Use default theme
            builder = new AlertDialog.Builder(getActivity());
        } else {
            // Use specified theme
            builder = new AlertDialog.Builder(getActivity(), themeResourceId);
        }
        // Configure dialog
		if (title != null) {
        	builder.setTitle(title);
		}
		// Null button text falls back to the framework's localised OK and Cancel strings.
		builder.setMessage(message)
	    .setPositiveButton(okText == null ? getString(R.string.ok_text) : okText, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	mListener.onDialogPositiveClick(MessageDialogFragment.this);
	        }
	    });
		if (cancel) {
	    	builder.setNegativeButton(cancelText == null ? getString(R.string.cancel_text) : cancelText, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		mListener.onDialogNegativeClick(MessageDialogFragment.this);
	        	}
	    	});
		}
        // Create the AlertDialog object and return it
        final Dialog dialog = builder.create();
        // Set whether to obtain focus and capture events
        if (!cancelable) {
            // Blocking outside touches and consuming every key, including back, leaves the buttons
            // as the only way to close the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Disable key capture
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
        }
        return dialog;
    }
}
