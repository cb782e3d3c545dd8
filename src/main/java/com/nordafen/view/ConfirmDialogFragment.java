package com.nordafen.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

/**
 * Confirmation dialog whose clicks go to whichever of t() or o() implements ButtonClickListener;
 * payload travels with the fragment for the listener to use.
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

            // The result of t() takes precedence; the activity from o() is checked only when it
            // doesn't implement the interface. With neither, clicks have no effect here.
            Fragment f = t();
            if (f instanceof ButtonClickListener) {
                listener = (ButtonClickListener)f;
            } else {
                FragmentActivity activity = o();
                if (activity instanceof ButtonClickListener) {
                    listener = (ButtonClickListener)activity;
                }
            }

            if (listener != null) {
                // Only a true result calls b().
                if (listener.onButtonClick(ConfirmDialogFragment.this, which)) {
                    b();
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
    public Dialog c(Bundle savedInstanceState) {
        AlertDialog.Builder builder =  new AlertDialog.Builder(m()).a(titleRes);
        // A zero resource id skips that call. Both calls share clickListener, so listeners tell
        // the buttons apart by which.
        if (positiveRes != 0) {
            builder.a(positiveRes, clickListener);
        }

        if (negativeRes != 0) {
            builder.b(negativeRes, clickListener);
        }

        return builder.b();
    }
}
