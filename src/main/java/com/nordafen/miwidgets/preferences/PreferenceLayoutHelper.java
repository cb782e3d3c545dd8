/*
 * Moves an extra view of a preference row next to the row's summary so it spans the text column.
 */
package com.nordafen.miwidgets.preferences;

import android.support.v7.preference.PreferenceViewHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PreferenceLayoutHelper
{
    /**
     * Requires a summary view in the holder and a parent for w. w is inserted at the summary's
     * index, so in a sequential layout it lands just before the summary. In a RelativeLayout,
     * options bit 1 stacks title, w, summary; otherwise w goes below the summary.
     */
    public static void placeBelowSummary(PreferenceViewHolder holder, View w, int options)
    {
        View v = holder.findViewById(android.R.id.summary);
        ViewGroup vp = (ViewGroup)v.getParent();
        ViewGroup pw = ((ViewGroup)w.getParent());

        pw.removeView(w);
        vp.addView(w, vp.indexOfChild(v));
        // Sizes are set after addView because adding w to vp may replace its layout params with
        // ones of vp's type; the RelativeLayout casts below depend on that.
        w.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        w.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (vp instanceof RelativeLayout)
        {
            if ((options & 1) != 0)
            {
                ((RelativeLayout.LayoutParams)w.getLayoutParams()).addRule(RelativeLayout.BELOW, android.R.id.title);
                ((RelativeLayout.LayoutParams)v.getLayoutParams()).addRule(RelativeLayout.BELOW, w.getId());
            }
            else
            {
                ((RelativeLayout.LayoutParams)w.getLayoutParams()).addRule(RelativeLayout.BELOW, android.R.id.summary);
            }
        }
    }
}
