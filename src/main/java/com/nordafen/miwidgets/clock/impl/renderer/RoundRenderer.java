/*
 * Renders the round clock. It captures the laid-out widget views into a bitmap and can warp that
 * bitmap by a barrel factor. It then draws the result centred on a larger square bitmap, with an
 * optional filled circle behind it, an outline ring, and minute and hour progress arcs.
 * createContext marks the context as needing a bitmap with scaling disabled. renderToBitmap builds
 * that bitmap from the context's views, template, colours and flags, and from the Date passed as
 * extra.
 */
package com.nordafen.miwidgets.clock.impl.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.widgets.RemoteViewsHost;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.miwidgets.widgets.WidgetStyle;
import com.nordafen.util.Utils;
import com.nordafen.util.log.Logger;
import com.nordafen.view.ViewUtils;

import java.util.Date;

public class RoundRenderer extends ClockRenderer
{
    private static final Logger log = new Logger("RendererRound");

    /**
     * Stays negative until getStrokeSize first reads the dimension resource, after which this
     * renderer instance reuses the pixel value.
     */
    private int cachedStrokeSize = -1;
    private int pendingStrokeSize = -1;

    private int getStrokeSize(final Context context)
    {
        if(cachedStrokeSize < 0)
        {
            cachedStrokeSize = context.getResources().getDimensionPixelSize(R.dimen.clockRoundCircleStrokeSize);
        }
        return cachedStrokeSize;
    }

    /**
     * Static, so it is created on the first warp and then reused by every RoundRenderer instance
     * for later warps.
     */
    private static float[] meshBuffer = null;

    @Override
    protected Bitmap renderToBitmap(final RenderContext context)
    {
        try
        {
            // Previews never warp, and the default 0 means no warp at all.
            float barrelFactor = context.forPreview ? 0.0f : context.settings.getPreferences().getFloat("barrelFactor", 0.0f);
            final View root = context.views.getContainer();
            float strokeSize = context.getScale() * context.scaleAt(11) * getStrokeSize(context.context);
            // Leaves room for the template shadow: its offset plus twice its radius.
            float margins = context.template.shadowOffset + context.template.shadowRadius * 2;

            // Only negative factors add padding. Example: barrelFactor -0.3 on a 300x200 root
            // gives 0.05 * 300 = 15 px on each side.
            int squarePadding = Math.round(barrelFactor < 0.0f ? Math.abs(barrelFactor / 6.0f) * Math.max(root.getWidth(), root.getHeight()) : 0);
            Bitmap bitmap = ViewUtils.captureView(root, false, squarePadding, squarePadding);
            if(barrelFactor != 0.0f)
            {
                if(meshBuffer == null)
                {
                    meshBuffer = new float[882];
                }
                Bitmap warped = Utils.warpBitmap(bitmap, 10, barrelFactor, 0.27f, meshBuffer);
                bitmap.recycle();
                bitmap = warped;
            }

            boolean fillBackground = context.hasFeature(4L);
            float bitmapRadius = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f;
            float radius = ((float)Math.sqrt((float)bitmap.getWidth() * bitmap.getWidth() + (float)bitmap.getHeight() * bitmap.getHeight()))/2.0f;
            // The half diagonal is pulled toward half the longer side as the warp grows, then
            // margins and two stroke widths are added. Example: a 300x400 bitmap has a half
            // diagonal of 250 and a half side of 200. A factor of 0 keeps 250, and 0.27 or -0.27
            // gives 200.
            radius = (radius - Math.abs(barrelFactor / 0.27f) * (radius - bitmapRadius)) + margins + strokeSize*2;
            float diameter = radius*2;
            // Adding 1 before rounding keeps the whole circle inside the bitmap. Example: a
            // diameter of 530.4 gives a 531 px square.
            Bitmap result = Bitmap.createBitmap(Math.round(diameter + 1), Math.round(diameter + 1), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);

            RectF bounds = new RectF(0, 0, diameter, diameter);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            if(fillBackground)
            {
                paint.setColor(context.colorAt(0));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawArc(bounds, -90.0f, 360.0f, false, paint);
            }

            // Insets by the margins plus half a stroke so each stroke, drawn centred on the
            // bounds, stays within the margin area.
            bounds.inset(margins + strokeSize/2.0f, margins + strokeSize/2.0f);
            // Integer division centres the capture, so an odd size difference shifts it half a
            // pixel toward the top left.
            canvas.drawBitmap(bitmap, (result.getWidth() - bitmap.getWidth())/2, (result.getHeight() - bitmap.getHeight())/2, null);
            
            // The shadow is set after the background and the captured bitmap are drawn, so only
            // the strokes below get it. Feature 1, an offset shadow, takes precedence over feature
            // 2, a centred glow.
            if(context.template.shadowRadius > 0)
            {
                if(context.hasFeature(1L))
                {
                    paint.setShadowLayer(context.template.shadowRadius / 2.0f, context.template.shadowOffset, context.template.shadowOffset, context.template.shadowColor);
                }
                else if(context.hasFeature(2L))
                {
                    paint.setShadowLayer(context.template.shadowRadius / 2.0f, 0, 0, context.template.shadowColor);
                }
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeSize);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // A full ring in colour 12 is drawn first so the progress arcs sit on top of it.
            if(context.hasFlag(2048L))
            {
                paint.setColor(context.colorAt(12));
                canvas.drawArc(bounds, -90.0f, 360.0f, false, paint);
            }

            boolean showMinutes = context.hasFlag(4096L) ;
            boolean showHours = context.hasFlag(8192L);
            // Both arcs read the time from extra, which here has to be a Date.
            Date date = (Date)context.extra;
            if(showMinutes)
            {
                int color = context.colorAt(13);
                // Sweeps clockwise from twelve o'clock. Example: 15 minutes gives 90 degrees.
                float sweepAngle = 360.0f * date.getMinutes()/60.0f;
                paint.setColor(color);
                canvas.drawArc(bounds, -90.0f, sweepAngle, false, paint);
            }
            if(showHours)
            {
                int color = context.colorAt(14);
                // Example: 14:00 gives 2 % 12 = 2, so 60 degrees; noon and midnight give 0, so no
                // visible arc.
                float sweepAngle = 360.0f * (date.getHours() % 12) / 12.0f;
                if(showMinutes)
                {
                    // hours arc goes inside the minutes arc
                    bounds.left += strokeSize;
                    bounds.right -= strokeSize;
                    bounds.top += strokeSize;
                    bounds.bottom -= strokeSize;
                }
                paint.setColor(color);
                canvas.drawArc(bounds, -90.0f, sweepAngle, false, paint);
            }
            return result;
        }
        catch(Throwable e)
        {
            // Any failure during capture, warping or drawing yields null rather than a partial
            // bitmap.
            return null;
        }
    }

    @Override
    protected RenderContext createContext(final Context context,
                                          final WidgetStyle template,
                                          final WidgetSettings settings,
                                          final RemoteViewsHost views,
                                          final boolean forPreview,
                                          final boolean directUpdate,
                                          final boolean noScaling,
                                          final Object extra,
                                          final RenderCallback callback)
    {
        RenderContext result = super.createContext(context, template, settings, views, forPreview, directUpdate, noScaling, extra, callback);
        result.setBitmapNeeded(true);
        result.setScalingDisabled(true);
        return result;
    }
}
