/*
 * Offers to open the auto-start settings screen and stores whether to remind again. The static
 * show helper builds the dialog only when ClockWidget returns an intent; otherwise it switches the
 * reminder preference off. Both buttons save the checkbox state and then close.
 */
package com.nordafen.miwidgets.clock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nordafen.miclock.R;
import com.nordafen.util.PreferenceStore;

public class WhitelistDialog extends android.support.v7.app.AppCompatDialogFragment {
    static public void show(Context context, android.support.v4.app.FragmentManager fm) {
        final Intent i = ClockWidget.getAutoStartIntent(context);
        if ( i != null ) {
            if (fm.findFragmentByTag("showWhitelistNotification") == null) {
                WhitelistDialog dialog = new WhitelistDialog();
                dialog.show(fm, "showWhitelistNotification");
            }
        } else {
            // With no intent there is nothing to open, so showWhitelistNotification is stored as
            // false, and the settings activity reads false on later launches.
            new PreferenceStore(context, "main").getPreferences().edit().putBoolean("showWhitelistNotification", false).apply();
        }
    }

    protected View view;

    private void saveRemindSetting() {
        final Context context = getContext();
        // getContext is null once the fragment is detached, and view is null before onCreateView,
        // so either case skips saving.
        if (context != null && view != null) {
            new PreferenceStore(context, "main").getPreferences().edit().putBoolean(
                    "showWhitelistNotification",
                    ((CheckBox)view.findViewById(R.id.remind)).isChecked()
            ).apply();
        }
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup c, Bundle savedInstanceState) {
        view = li.inflate(R.layout.clock_widget_activity_whitelist, c);

        ((TextView)view.findViewById(R.id.text1)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)view.findViewById(R.id.text2)).setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.whitelist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The remind setting is still saved and the dialog dismissed even when
                // startActivity throws, for example on a null intent.
                try {
                    final Intent i = ClockWidget.getAutoStartIntent(getContext());
                    startActivity(i);
                } catch (Throwable ex) {
                    // failing to open the settings screen is ignored
                }

                saveRemindSetting();
                dismiss();
            }
        });

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveRemindSetting();
                dismiss();
            }
        });

        return view;
    }
}
