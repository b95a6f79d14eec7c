package com.renvolia.framework.controller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.renvolia.framework.R;

/**
 * Exit Dialog Fragment of the framework
 *
 * Lets the user exit, minimise or cancel
 */
public class ExitDialogFragment extends DialogFragment {

    /**
     * Listener that receives the button choice made in the dialog
     *
     */
    private ExitDialogListener listener;

    public interface ExitDialogListener {
        void onExit();
        void onMinimise();
    }

    /** Theme resource id to use when creating dialog */
    private int themeResourceId = -1;

    /**
     * Method that clients can call to set listener (used when dialog is used for a fragment)
     *
     * @param listener is the listener object to receive call backs
     */
    public void setListener(ExitDialogListener listener) {
        this.listener = listener;
	}
    
	/**
	 * Method that will be called by attached framework to initialise the dialog
	 * 
     * @param themeResourceId theme resource id to use to set the style of the dialog
	 */
	public void init(int themeResourceId) {
        this.themeResourceId = themeResourceId;
    }
    
    /**
     * A listener set through setListener before attaching wins; otherwise the host activity must
     * implement the interface or attachment fails.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ExitDialogListener so we can send events to the host
        	if (listener == null) {
        		listener = (ExitDialogListener)activity;
        	}
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ExitDialogListener");
        }
    }

    /**
     * Method that is called when the dialog is created that will use parameters configured during init call.
     *
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder;
        // -1 means init was never called with a theme, so the builder uses the activity's default.
        if (themeResourceId == -1) {
            // Use default theme
            builder = new AlertDialog.Builder(getActivity());
        } else {
            // Use specified theme
            builder = new AlertDialog.Builder(getActivity(), themeResourceId);
        }
        // Configure dialog
        builder.setTitle(R.string.exit_title_text)
        .setMessage(R.string.exit_message_text)
	    .setPositiveButton(R.string.exit_exit_button_text, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
                // Exit and minimise are left entirely to the listener; only cancel is handled
                // inside the dialog.
                listener.onExit();
	        }
	    })
        .setNeutralButton(R.string.exit_minimise_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onMinimise();
            }
        })
	    .setNegativeButton(R.string.exit_cancel_button_text, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
                // Close dialog
                dialog.dismiss();
	        }
	    });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
