/*
 * A bottom sheet that offers two subscription sort orders, new activity and A–Z. The caller sets
 * the three labels and a listener before the sheet is shown; onCreateView copies the labels into
 * the layout. Tapping an option dismisses the sheet and then reports the matching Sort value to
 * the listener.
 */
package com.bratebex.listen.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.model.Sort;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SubscriptionsSortDialogFragment extends BottomSheetDialogFragment {

    private View rootView;

    /**
     * These stay null until their setters run. They are read only in onCreateView, so setters
     * called after the view exists have no effect, and a null label shows as empty text.
     */
    private String titleText = null;
    private String newActivityText = null;
    private String aZText = null;

    /**
     * Invoked without a null check, so it must be set before either option can be tapped.
     */
    public SubscriptionsSortDialogListener subscriptionsSortDialogListener;

    public static SubscriptionsSortDialogFragment newInstance() {
        SubscriptionsSortDialogFragment fragment = new SubscriptionsSortDialogFragment();
        return fragment;
    }

    public void setSubscriptionsSortDialogListener(SubscriptionsSortDialogListener subscriptionsSortDialogListener)
    { this.subscriptionsSortDialogListener = subscriptionsSortDialogListener; }

    public interface SubscriptionsSortDialogListener {
        public void onSortClick(Sort sort);
    }

    public void setTitle(String titleText)
    { this.titleText = titleText; }

    public void setNewActivity(String newActivityText)
    { this.newActivityText = newActivityText; }

    public void setAZ(String aZText)
    { this.aZText = aZText; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (View) inflater.inflate(R.layout.fragment_subscriptions_sort, container, false);

        TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtTitle.setText(titleText);

        TextView txtNewActivity = (TextView) rootView.findViewById(R.id.txtNewActivity);
        txtNewActivity.setText(newActivityText);
        txtNewActivity.setOnClickListener(onNewActivityButtonListener);

        TextView txtAZ = (TextView) rootView.findViewById(R.id.txtAZ);
        txtAZ.setText(aZText);
        txtAZ.setOnClickListener(onAZButtonListener);

        return rootView;
    }

    // onNewActivityButtonListener

    public View.OnClickListener onNewActivityButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // Dismissed before the callback, so the listener runs while the sheet is closing and
            // may open other UI.
            dismiss();

            subscriptionsSortDialogListener.onSortClick(Sort.NEW_ACTIVITY);
        }
    };

    // onAZButtonListener

    public View.OnClickListener onAZButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            dismiss();

            // Same order as the new-activity option: dismiss first, then report Sort.AZ.
            subscriptionsSortDialogListener.onSortClick(Sort.AZ);
        }
    };
}
