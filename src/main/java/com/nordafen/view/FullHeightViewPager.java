/*
 * Makes a ViewPager as tall as its tallest page. It measures normally, re-measures each attached
 * child with an unbounded height to get its natural height plus vertical margins, and keeps the
 * largest value as its own measured height.
 */
package com.nordafen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implementation of a view pager which has a height of the tallest page.
 */
public class FullHeightViewPager extends ViewPager {
    public FullHeightViewPager(Context context) {
        super(context);
    }

    public FullHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxHeight = getMeasuredHeight();
        for(int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // UNSPECIFIED lets a child report its full content height instead of being clipped to
            // the pager's first result.
            v.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED));
            int h = v.getMeasuredHeight();
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                h += mlp.topMargin + mlp.bottomMargin;
            }
            if (h > maxHeight) maxHeight = h;
        }
        // The width from the normal pass is kept; only the height can grow.
        setMeasuredDimension(getMeasuredWidth(), maxHeight);
    }
}
