/*
 * Shows the changelist text from a string resource in a one-button dialog fragment. The static
 * show helper is the entry point and keeps at most one copy open by checking the "appVersion" tag
 * first. onCreateDialog builds the alert around an inflated layout.
 */
package com.nordafen.miwidgets.clock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nordafen.miclock.R;

public class ChangelistDialog extends android.support.v7.app.AppCompatDialogFragment {
    public static void show(Context context, android.support.v4.app.FragmentManager fm) {
        // The tag lookup stops a second copy from stacking when show is called again while one is
        // still attached to fm.
        if ( fm.findFragmentByTag("appVersion") == null ) {
            ChangelistDialog dialog = new ChangelistDialog();
            dialog.show(fm, "appVersion");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getContext();

        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.clock_widget_activity_changelist, null);

        TextView websites = view.findViewById(R.id.text1);
        // The string resource holds HTML markup, which Html.fromHtml turns into styled text before
        // it is set on text1.
        websites.setText(Html.fromHtml(context.getString(R.string.changelistMessage)));

        return new android.support.v7.app.AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.dialogClose, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
