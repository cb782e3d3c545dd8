/*
 * Shows an arbitrary View as the image of an ImageView. setSnapshot wraps the view in a drawable
 * and requests layout; the next onMeasure measures and lays out that view, installs the drawable
 * as the image and clears the pending snapshot, so each snapshot is set up once. The drawable
 * draws the view straight onto the canvas and reports the view's scaled size as its intrinsic
 * size.
 */
package com.nordafen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.nordafen.util.log.Logger;

public class ViewImageView extends AppCompatImageView {
    private final static Logger log = new Logger("ViewImageView");

    private static class ViewSnapshotDrawable extends Drawable {
        public final View view;
        public final boolean wrapContent;

        public ViewSnapshotDrawable(View view, boolean wrapContent) {
            this.view = view;
            this.wrapContent = wrapContent;
        }

        public void measureAndLayout(int widthMeasureSpec, int heightMeasureSpec) {
            // With wrapContent the view is first measured unbounded to find its full content size,
            // and each spec size is raised to at least that, keeping the spec's mode. Content 300
            // wide under AT_MOST 200 becomes AT_MOST 300.
            if (wrapContent) {
                view.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                // Full size of view.
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();

                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        Math.max(width, View.MeasureSpec.getSize(widthMeasureSpec)),
                        View.MeasureSpec.getMode(widthMeasureSpec));
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        Math.max(height, View.MeasureSpec.getSize(heightMeasureSpec)),
                        View.MeasureSpec.getMode(heightMeasureSpec));
            }

            view.measure(widthMeasureSpec, heightMeasureSpec);

            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            view.layout(0, 0, width, height);
            // Bounds follow the laid-out size, so the ImageView sees the same extent it draws.
            setBounds(0, 0, view.getWidth(), view.getHeight());
        }

        @Override
        public void draw(Canvas canvas) {
            if (view != null) {
                view.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            if (view != null) {
                // Maps the drawable's 0 to 255 alpha onto the view's 0 to 1 range; 128 gives about
                // 0.5.
                view.setAlpha(alpha/255f);
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        @Override
        public int getIntrinsicHeight() {
            // The view's scale is included, so a 100 px high view with scaleY 0.5 reports 50.
            return view != null ? Math.round(view.getHeight() * view.getScaleY()) : super.getIntrinsicHeight();
        }

        @Override
        public int getIntrinsicWidth() {
            return view != null ? Math.round(view.getWidth() * view.getScaleX()) : super.getIntrinsicWidth();
        }
    }

    private ViewSnapshotDrawable snapshot = null;

    public ViewImageView(Context context) {
        super(context);
    }

    public ViewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set a snapshot, which should be rendered to an image instead of the current image.
     * 
     * @param view The view to show.
     * @param wrapContent If true, will ignore the view's dimensions and instead recalculate the
     *                    dimensions, based on the view's content.
     */
    public void setSnapshot(View view, boolean wrapContent) {
        if (view != null) {
            // The view takes the image alpha now, since the drawable only sees later alpha
            // changes.
            view.setAlpha(getImageAlpha() / 255f);
            snapshot = new ViewSnapshotDrawable(view, wrapContent);
            requestLayout();
        }
    }

    public boolean hasSnapshot() {
        // True while a snapshot is pending or once any drawable has been set.
        return snapshot != null || getDrawable() != null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (snapshot != null) {
            snapshot.measureAndLayout(widthMeasureSpec, heightMeasureSpec);
            // The snapshot is installed before the superclass measures, so the ImageView sizes
            // itself from the drawable's intrinsic size.
            setImageDrawable(snapshot);
            snapshot = null;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
