/*
 * Shows a snapshot of a rendered widget in an image view inside a container, and colours the
 * container by background type, style and flag bits. WidgetPreviewManager drives the lifecycle
 * through create, onStart, onResume, onPause, onStop and onDestroy. The owner's preference
 * listener is registered only while the image view is attached to a window and the state is
 * RESUMED. Preference changes reapply the background and rebind. Subclasses implement bindWidget,
 * which reports results through widgetCallback into showView.
 */
package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.nordafen.miclock.R;
import com.nordafen.util.log.Logger;
import com.nordafen.view.ViewImageView;

/**
 * NOTE: The life cycle of WidgetPreviewManager controls the state of this object's life-cycle.
 */
public abstract class WidgetPreview {

    private static final Logger LOG = new Logger("WidgetPreview");

    /**
     * Lifecycle checks use compareTo, so the order of these constants matters: RESUMED must stay
     * last.
     */
    public static enum LifecycleState {
        IDLE,
        CREATED,
        STARTED,
        RESUMED
    }

    protected Context context;
    protected WidgetPreviewManager previewManager;
    protected final WidgetSettings owner;
    protected final ViewGroup container;
    /**
     * Uses the same type numbers as WidgetBackgroundMenu: 0 is wallpaper, 1 auto, 2 dark and 3
     * light.
     */
    protected int backgroundType = 0;
    protected LifecycleState state = LifecycleState.IDLE;
    protected int styleId;
    protected boolean attached = false;
    /**
     * Bit 1 leaves the background alone. Bit 2 gives wallpaper the style colour. Bit 4 sets a
     * transition name. Bit 8 fills the view with CENTER_INSIDE. Bit 0x20 keeps the image view in
     * the container on destroy.
     */
    protected int flags;
    protected ViewImageView imageView;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public WidgetPreview(final WidgetSettings owner, final ViewGroup container, final int styleId, final int flags) {
        this.owner = owner;
        this.container = container;
        this.styleId = styleId;
        this.flags = flags;
    }

    /**
     * Type 1, any unlisted type, and type 0 with flag 2 all fall through to the style-based
     * colour. For example, backgroundType 1 with styleId -1 and an owner style of 1 gives the dark
     * colour.
     */
    protected void applyBackground() {
        if (context == null) {
            // Not set up yet.
            return;
        }
        if ((flags & 1) != 0) {
            return;
        }
        switch (backgroundType) {
            case 0: // wallpaper
                if ((flags & 2) == 0) {
                    container.setBackground(null);
                    container.setBackgroundColor(Color.TRANSPARENT);
                    return;
                }
                break;
            case 2: // dark
                container.setBackgroundColor(context.getResources().getColor(R.color.darkBackgroundPreview));
                return;
            case 3: // light
                container.setBackgroundColor(context.getResources().getColor(R.color.lightBackgroundPreview));
                return;
        }
        // A negative style id means the preview follows the owner's current style id; otherwise
        // the given id picks the colour. Only type 1 gets the dark colour, and every other value
        // gets the light one.
        int type = (styleId < 0) ? getOwner().getStyleId() : styleId;
        if (type != 1) { // DARK
            container.setBackgroundColor(context.getResources().getColor(R.color.lightBackgroundPreview));
        } else {
            container.setBackgroundColor(context.getResources().getColor(R.color.darkBackgroundPreview));
        }
    }

    /**
     * Setting the current value again is a no-op, so the container is not recoloured needlessly.
     */
    public void setBackgroundType(final int backgroundType) {
        if (backgroundType != this.backgroundType) {
            this.backgroundType = backgroundType;
            onBackgroundChanged();
        }
    }

    /**
     * Implementations render the widget for styleId and deliver the result to widgetCallback.
     */
    protected abstract void bindWidget(int styleId, WidgetRenderer.RenderCallback widgetCallback);

    /**
     * context is stored before applyBackground and reload run, because both return early while it
     * is null. removeAllViews ensures the container holds only this preview's image view.
     */
    public void create(Context context, WidgetPreviewManager previewManager, int backgroundType) {
        LOG.debug("onCreate(" + owner.widgetId + "/" + styleId + ")");
        state = LifecycleState.CREATED;
        this.context = context;
        this.previewManager = previewManager;
        this.backgroundType = backgroundType;

        imageView = new ViewImageView(context);
        imageView.setAdjustViewBounds(true);
        if ((flags & 8) != 0) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }
        // Window attachment is one of the two conditions for listening to preferences, so each
        // change rechecks the registration.
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                attached = true;
                updateRegistration();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                attached = false;
                updateRegistration();
            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        container.removeAllViews();
        container.addView(imageView, lp);
        if ((flags & 4) != 0) {
            ViewCompat.setTransitionName(container, "preview" + owner.widgetId);
        } else {
            ViewCompat.setTransitionName(container, null);
        }
        applyBackground();
        reload();
    }

    /**
     * A "styleId" change matters to the background colour when the preview follows the owner's
     * style. Any key reloads unless shouldReloadOn excludes it.
     */
    protected void onPreferenceChanged(final SharedPreferences preferences, final String key) {
        if ("styleId".equals(key)) {
            applyBackground();
        }
        if (shouldReloadOn(key)) {
            reload();
        }
    }

    /**
     * A null view clears the snapshot, and fill is then forced off.
     */
    protected void showView(final View v, final boolean shouldFill) {
        if (imageView != null) {
            if (v != null) {
                imageView.setSnapshot(v, shouldFill);
            } else {
                imageView.setSnapshot(null, false);
            }
        }
    }

    /**
     * Subclasses can override this to skip rebinding for keys that do not affect rendering.
     */
    protected boolean shouldReloadOn(final String prefKey) {
        return true;
    }

    protected void reload() {
        if (context == null) {
            // Not set up yet.
            return;
        }
        bindWidget(styleId, widgetCallback);
    }

    /**
     * Registers only when attached and RESUMED, and then reapplies the background and rebinds to
     * catch up on changes made while not listening. In every other case the listener is
     * unregistered and cleared.
     */
    protected void updateRegistration() {
        if (attached && state.compareTo(LifecycleState.RESUMED) >= 0) {
            if (owner != null) {
                preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                        WidgetPreview.this.onPreferenceChanged(preferences, key);
                    }
                };
                owner.getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
            }
            applyBackground();
            reload();
        } else if (owner != null) {
            owner.getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
            preferenceListener = null;
        }
    }

    public void refresh() {
        reload();
    }

    public void onBackgroundChanged() {
        applyBackground();
    }

    /**
     * RemoteViews are inflated against the container. Otherwise the host's views are ensured and
     * its container is detached for the snapshot. Flag 8 selects fill.
     */
    protected WidgetRenderer.RenderCallback widgetCallback = new WidgetRenderer.RenderCallback() {
        @Override
        public void onRendered(Context context, RemoteViewsHost host, RemoteViews views) {
            if (views != null) {
                showView(views.apply(context.getApplicationContext(), container), (flags & 8) != 0);
            } else if (host != null) {
                host.ensureViews(context);
                showView(host.detachContainer(), (flags & 8) != 0);
            }
        }
    };

    public WidgetSettings getOwner() {
        return owner;
    }

    /**
     * With flag 0x20 the image view stays in the container. A null context makes any later
     * applyBackground or reload return early.
     */
    public void onDestroy() {
        LOG.debug("onDestroy(" + owner.widgetId + "/" + styleId + ")");
        state = LifecycleState.IDLE;
        if (imageView != null) {
            if ((flags & 0x20) == 0) {
                container.removeView(imageView);
            }
            imageView = null;
        }
        previewManager = null;
        context = null;
    }

    public void onStart() {
        LOG.debug("onStart(" + owner.widgetId + "/" + styleId + ")");
        state = LifecycleState.STARTED;
    }

    /**
     * Stopping drops back to CREATED, the state after create.
     */
    public void onStop() {
        LOG.debug("onStop(" + owner.widgetId + "/" + styleId + ")");
        state = LifecycleState.CREATED;
    }

    public void onResume() {
        LOG.debug("onResume(" + owner.widgetId + "/" + styleId + ")");
        state = LifecycleState.RESUMED;
        updateRegistration();
    }

    /**
     * Dropping below RESUMED makes updateRegistration unregister the preference listener.
     */
    public void onPause() {
        LOG.debug("onPause(" + owner.widgetId + "/" + styleId + ")");
        state = LifecycleState.STARTED;
        updateRegistration();
    }

}
