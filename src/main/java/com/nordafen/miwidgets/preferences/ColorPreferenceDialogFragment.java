/*
 * Shows a grid of material colors for a ColorPreference and writes the tapped color straight into
 * the preference, then closes the dialog. newInstance packs the preference key and an
 * invisible-option flag into the arguments. onBindDialogView reads that flag to fill the grid,
 * preselects the stored color and installs the selection listener. Every change is written at
 * click time, so onDialogClosed has nothing to commit.
 */
package com.nordafen.miwidgets.preferences;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.nordafen.colors.MaterialColorsRecyclerView;
import com.nordafen.miclock.R;
import com.nordafen.util.log.Logger;

public class ColorPreferenceDialogFragment extends BasePreferenceDialogFragment
{
    private static Logger LOG = new Logger("ColorPreferenceDialogFragment");

    /**
     * The base dialog fragment resolves getPreference() through the "key" argument, so that entry
     * must be present; the second entry only feeds setColors in onBindDialogView.
     */
    public static ColorPreferenceDialogFragment newInstance(ColorPreference preference)
    {
        final ColorPreferenceDialogFragment fragment = new ColorPreferenceDialogFragment();
        final Bundle b = new Bundle(2);
        b.putString("key", preference.getKey());
        b.putBoolean("getHasInvisible", preference.hasInvisible());
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        super.onPrepareDialogBuilder(builder);

        // The positive slot resets rather than confirms: clicking it clears the stored color.
        builder.setPositiveButton(R.string.use_default, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ((ColorPreference)getPreference()).clearColor();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);

        final MaterialColorsRecyclerView colorsView = view.findViewById(R.id.colors);
        colorsView.setColors(getContext(), getArguments().getBoolean("getHasInvisible", false));

        // Seven columns: ordinary swatches take one span each, so a row holds seven of them. The
        // lookup below returns 7 for type 1 rows, so each of those fills a row alone.
        final GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 7);
        layoutManager.setSpanSizeLookup(
            new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // type 1 rows span the whole grid width
                    if (colorsView.getAdapter().getItemViewType(position)==1)
                        return 7;
                    return 1;
                }
            }
        );
        colorsView.setLayoutManager(layoutManager);
        colorsView.selectColor(((ColorPreference)getPreference()).getColor(), true);

        ((MaterialColorsRecyclerView.ColorAdapter) colorsView.getAdapter()).setListener(new MaterialColorsRecyclerView.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int group, int color, boolean isSelected)
            {
                // Deselection events are ignored; only a newly selected color is stored, and
                // storing it ends the dialog.
                if (isSelected)
                {
                    ((ColorPreference)getPreference()).setColor(color);
                    ColorPreferenceDialogFragment.this.getDialog().dismiss();
                }
            }
        });
    }

    @Override
    public void onDialogClosed(boolean positiveResult)
    {
    }
}
