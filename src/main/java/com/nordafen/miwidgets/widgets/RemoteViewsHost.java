/*
 * Inflates a RemoteViews into an off-screen FrameLayout and then measures it, lays it out and
 * records the text sizes of its TextViews, so the result can be drawn or inspected without a
 * window. ensureViews must run before measure or layout, since both use the container directly.
 * measure and layout skip repeated work through the measured and laidOut flags, and a new
 * measurement clears laidOut so the next layout runs again. reset and detachContainer drop the
 * views so the next ensureViews inflates afresh; text sizes outlive both and are rebuilt only when
 * the scale changes.
 */
package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.nordafen.util.DebugLog;
import com.nordafen.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class RemoteViewsHost {
    private static Logger log = new Logger("WidgetViews");
    public final RemoteViews remoteViews;
    private ViewGroup container = null;
    private View contentView = null;
    private boolean measured = false;
    private boolean laidOut = false;
    private boolean textSizesReady = false;
    private Map<Integer, Float> textSizes;
    private float scale = -1f;
    private int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    private int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    public RemoteViewsHost(RemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    /**
     * Walks the tree depth first and stores scale times the pixel text size under each TextView's
     * id; TextViews without an id are skipped. For example, a 24 px text at scale 0.5 is stored as
     * 12.
     */
    private void storeTextSizes(View v) {
        if (v instanceof TextView) {
            int id = v.getId();
            if (id != View.NO_ID) {
                textSizes.put(id, scale * ((TextView) v).getTextSize());
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                storeTextSizes(vg.getChildAt(i));
            }
        }
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void ensureViews(@NonNull Context context) {
        if (container == null) {
            container = new FrameLayout(context);
            // The inflated content is built with the application context but attached under the
            // container, so its layout params resolve against a FrameLayout.
            contentView = remoteViews.apply(context.getApplicationContext(), container);
            container.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            DebugLog.debug("ensureViews()");
        }
    }

    public void ensureTextViewsDimensions(@NonNull Context context, float scale) {
        // A changed scale forces a full rescan even if sizes were already taken, so the map never
        // mixes two scales.
        if (!textSizesReady || scale != this.scale) {
            ensureViews(context);

            if (textSizes == null) {
                textSizes = new HashMap<>();
            } else {
                textSizes.clear();
            }
            this.scale = scale;
            storeTextSizes(container);
            textSizesReady = true;
            DebugLog.debug("ensureTextViewsDimensions()");
        }
    }

    public void measure(boolean force) {
        measure(force,
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    public void measure(boolean force, int widthSpec, int heightSpec) {
        if (force || !measured | widthSpec != this.widthSpec || heightSpec != this.heightSpec) {
            measured = true;
            laidOut = false;

            ViewGroup container = this.container;

            this.widthSpec = widthSpec;
            this.heightSpec = heightSpec;
            // The specs are saved before measuring, so a later call with the same specs and no
            // force is a no-op.
            container.measure(widthSpec, heightSpec);

            DebugLog.debug("measure(" + force + ", " +
                    View.MeasureSpec.toString(widthSpec) + ", " +
                    View.MeasureSpec.toString(heightSpec) +
                    ") -> (" + this.container.getMeasuredWidth() + ", " +
                    this.container.getMeasuredHeight() + ")");
        }
    }

    public void reset() {
        container = null;
        contentView = null;
        measured = false;
        laidOut = false;
    }

    public void layout(boolean force) {
        if (force || !laidOut) {
            laidOut = true;
            // Lays out at the size found by the last measure, anchored at the origin.
            container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
            DebugLog.debug("layout(" + force + ")");
        }
    }

    /**
     * Hands the current container to the caller and forgets it, resetting the flags; returns null
     * if nothing was inflated.
     */
    @Nullable
    public View detachContainer() {
        ViewGroup currentContainer = container;
        if (container != null) {
            container = null;
            contentView = null;
            measured = false;
            laidOut = false;
        }

        return currentContainer;
    }

    public Map<Integer, Float> getTextSizes() {
        return textSizes;
    }
}
