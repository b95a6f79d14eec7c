// Stand-in for androidx.fragment's DialogFragment (AAR only, not on a plain class path): only the members this project calls.
package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A fragment shown as a Dialog: the dialog comes from onCreateDialog when the fragment's view
 * would be created, is shown at onStart, hidden at onStop and dismissed at onDestroyView.
 * Dismissing the dialog (dismiss() or, for example, an AlertDialog button) removes the fragment.
 */
public class DialogFragment extends Fragment {
    private Dialog mDialog;
    private boolean mCancelable = true;
    private boolean mDismissed = true;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext());
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        }
    }

    /** Adds this fragment to the manager under the tag; the dialog shows once the host is started. */
    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mManager != null && isAdded()) {
            mManager.beginTransaction().remove(this).commit();
        }
    }

    @Override
    void performCreateView(LayoutInflater inflater, ViewGroup container) {
        super.performCreateView(inflater, container);
        mDialog = onCreateDialog(null);
        if (mView != null) {
            mDialog.setContentView(mView);
        }
        // Only a false set through setCancelable is applied, so a dialog that made itself
        // non-cancelable in onCreateDialog stays that way.
        if (!mCancelable) {
            mDialog.setCancelable(false);
        }
        mDialog.setOnDismissListener(d -> dismiss());
    }

    @Override
    void performStart() {
        super.performStart();
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    void performStop() {
        super.performStop();
        if (mDialog != null) {
            mDialog.hide();
        }
    }

    @Override
    void performDestroyView() {
        super.performDestroyView();
        if (mDialog != null) {
            boolean dismissed = mDismissed;
            mDismissed = true;
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            mDismissed = dismissed;
            mDialog = null;
        }
    }
}
