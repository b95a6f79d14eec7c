/*
 * Shows a bottom sheet that asks the user to rate, with a title, a message and yes, no and later
 * buttons. All texts are set through setters before showing, and onSaveInstanceState keeps them so
 * a recreated sheet shows the same words. Each button dismisses the sheet and then calls the
 * matching RateDialogListener method.
 */
package com.bratebex.listen.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class RateDialogFragment extends BottomSheetDialogFragment {

    private View rootView;

    /**
     * Bundle keys for the five texts kept across recreation.
     */
    private static final String KEY_TITLE = "rate_title";
    private static final String KEY_MESSAGE = "rate_message";
    private static final String KEY_YES = "rate_yes";
    private static final String KEY_NO = "rate_no";
    private static final String KEY_LATER = "rate_later";

    /**
     * Stay null until the setters or a saved state set them.
     */
    private String titleText = null;
    private String messageText = null;
    private String yesText = null;
    private String noText = null;
    private String laterText = null;

    /**
     * Should be set before any button is clicked; after recreation the host is used when it
     * implements this interface, and a click without a listener only dismisses the sheet.
     */
    public RateDialogListener rateDialogListener;

    public RateDialogFragment() {
    }

    public static RateDialogFragment newInstance() {
        return new RateDialogFragment();
    }

    public void setRateDialogListener(RateDialogListener rateDialogListener) {
        this.rateDialogListener = rateDialogListener;
    }

    public void setRateTitle(String rateTitle) {
        titleText = rateTitle;
    }

    public void setRateMessage(String rateMessage) {
        messageText = rateMessage;
    }

    public void setRateYes(String rateYes) {
        yesText = rateYes;
    }

    public void setRateNo(String rateNo) {
        noText = rateNo;
    }

    public void setRateLater(String rateLater) {
        laterText = rateLater;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A system-recreated instance comes from the empty constructor with every text null, so
        // the texts are read back from the bundle written by onSaveInstanceState.
        if (savedInstanceState != null) {
            titleText = savedInstanceState.getString(KEY_TITLE);
            messageText = savedInstanceState.getString(KEY_MESSAGE);
            yesText = savedInstanceState.getString(KEY_YES);
            noText = savedInstanceState.getString(KEY_NO);
            laterText = savedInstanceState.getString(KEY_LATER);
        }
        // A listener passed in by the setter wins; otherwise the parent fragment is checked before
        // the activity, so a nested sheet reports to the fragment that holds it.
        if (rateDialogListener == null) {
            if (getParentFragment() instanceof RateDialogListener) {
                rateDialogListener = (RateDialogListener) getParentFragment();
            } else if (getActivity() instanceof RateDialogListener) {
                rateDialogListener = (RateDialogListener) getActivity();
            }
        }
        rootView = inflater.inflate(R.layout.fragment_rate, container, false);

        TextView txtTitle = rootView.findViewById(R.id.txtTitle);
        txtTitle.setText(titleText);

        TextView txtMessage = rootView.findViewById(R.id.txtMessage);
        txtMessage.setText(messageText);

        TextView txtYes = rootView.findViewById(R.id.txtYes);
        txtYes.setText(yesText);
        txtYes.setOnClickListener(onYesButtonListener);

        TextView txtNo = rootView.findViewById(R.id.txtNo);
        txtNo.setText(noText);
        txtNo.setOnClickListener(onNoButtonListener);

        TextView txtLater = rootView.findViewById(R.id.txtLater);
        txtLater.setText(laterText);
        txtLater.setOnClickListener(onLaterButtonListener);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TITLE, titleText);
        outState.putString(KEY_MESSAGE, messageText);
        outState.putString(KEY_YES, yesText);
        outState.putString(KEY_NO, noText);
        outState.putString(KEY_LATER, laterText);
    }

    /**
     * The sheet is dismissed before the callback runs, so a listener that opens another screen
     * does so after this sheet has begun closing.
     */
    public View.OnClickListener onYesButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RateDialogFragment.this.dismiss();

            if (rateDialogListener != null) {
                rateDialogListener.onRateYesClick();
            }
        }
    };

    public View.OnClickListener onNoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RateDialogFragment.this.dismiss();

            if (rateDialogListener != null) {
                rateDialogListener.onRateNoClick();
            }
        }
    };

    public View.OnClickListener onLaterButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RateDialogFragment.this.dismiss();

            if (rateDialogListener != null) {
                rateDialogListener.onRateLaterClick();
            }
        }
    };

    /**
     * One callback per button; the sheet calls at most one of them per click.
     */
    public interface RateDialogListener {
        void onRateYesClick();
        void onRateNoClick();
        void onRateLaterClick();
    }
}
