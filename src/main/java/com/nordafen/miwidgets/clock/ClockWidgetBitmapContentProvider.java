/*
 * Sets up the widget bitmap provider through the base class's initialize() with a fixed name and
 * path; any failure makes onCreate() return false instead of throwing.
 */
package com.nordafen.miwidgets.clock;

import com.nordafen.miwidgets.widgets.WidgetBitmapContentProvider;

public class ClockWidgetBitmapContentProvider extends WidgetBitmapContentProvider
{
    @Override
    public boolean onCreate()
    {
        try
        {
            initialize(getContext(), "com.nordafen.miclock", "/bitmaps");
            return true;
        }
        catch (final Throwable e)
        {
            return false;
        }
    }
}
