/*
 * A switch preference whose default follows the device's 24-hour time setting. After the
 * superclass constructor, each of the four constructors passes DateFormat.is24HourFormat() for the
 * given context to setDefaultState().
 */
package com.nordafen.miwidgets.clock;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.nordafen.miwidgets.preferences.SwitchPreference;

public class ClockWidgetPreference24H extends SwitchPreference
{
    public ClockWidgetPreference24H(Context context)
    {
        super(context);

        applySystemTimeFormat(context);
    }

    public ClockWidgetPreference24H(Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        applySystemTimeFormat(context);
    }

    public ClockWidgetPreference24H(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        applySystemTimeFormat(context);
    }

    public ClockWidgetPreference24H(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        applySystemTimeFormat(context);
    }

    private void applySystemTimeFormat(Context context)
    {
        // The system setting is read only at construction, so a later change to it does not alter
        // this default.
        setDefaultState(DateFormat.is24HourFormat(context));
    }

}
