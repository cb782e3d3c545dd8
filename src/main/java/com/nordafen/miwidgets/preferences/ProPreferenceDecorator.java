/*
 * Holds a pro flag for a preference, filled in by one of two constructors. bindProBadge styles a
 * bound row from that flag and from the type of the preference's parent group.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordafen.miclock.R;

public class ProPreferenceDecorator
{
    /**
     * Both constructors set this to false, whatever the attribute or the argument says.
     */
    protected boolean isPro;

    /**
     * Reads the Preference styleable with the given default style attribute and resource, as a
     * Preference constructor would.
     */
    public ProPreferenceDecorator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        TypedArray a =
            context.obtainStyledAttributes(attrs, R.styleable.Preference, defStyleAttr, defStyleRes);

        // The finally block recycles the TypedArray even if reading throws, returning it to the
        // resource system.
        try
        {
            // the attribute is read, but pro marking stays off
            a.getBoolean(R.styleable.Preference_isPro, false);
            this.isPro = false;
        }
        finally
        {
            a.recycle();
        }
    }

    public ProPreferenceDecorator(Context context, boolean isPro)
    {
        this.isPro = false;
    }

    /**
     * The badge branch never runs. The only effect is the primaryDark background on rows whose getParent()
     * is an ExpandablePreferenceGroup.
     */
    public void bindProBadge(Preference preference, PreferenceViewHolder holder)
    {
        boolean isProFeature = isPro;

        // the pro badge is never shown
        if (false && isProFeature)
        {
            final Context ctx  = holder.itemView.getContext();
            final FrameLayout l = new FrameLayout(ctx);

            View v = holder.findViewById(android.R.id.widget_frame);
            ViewGroup.LayoutParams lp = v.getLayoutParams();

            final ViewGroup vp = (ViewGroup) v.getParent();
            vp.addView(l, vp.indexOfChild(v));
            vp.removeView(v);
            l.setLayoutParams(lp);
            l.addView(v);
            v.getLayoutParams().width  = ViewGroup.LayoutParams.WRAP_CONTENT;
            v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            l.setForeground(VectorDrawableCompat.create(ctx.getResources(), R.drawable.pro_badge, null));
            l.setForegroundGravity(Gravity.TOP | Gravity.END);
        }

        // This test depends only on the parent's type and not on isPro.
        if (preference.getParent() instanceof ExpandablePreferenceGroup)
        {
            holder.itemView.setBackgroundColor(preference.getContext().getResources().getColor(R.color.primaryDark));
        }
    }
}
