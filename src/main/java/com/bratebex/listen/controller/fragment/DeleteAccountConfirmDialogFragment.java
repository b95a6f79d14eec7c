/*
 * Shows a confirmation dialog in which the user must type a localized confirmation phrase before
 * the positive action is reported to a listener. The caller sets the title, message,
 * negative-button flag and optional theme through init, and optionally setListener and
 * setCancelable, before the dialog is created. onAttach resolves the listener, and onCreate
 * restores the parameters that onSaveInstanceState stored. onCreateDialog wraps an EditText in an
 * AlertDialog and enables or disables the positive button by comparing the typed text with the
 * phrase, ignoring case. A click on the positive button calls the listener only on a match and
 * otherwise clears the field.
 */
package com.bratebex.listen.controller.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;

public class DeleteAccountConfirmDialogFragment extends DialogFragment {

    /**
     * Kept as a field so the text watcher and the posted focus check, which run after create(),
     * can reach the positive button.
     */
    private AlertDialog dialog=null;
    private String title=null;
    private String message=null;
    /**
     * cancel decides whether a negative button is added; cancelable decides whether the back key
     * and outside touches can dismiss the dialog.
     */
    private boolean cancel=false;
    private boolean cancelable=true;

    public ListenMainApplication app;
    /**
     * -1 means no explicit theme, so the builder uses the activity's default.
     */
    private int themeResourceId=-1;

    /** Keys used to keep the dialog parameters across recreation */
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CANCEL = "cancel";
    private static final String KEY_CANCELABLE = "cancelable";
    private static final String KEY_THEME = "themeResourceId";

    /**
     * Leaves themeResourceId untouched, so it stays -1 unless set earlier. It must run before
     * onCreateDialog, which reads these fields.
     */
    public void init(String title, String message, boolean cancel) {
        this.title = title;
        this.message = message;
        this.cancel = cancel;
    }

    public void init(String title, String message, boolean cancel, int themeResourceId) {
        this.title = title;
        this.message = message;
        this.cancel = cancel;
        this.themeResourceId = themeResourceId;
    }

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface DeleteAccountConfirmDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    public DeleteAccountConfirmDialogListener mListener;

    public void setListener(DeleteAccountConfirmDialogListener listener) {
        mListener = listener;
    }

    /**
     * Only stores the flag. It is applied to the AlertDialog in onCreateDialog and saved with the
     * other parameters, so it must be set before the dialog is built.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    // Override the Fragment.onAttach() method to instantiate the DeleteAccountConfirmDialogListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the DeleteAccountConfirmDialogListener so we can send events to the host
            if (mListener == null) {
                // A listener passed through setListener takes precedence, then a parent fragment
                // that implements the interface (as after recreation); otherwise the host context
                // must implement it or attaching fails with ClassCastException.
                if (getParentFragment() instanceof DeleteAccountConfirmDialogListener) {
                    mListener = (DeleteAccountConfirmDialogListener) getParentFragment();
                } else {
                    mListener = (DeleteAccountConfirmDialogListener) context;
                }
            }
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement DeleteAccountConfirmDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle is present only on recreation. The defaults true and -1 match the field
        // initializers, so missing keys behave like a fresh instance.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(KEY_TITLE);
            message = savedInstanceState.getString(KEY_MESSAGE);
            cancel = savedInstanceState.getBoolean(KEY_CANCEL);
            cancelable = savedInstanceState.getBoolean(KEY_CANCELABLE, true);
            themeResourceId = savedInstanceState.getInt(KEY_THEME, -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read back in onCreate, or the restored dialog loses its title,
        // flags or theme.
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TITLE, title);
        outState.putString(KEY_MESSAGE, message);
        outState.putBoolean(KEY_CANCEL, cancel);
        outState.putBoolean(KEY_CANCELABLE, cancelable);
        outState.putInt(KEY_THEME, themeResourceId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The click handler, text watcher and focus runnable all read strings through this field.
        app = ListenMainApplication.getInstance();

        final LinearLayout layout = new LinearLayout(getActivity());


        final EditText edtConfirm=new EditText(getActivity());

        // The hint shows the same phrase that the handlers compare against, so the user sees
        // exactly what to type.
        edtConfirm.setHint(app.getLanguageString("settings_account_delete_confirmation_phrase"));
        edtConfirm.setTextColor(app.getResources().getColor(R.color.dark_text));
        edtConfirm.setHighlightColor(app.getResources().getColor(R.color.generic_button_text_color));
        edtConfirm.setHintTextColor(app.getResources().getColor(R.color.abs_text_grey));
        edtConfirm.setFocusedByDefault(true);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, so the 40/32 insets do not scale with screen density.
        params.setMargins(40,32,40,32);

        edtConfirm.setLayoutParams(params);

        layout.addView(edtConfirm);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder;
        if(themeResourceId==-1) builder = new AlertDialog.Builder(getActivity());
        else builder = new AlertDialog.Builder(getActivity(),themeResourceId);

        // The title is skipped when null; the message is passed to the builder either way.
        if(title!=null) builder.setTitle(title);

        builder.setMessage(message)
                .setPositiveButton(app.getLanguageString("settings_account_delete_confirmation_dialog_confirm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String targetConfirmPhrase=app.getLanguageString("settings_account_delete_confirmation_phrase");

                        // The comparison ignores case: with a phrase of "DELETE", typing "delete"
                        // matches and reaches the listener, while "delet" clears the field.
                        if(edtConfirm.getText().toString().equalsIgnoreCase(targetConfirmPhrase)) {
                            mListener.onDialogPositiveClick(DeleteAccountConfirmDialogFragment.this);
                        }
                        else {
                            edtConfirm.setText("");
                        }
                    }
                });
        // Without cancel there is no negative button, and the dialog can then only be left through
        // the positive button or by dismissal when cancelable.
        if(cancel) {
            builder.setNegativeButton(app.getLanguageString("cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mListener.onDialogNegativeClick(DeleteAccountConfirmDialogFragment.this);
                }
            });
        }

        builder.setView(layout);


        // Create the AlertDialog object and return it
        dialog=builder.create();
        // The window exists only after create(). SOFT_INPUT_STATE_VISIBLE asks for the keyboard
        // when the dialog gains focus, so typing can start at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        // Recomputes the enabled state on every edit, so the positive button follows the text
        // character by character.
        edtConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String targetConfirmPhrase=app.getLanguageString("settings_account_delete_confirmation_phrase");
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.toString().equalsIgnoreCase(targetConfirmPhrase));
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });


        edtConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // post runs the check after the current focus change has been handled, rather than
                // inside the callback.
                edtConfirm.post(new Runnable() {
                    @Override
                    public void run() {
                        String targetConfirmPhrase=app.getLanguageString("settings_account_delete_confirmation_phrase");
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(edtConfirm.getText().toString().equalsIgnoreCase(targetConfirmPhrase));
                    }
                });
            }
        });

        // The focus listener is registered first, so this initial focus can trigger the first
        // enable check.
        edtConfirm.requestFocus();


        // A non-cancelable dialog ignores outside touches and cancel requests, and this key
        // listener consumes every key event, including Back.
        if(!cancelable) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });

        }

        return dialog;
    }
}
