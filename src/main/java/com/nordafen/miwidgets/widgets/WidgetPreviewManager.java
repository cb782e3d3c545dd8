/*
 * Holds a set of previews and passes its own lifecycle calls to each one, so every preview follows
 * the manager's state. addPreview steps a late preview up to the current state, and removePreview
 * steps it back down in reverse order. While created, it listens to the "main" preferences for
 * "previewBackgroundType" and pushes each new value to every preview. Subclasses decide how
 * previews and hosts are built.
 */
package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.nordafen.util.log.Logger;

import java.util.HashSet;
import java.util.Set;

public abstract class WidgetPreviewManager {
    private static final Logger LOG = new Logger("WidgetPreviewManager");

    /**
     * Reuses the preview lifecycle enum, so the same ordinal comparisons apply to the manager.
     */
    protected WidgetPreview.LifecycleState state = WidgetPreview.LifecycleState.IDLE;
    /**
     * A set, so adding the same preview twice is ignored and it is created only once.
     */
    protected Set<WidgetPreview> previews = new HashSet<>();
    protected Context context;
    protected SharedPreferences preferences;
    protected SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    protected int backgroundType = 0;
    public final String name;

    public WidgetPreviewManager(final String name) {
        this.name = name;
    }

    protected abstract WidgetPreview createPreview(Context context, int widgetId, ViewGroup container, int styleId, int previewFlags);

    protected abstract WidgetSettings createHost(Context context, int widgetId);

    /**
     * Must follow create, because preferences is dereferenced without a null check. Previews stay
     * in the set, so a later create builds them again.
     */
    public void destroy() {
        LOG.debug("onDestroy()");
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        preferences = null;
        preferenceListener = null;
        for (final WidgetPreview preview : previews) {
            preview.onDestroy();
        }
        state = WidgetPreview.LifecycleState.IDLE;
        context = null;
    }

    /**
     * Only sets state to CREATED, so start and resume must still follow. Previews already in the
     * set are created with the background type read here, which defaults to 0.
     */
    public void create(final Context context) {
        LOG.debug("onCreate()");
        this.context = context;
        state = WidgetPreview.LifecycleState.CREATED;
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                if ("previewBackgroundType".equals(key)) {
                    // If the key was removed, the cached value is kept and re-sent.
                    backgroundType = preferences.getInt("previewBackgroundType", backgroundType);
                    for (final WidgetPreview preview : previews) {
                        preview.setBackgroundType(backgroundType);
                    }
                }
            }
        };
        preferences = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        backgroundType = preferences.getInt("previewBackgroundType",
                0);

        for (final WidgetPreview preview : previews) {
            preview.create(context, this, backgroundType);
        }
    }

    /**
     * For example, with the manager RESUMED a new preview gets create, onStart and onResume in
     * that order. With the manager IDLE it is only stored until create runs.
     */
    public void addPreview(final WidgetPreview preview) {
        if (previews.add(preview)) {
            if (state.compareTo(WidgetPreview.LifecycleState.CREATED) >= 0) {
                preview.create(context, this, backgroundType);
                if (state.compareTo(WidgetPreview.LifecycleState.STARTED) >= 0) {
                    preview.onStart();
                    if (state.compareTo(WidgetPreview.LifecycleState.RESUMED) >= 0) {
                        preview.onResume();
                    }
                }
            }
        }
    }

    public void resume() {
        LOG.debug("onResume()");
        state = WidgetPreview.LifecycleState.RESUMED;
        for (final WidgetPreview preview : previews) {
            preview.onResume();
        }
    }

    /**
     * Tears down in reverse order: a manager in STARTED calls onStop and then onDestroy. A preview
     * not in the set gets no calls.
     */
    public void removePreview(final WidgetPreview preview) {
        if (previews.remove(preview)) {
            if (state.compareTo(WidgetPreview.LifecycleState.CREATED) >= 0) {
                if (state.compareTo(WidgetPreview.LifecycleState.STARTED) >= 0) {
                    if (state.compareTo(WidgetPreview.LifecycleState.RESUMED) >= 0) {
                        preview.onPause();
                    }
                    preview.onStop();
                }
                preview.onDestroy();
            }
        }
    }

    /**
     * Falls back to STARTED, matching onPause in each preview.
     */
    public void pause() {
        LOG.debug("onPause()");
        state = WidgetPreview.LifecycleState.STARTED;
        for (final WidgetPreview preview : previews) {
            preview.onPause();
        }
    }

    /**
     * Rebinds every preview through reload, which does nothing for previews not yet created.
     */
    public void refreshAll() {
        for (final WidgetPreview preview : previews) {
            preview.refresh();
        }
    }

    public void start() {
        LOG.debug("onStart()");
        state = WidgetPreview.LifecycleState.STARTED;
        for (final WidgetPreview preview : previews) {
            preview.onStart();
        }
    }

    /**
     * Returns to CREATED, so previews added afterwards are created but not started.
     */
    public void stop() {
        LOG.debug("onStop()");
        state = WidgetPreview.LifecycleState.CREATED;
        for (final WidgetPreview preview : previews) {
            preview.onStop();
        }
    }
}
