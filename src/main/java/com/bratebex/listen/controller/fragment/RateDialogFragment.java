package com.bratebex.listen.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet asking the user to rate the app, with yes, no and later choices.
 */
public class RateDialogFragment extends BottomSheetDialogFragment {

    private View rootView;

    /**
     * Texts must be set before the view is created; setting them afterwards does not update the
     * shown view.
     */
    private String titleText = null;
    private String messageText = null;
    private String yesText = null;
    private String noText = null;
    private String laterText = null;

    /**
     * Must be set before any button is clicked; each click calls it without a null check.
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

    public View.OnClickListener onYesButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The sheet is dismissed first, so the listener runs after the dismiss request and may
            // show another dialog.
            RateDialogFragment.this.dismiss();

            rateDialogListener.onRateYesClick();
        }
    };

    public View.OnClickListener onNoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RateDialogFragment.this.dismiss();

            rateDialogListener.onRateNoClick();
        }
    };

    public View.OnClickListener onLaterButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RateDialogFragment.this.dismiss();

            rateDialogListener.onRateLaterClick();
        }
    };

    public interface RateDialogListener {
        void onRateYesClick();
        void onRateNoClick();
        void onRateLaterClick();
    }
}
