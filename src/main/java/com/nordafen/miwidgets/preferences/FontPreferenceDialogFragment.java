/*
 * Presents a sectioned, scrollable list of fonts for a FontPreference and stores the chosen font
 * when a row is selected. The recycler view is the dialog's whole content view; onBindDialogView
 * fills it from three array resources, scrolls to the stored font and attaches a selection
 * listener to its adapter. Style 0 entries are fetched asynchronously through FontLoader and saved
 * only once the typeface arrives, while other entries and the null entry are saved at once. The
 * view's tag links the dialog to the one outstanding request, so late callbacks from earlier taps
 * are discarded.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.provider.FontsContractCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.nordafen.fonts.FontLoader;
import com.nordafen.fonts.FontRequest;
import com.nordafen.miclock.R;
import com.nordafen.util.Utils;
import com.nordafen.util.log.Logger;
import com.nordafen.view.SectionedRecyclerView;

public class FontPreferenceDialogFragment extends BasePreferenceDialogFragment
{
    private static Logger LOG = new Logger("FontPreferenceDialogFragment");

    /**
     * Only the key is stored; the base dialog fragment resolves the preference from it in
     * getPreference().
     */
    public static FontPreferenceDialogFragment newInstance(FontPreference preference)
    {
        final FontPreferenceDialogFragment fragment = new FontPreferenceDialogFragment();
        final Bundle b = new Bundle(1);
        b.putString("key", preference.getKey());
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The first argument 0 is DialogFragment.STYLE_NORMAL; the custom theme has to be set
        // here, before the dialog is created.
        setStyle(0, R.style.MiWidgetsPreferenceDialog);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        super.onPrepareDialogBuilder(builder);

        // The positive button resets rather than confirms: it clears the stored font.
        builder.setPositiveButton(R.string.use_default, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ((FontPreference)getPreference()).clearFont();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
    }

    @Override
    protected void onBindDialogView(final View view)
    {
        super.onBindDialogView(view);

        // The cast assumes the dialog layout's root view is a FontPreferenceRecyclerView.
        final FontPreferenceRecyclerView fontsView = (FontPreferenceRecyclerView)view;

        fontsView.setFontSources(getContext(), R.array.fontSections, R.array.fontPreviews, R.array.fontSectionNames);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fontsView.setLayoutManager(layoutManager);

        final FontPreferenceRecyclerView.FontAdapter adapter =
            (FontPreferenceRecyclerView.FontAdapter)fontsView.getAdapter();

        final FontLoader.FontDescriptor selected = FontLoader.FontDescriptor.parse(((FontPreference)getPreference()).getFont());
        fontsView.scrollToItem(selected, true);

        adapter.setSelectionListener(new SectionedRecyclerView.SectionSelectionListener<FontLoader.FontDescriptor>()
        {
            @Override
            public void onSectionSelected(int pos, final FontLoader.FontDescriptor descriptor, boolean isSelected)
            {
                // Only selection events act; a deselected row leaves the preference and the dialog
                // unchanged. A null descriptor stores null as the font.
                if (isSelected)
                {
                    if (descriptor != null)
                    {
                        // Style 0 descriptors need a typeface fetch before they are stored; any
                        // other style is encoded and stored right away.
                        if (descriptor.style == 0)
                        {
                            // Each fetch gets its own PendingDialog, and both callbacks release
                            // it, even when the result is discarded as stale.
                            final Utils.PendingDialog dialog = new Utils.PendingDialog(FontPreferenceDialogFragment.this.getContext());
                            // the view's tag marks the request that is still awaited
                            final FontsContractCompat.FontRequestCallback callback =
                                new FontsContractCompat.FontRequestCallback() {
                                    @Override
                                    public void onTypefaceRetrieved(Typeface typeface)
                                    {
                                        // A later tap replaces the tag with its own callback, so
                                        // this one applies its result only while it is still the
                                        // awaited request. Clearing the tag stops a repeated
                                        // delivery from applying twice.
                                        if (view.getTag()==this) {
                                            view.setTag(null);
                                            ((FontPreference) FontPreferenceDialogFragment.this.getPreference()).setFont(descriptor.toString());
                                            FontPreferenceDialogFragment.this.getDialog().dismiss();
                                        }
                                        dialog.release();
                                    }

                                    @Override
                                    public void onTypefaceRequestFailed(int result) {
                                        if (view.getTag() == this) {
                                            view.setTag(null);
                                            // When getActivity() returns null, getContext() supplies the context for
                                            // the message.
                                            Context ctx = FontPreferenceDialogFragment.this.getActivity();
                                            final String text = FontLoader.getErrorMessage((ctx == null ? FontPreferenceDialogFragment.this.getContext() : ctx), result, true);
                                            // A null message means nothing is shown; in either
                                            // case the dialog stays open so another font can be
                                            // picked.
                                            if (text != null)
                                            {
                                                Utils.makeDismissibleSnackbar(text, view, Snackbar.LENGTH_LONG).show();
                                            }
                                        }
                                        dialog.release();
                                    }
                                };
                            // The tag is set before requestFont, so a callback delivered during
                            // the call still finds itself awaited.
                            view.setTag(callback);
                            FontLoader.requestFont(FontPreferenceDialogFragment.this.getContext(), new FontRequest(descriptor.name).build(), callback);
                        }
                        else
                        {
                            ((FontPreference) getPreference()).setFont(FontLoader.FontDescriptor.encode(descriptor));
                            FontPreferenceDialogFragment.this.getDialog().dismiss();
                        }
                    }
                    else
                    {
                        ((FontPreference)getPreference()).setFont(null);
                        FontPreferenceDialogFragment.this.getDialog().dismiss();
                    }
                }
            }
        });

    }

    @Override
    public void onDialogClosed(boolean positiveResult)
    {
    }
}
