package com.nordafen.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

/**
 * Confirmation dialog whose clicks go to whichever of getParentFragment() or getActivity()
 * implements ButtonClickListener; payload travels with the fragment for the listener to use.
 */
public class ConfirmDialogFragment extends AppCompatDialogFragment {
    public final Object payload;
    public final int titleRes;
    public final int positiveRes;
    public final int negativeRes;

    public static interface ButtonClickListener {
        boolean onButtonClick(ConfirmDialogFragment fragment, int which);
    }

    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ButtonClickListener listener = null;

            // The parent fragment takes precedence; the activity is checked only when it
            // doesn't implement the interface. With neither, clicks have no effect here.
            Fragment f = getParentFragment();
            if (f instanceof ButtonClickListener) {
                listener = (ButtonClickListener)f;
            } else {
                FragmentActivity activity = getActivity();
                if (activity instanceof ButtonClickListener) {
                    listener = (ButtonClickListener)activity;
                }
            }

            if (listener != null) {
                // Only a true result dismisses the dialog.
                if (listener.onButtonClick(ConfirmDialogFragment.this, which)) {
                    dismiss();
                }
            }
        }
    };

    protected ConfirmDialogFragment(Object payload, int titleRes, int positiveRes, int negativeRes) {
        this.payload = payload;
        this.titleRes = titleRes;
        this.positiveRes = positiveRes;
        this.negativeRes = negativeRes;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder =  new AlertDialog.Builder(getContext()).setTitle(titleRes);
        // A zero resource id skips that call. Both calls share clickListener, so listeners tell
        // the buttons apart by which.
        if (positiveRes != 0) {
            builder.setPositiveButton(positiveRes, clickListener);
        }

        if (negativeRes != 0) {
            builder.setNegativeButton(negativeRes, clickListener);
        }

        return builder.create();
    }
}
