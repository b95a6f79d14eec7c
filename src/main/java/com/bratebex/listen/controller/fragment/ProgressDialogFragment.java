/*
 * Shows a light, indeterminate ProgressDialog with a changeable message. It cannot be closed by
 * the user: the Back key is passed to a ProgressDialogListener, which decides what to do. Setting
 * the message with init before showing, or with updateMessage at any time, changes what the dialog
 * shows.
 */
package com.bratebex.listen.controller.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    private ProgressDialog dialog;
    private ProgressDialogListener mListener;
    /**
     * Default text, used when neither init nor updateMessage is called before the dialog is
     * created.
     */
    private String message = "Loading...";

    public ProgressDialogFragment() {
    }

    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment frag = new ProgressDialogFragment();

        return frag;
    }

    /**
     * Only stores the text, so it must be called before the dialog is created to take effect;
     * after that, use updateMessage.
     */
    public void init(String message) {
        this.message = message;
    }

    public void setListener(ProgressDialogListener listener) {
        mListener = listener;
    }

    /**
     * Before onCreateDialog has run, dialog is null and the text is only stored for later; after
     * that, the visible dialog is updated at once.
     */
    public void updateMessage(String message) {
        this.message = message;

        if (dialog != null)
            dialog.setMessage(message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);

        // Both the dialog and the fragment are made non-cancelable, so Back and outside touches do
        // not close it by themselves.
        dialog.setCancelable(false);
        setCancelable(false);
        DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Back is consumed (true) whether or not a listener is set, so the dialog stays
                // until the listener or other code dismisses it. Other keys go on as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mListener != null)
                        mListener.onCancel(ProgressDialogFragment.this);
                    return true;
                }
                return false;
            }
        };
        dialog.setOnKeyListener(onKeyListener);

        return dialog;
    }

    public interface ProgressDialogListener {
        void onCancel(DialogFragment dialog);
    }
}
