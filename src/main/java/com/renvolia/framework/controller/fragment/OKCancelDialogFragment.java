package com.renvolia.framework.controller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * OK / Cancel Dialog Fragment of the framework
 */
public class OKCancelDialogFragment extends DialogFragment {
	
	/**
	 * Callback interface for when a user clicks button in dialog (button choice is passed back to caller)
	 *
	 */
	public interface OKCancelDialogListener {
	    /**
	     * Both callbacks carry dialogId so one listener can tell several dialogs apart.
	     */
	    public void onOK(DialogFragment dialog, int dialogId);
	    public void onCancel(DialogFragment dialog, int dialogId);
	}

	/** Message Box parameters */
	private int dialogId = 0;
	private String title = null;
	private String message = null;
	
	/** Configuration parameters */
	private String ok = null;
	private String cancel = null;

	/** Listener that will receive call backs when the dialog box response comes back */
	private OKCancelDialogListener listener;
    /** Theme resource id to use when creating dialog */
    private int themeResourceId = -1;

    /** Keys used to keep the dialog parameters across recreation */
    private static final String KEY_DIALOG_ID = "dialogId";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_OK = "ok";
    private static final String KEY_CANCEL = "cancel";
    private static final String KEY_THEME = "themeResourceId";

    /**
	 * Method that will be called by attached framework to initialise the dialog
	 * 
     * @param dialogId is the identifier to return in OK, or Cancel callbacks
	 * @param title is the title to use on the message box (can be null if no title required)
	 * @param message is the body of the message box message
	 * @param ok determines the text that will be used on the OK button
	 * @param cancel determines the text that will be used on the Cancel button
	 */
	public void init(int dialogId, String title, String message, String ok, String cancel) {
        this.dialogId = dialogId;
		this.title = title;
		this.message = message;
		this.ok = ok;
		this.cancel = cancel;
    }

	/**
	 * Method that will be called by attached framework to initialise the dialog
	 *
     * @param dialogId is the identifier to return in OK, or Cancel callbacks
	 * @param title is the title to use on the message box (can be null if no title required)
	 * @param message is the body of the message box message
	 * @param ok determines the text that will be used on the OK button
	 * @param cancel determines the text that will be used on the Cancel button
     * @param themeResourceId theme resource id to use to set the style of the dialog
	 */
	public void init(int dialogId, String title, String message, String ok, String cancel, int themeResourceId) {
        this.dialogId = dialogId;
        this.title = title;
        this.message = message;
        this.ok = ok;
        this.cancel = cancel;
        this.themeResourceId = themeResourceId;
    }

    /**
     * Method that clients can call to set listener (used when dialog is used for a fragment)
     *
     * @param listener is the listener object to receive call backs
     */
    public void setListener(OKCancelDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the OKCancelDialogListener so we can send events to the host
           	if (listener == null) {
           		if (getParentFragment() instanceof OKCancelDialogListener) {
           			listener = (OKCancelDialogListener)getParentFragment();
           		} else {
           			listener = (OKCancelDialogListener)activity;
           		}
           	}
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OKCancelDialogFragment");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dialogId = savedInstanceState.getInt(KEY_DIALOG_ID, 0);
            title = savedInstanceState.getString(KEY_TITLE);
            message = savedInstanceState.getString(KEY_MESSAGE);
            ok = savedInstanceState.getString(KEY_OK);
            cancel = savedInstanceState.getString(KEY_CANCEL);
            themeResourceId = savedInstanceState.getInt(KEY_THEME, -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_DIALOG_ID, dialogId);
        outState.putString(KEY_TITLE, title);
        outState.putString(KEY_MESSAGE, message);
        outState.putString(KEY_OK, ok);
        outState.putString(KEY_CANCEL, cancel);
        outState.putInt(KEY_THEME, themeResourceId);
    }
    
    /**
     * When the dialog is created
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
        // The title and both button texts come straight from init with no defaults; a null button
        // text means that button is not shown.
        builder.setTitle(title)
	       .setMessage(message)
           .setPositiveButton(ok, new DialogInterface.OnClickListener() {
           		public void onClick(DialogInterface dialog, int id) {
            		// The dialog is not dismissed here beyond the builder's own handling; the
            		// listener decides what follows.
            		listener.onOK(OKCancelDialogFragment.this, dialogId);
           		}
           })
           .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
           		public void onClick(DialogInterface dialog, int id) {
               		listener.onCancel(OKCancelDialogFragment.this, dialogId);
           		}
           });

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
