/*
 * Lets the user pick a text style for a TextStylePreference from samples rendered with the
 * preference's sample widget. onBindDialogView asks the preference's sample provider to build
 * section titles and style arrays, hands them to the recycler view, scrolls to the stored style
 * and saves whichever row is reported before dismissing. The positive button restores the default
 * style instead.
 */
package com.nordafen.miwidgets.preferences;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.nordafen.miclock.R;
import com.nordafen.util.log.Logger;
import com.nordafen.view.SectionedRecyclerView;

import java.util.ArrayList;

public class TextStylePreferenceDialogFragment extends BasePreferenceDialogFragment
{
    private static Logger LOG = new Logger("TextStylePreferenceDialogFragment");

    /**
     * Only the key goes into the arguments; getPreference() in the base class finds the preference
     * by it.
     */
    public static TextStylePreferenceDialogFragment newInstance(TextStylePreference preference)
    {
        final TextStylePreferenceDialogFragment fragment = new TextStylePreferenceDialogFragment();
        final Bundle b = new Bundle(1);
        b.putString("key", preference.getKey());
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        super.onPrepareDialogBuilder(builder);

        builder.setPositiveButton(R.string.use_default, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ((TextStylePreference)getPreference()).resetToDefault();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
    }

    @Override
    protected void onBindDialogView(final View view)
    {
        super.onBindDialogView(view);

        final TextStylePreference textStylePreference = (TextStylePreference)getPreference();
        final TextStylePreference.TextStyleSampleProvider provider = textStylePreference.getSampleProvider();

        ArrayList<String>  sectionTitles = new ArrayList<String>();
        ArrayList<TextStylePreference.TextStyle[]> sectionData   = new ArrayList<TextStylePreference.TextStyle[]>();

        // buildOptions fills the two lists in parallel: titles.get(i) names the section whose
        // styles are in sectionData.get(i), and the extended and custom option flags shape what is
        // offered.
        provider.buildOptions(textStylePreference.getSampleWidget(), sectionTitles, sectionData, textStylePreference.hasExtendedOptions(), textStylePreference.allowsCustomOptions());

        final TextStylePreferenceRecyclerView stylesView = (TextStylePreferenceRecyclerView)view;

        // The arrays are sized to the lists, so toArray fills them in place. With two sections,
        // titles has length 2 and previews has two rows.
        final String[] titles = new String[sectionTitles.size()];
        sectionTitles.toArray(titles);
        final TextStylePreference.TextStyle[][] previews = new TextStylePreference.TextStyle[sectionData.size()][];
        sectionData.toArray(previews);

        stylesView.setSectionData(textStylePreference.getSampleWidget(), ((TextStylePreference) getPreference()).getSampleProvider(), titles, previews);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        stylesView.setLayoutManager(layoutManager);

        // Read after setSectionData, which installs a fresh TextStyleAdapter on every call, so the
        // listener lands on the adapter actually shown.
        final TextStylePreferenceRecyclerView.TextStyleAdapter adapter = (TextStylePreferenceRecyclerView.TextStyleAdapter)stylesView.getAdapter();

        final TextStylePreference.TextStyle selected = textStylePreference.getStoredStyle();
        stylesView.scrollToItem(selected, true);

        adapter.setSelectionListener(new SectionedRecyclerView.SectionSelectionListener<TextStylePreference.TextStyle>()
        {
            @Override
            public void onSectionSelected(int pos, final TextStylePreference.TextStyle content, boolean isSelected)
            {
                // Unlike the color and font dialogs, this does not test isSelected: any reported
                // row is saved and closes the dialog.
                textStylePreference.saveStyle(content);
                TextStylePreferenceDialogFragment.this.getDialog().dismiss();
            }
        });

    }

    @Override
    public void onDialogClosed(boolean positiveResult)
    {
    }
}
