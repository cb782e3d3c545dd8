/*
 * Balances the divided clock layout around the container's centre by giving two aligner text views
 * the same width. needsShrinking stretches both aligners, measures and lays out the local views,
 * and reads the absolute positions of the hours, date, minutes and next-alarm views. It then sets
 * both aligners to the larger distance from the centre to the outer content edges, on the local
 * views and the remote views, and measures again. It always returns true.
 */
package com.nordafen.miwidgets.clock.impl.renderer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordafen.miclock.R;
import com.nordafen.util.Utils;
import com.nordafen.util.log.Logger;

public class DividedRenderer extends ClockRenderer
{
    private static final Logger log = new Logger("RendererDivided");

    @Override
    protected boolean needsShrinking(final RenderContext context,
                                      final int availableWidth,
                                      final int availableHeight)
    {
        context.views.ensureViews(context.context);
        final ViewGroup root = context.views.getContainer();
        final TextView leftAligner = root.findViewById(R.id.leftAligner);
        final TextView rightAligner = root.findViewById(R.id.rightAligner);
        // Both aligners get the same oversized width before the first measure, so the positions
        // read below come from a layout with equal width on each side.
        leftAligner.setWidth(50000);
        rightAligner.setWidth(50000);
        context.views.measure(false);
        context.views.layout(false);
        final int[] pos = new int[2];
        final int[] pos2 = new int[2];
        Utils.getAbsoluteLocation(root.findViewById(R.id.timeHours), pos);
        Utils.getAbsoluteLocation(root.findViewById(R.id.date), pos2);
        final int left = Math.min(pos[0], pos2[0]);
        final View minutesContainer = root.findViewById(R.id.minutesContainer);
        final View nextAlarmContainer = root.findViewById(R.id.nextAlarmContainer);
        Utils.getAbsoluteLocation(minutesContainer, pos);
        Utils.getAbsoluteLocation(nextAlarmContainer, pos2);
        final int right = Math.max(pos[0] + minutesContainer.getWidth(), pos2[0] + nextAlarmContainer.getWidth());
        // Example: measured width 400, left 120, right 300 gives a centre of 200, distances 80 and
        // 100, so both aligners become 100 wide.
        final int max = Math.max(root.getMeasuredWidth()/2 - left, right - root.getMeasuredWidth()/2);
        log.debug("needsShrinking(): left: " + left + ", right: " + right + ", half width: " + max);
        leftAligner.setWidth(max);
        rightAligner.setWidth(max);
        // The remote views must receive the same widths, or the widget shown would differ from the
        // layout measured here.
        context.views.remoteViews.setInt(R.id.leftAligner, "setWidth", max);
        context.views.remoteViews.setInt(R.id.rightAligner, "setWidth", max);
        // Measures again so the measured size logged below reflects the new aligner widths.
        context.views.measure(true);
        log.debug("needsShrinking(): available: " + availableWidth + ", " + availableHeight + ", measured: " + root.getMeasuredWidth() + ", " + root.getMeasuredHeight());
        return true;
    }
}
