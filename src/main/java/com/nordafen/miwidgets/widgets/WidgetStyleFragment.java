/*
 * Shows the style previews of a settings page in a two-column grid. On start it borrows the
 * settings and the preview controller from a parent that implements WidgetSettingsHost, fills the
 * list and scrolls to the current style. It also listens to the settings' shared preferences, so a
 * styleId change scrolls the list again, and onStop undoes both. A tapped style is applied
 * directly, or after confirmation in StyleSelectDialog when supports(current, chosen) returns
 * true. Only a direct tap also expands the parent's app bar.
 */
package com.nordafen.miwidgets.widgets;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.miclock.R;
import com.nordafen.util.log.Logger;
import com.nordafen.view.ConfirmDialogFragment;

import java.util.List;

public abstract class WidgetStyleFragment extends Fragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        ConfirmDialogFragment.ButtonClickListener {

    private static final Logger LOG = new Logger("WidgetSettingsFragmentPrefs");
    protected WidgetPreviewManager previewController;
    protected WidgetSettings widgetConfig;
    private WidgetPreviewRecyclerView previewRecycler;

    private void onStyleClicked(final WidgetHolder style) {
        this.applyStyle(style.styleId);
        View rootView = this.getParentFragment().getView();
        if (rootView != null)
            ((AppBarLayout) rootView.findViewById(R.id.appBarLayout)).setExpanded(true, true);
    }

    /**
     * Finds the adapter position whose styleId equals the current style id, or -1 if none
     * matches.
     */
    private boolean scrollToSelectedStyle() {
        if (this.widgetConfig != null) {
            final int styleId = this.widgetConfig.getStyleId();
            // Stays -1 when no adapter item has the current style id.
            int position = -1;
            final List<WidgetHolder> layouts = ((WidgetPreviewRecyclerView.Adapter)this.previewRecycler.getAdapter()).getItems();
            for (int i = 0; i < layouts.size(); i++) {
                if (layouts.get(i).styleId == styleId) {
                    position = i;
                    break;
                }
            }
            return this.previewRecycler.scrollToItem(position);
        }
        return false;
    }

    private void setupStyleList() {
        final View view = this.getView();
        // The parent fragment must exist and implement WidgetSettingsHost; otherwise the cast or
        // the lookup throws.
        WidgetSettingsHost host = (WidgetSettingsHost)this.getParentFragment();
        this.widgetConfig = host.getWidgetConfig();
        this.previewController = host.getPreviewController();
        this.previewRecycler = view.findViewById(R.id.widgets);
        this.previewRecycler.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
        this.previewRecycler.setOnItemClickListener(new WidgetPreviewRecyclerView.ItemClickListener() {
            @Override
            public void onItemClick(View view, int index, WidgetHolder layout) {
                if (WidgetStyleFragment.this.widgetConfig.supports(WidgetStyleFragment.this.widgetConfig.getStyleId(), layout.styleId))
                    StyleSelectDialog.show(WidgetStyleFragment.this.getChildFragmentManager(), layout.styleId);
                else
                    WidgetStyleFragment.this.onStyleClicked(layout);
            }
        });
        if (this.widgetConfig != null) {
            // The item cache is sized to the whole list, so offscreen preview views are kept
            // rather than rebound.
            this.previewRecycler.loadWidgets(this.createStyleOptions(25), true);
            this.previewRecycler.setItemViewCacheSize(this.previewRecycler.getAdapter().getItemCount());
        }

        // Runs even without settings, in which case it returns false and nothing scrolls.
        this.scrollToSelectedStyle();
    }

    private void releaseStyleList() {
        if (this.previewRecycler != null)
            this.previewRecycler.release(true);
        this.previewController = null;
        this.widgetConfig = null;
    }

    private void applyStyle(int styleId) {
        if (this.widgetConfig != null)
            this.widgetConfig.setStyleId(styleId).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.widget_settings_fragment_style, container, false);
    }

    @Override
    public boolean onButtonClick(ConfirmDialogFragment dialog, int whichButton) {
        if (StyleSelectDialog.class.equals(dialog.payload)) {
            if (whichButton == DialogInterface.BUTTON_POSITIVE)
                this.applyStyle(((StyleSelectDialog)dialog).getStyleId());
            return true;
        }

        return false;
    }

    abstract protected WidgetHolder.WidgetListener createStyleOptions(int previewFlags);

    @Override
    public void onStart() {
        super.onStart();
        this.setupStyleList();
        // The listener is registered only when settings are present. onStop unregisters it before
        // releaseStyleList clears widgetConfig, and reversing that order would skip the
        // unregistering.
        if (this.widgetConfig != null)
            this.widgetConfig.getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        if (this.widgetConfig != null)
            this.widgetConfig.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        this.releaseStyleList();
        super.onStop();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only styleId changes matter here, including those made by applyStyle.
        if ("styleId".equals(key)) {
            this.scrollToSelectedStyle();
        }
    }

    /**
     * The chosen style id travels in the dialog's arguments, so it survives recreation of the
     * dialog. getStyleId returns -1 if the id is missing.
     */
    public static final class StyleSelectDialog extends ConfirmDialogFragment {
        public StyleSelectDialog() {
            super(StyleSelectDialog.class, R.string.selectStyle,
                    R.string.proceed, R.string.cancel);
        }

        public static void show(FragmentManager manager, int styleId) {
            StyleSelectDialog fragment = new StyleSelectDialog();

            Bundle payload = new Bundle(1);
            payload.putInt("styleId", styleId);
            fragment.setArguments(payload);

            fragment.show(manager, StyleSelectDialog.class.getName());
        }

        public int getStyleId() {
            return this.getArguments().getInt("styleId", -1);
        }
    }
}
