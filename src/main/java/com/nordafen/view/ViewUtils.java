/*
 * Static helpers for views: one renders a view into a bitmap, the others turn HTML into text whose
 * links open through an ACTION_VIEW intent. setHtmlWithLinks parses the HTML, swaps each URLSpan
 * for a clickable span via linkifySpan and sets a movement method so taps reach those spans.
 */
package com.nordafen.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {
    public static Bitmap captureView(View view, boolean force, int paddingX, int paddingY) {
        try {
            Bitmap bm = null;
            // The drawing cache is tried only without force and without padding; otherwise the
            // view is drawn by hand.
            boolean useCache = !force && paddingX == 0 && paddingY == 0;
            if (useCache) {
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache(true);
                bm = view.getDrawingCache(true);
            }

            if (bm == null) {
                int w = view.getWidth();
                int h = view.getHeight();

                if (w > 0 && h > 0) {
                    // Padding is added on both sides and the view is drawn offset by it; a 100x40
                    // view with padding 8 and 4 gives a 116x48 bitmap. A view with zero width or
                    // height gives null.
                    bm = Bitmap.createBitmap(w + 2 * paddingX, h + 2 * paddingY,
                            Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bm);
                    c.translate(paddingX, paddingY);
                    view.draw(c);
                }
            } else {
                // The cache bitmap goes through Bitmap.createBitmap before the cache is switched
                // off below.
                bm = Bitmap.createBitmap(bm);
            }

            // The cache is switched off only where it was switched on above; otherwise it is left
            // as it was.
            if (useCache) {
                view.setDrawingCacheEnabled(false);
            }

            return bm;
        } catch (Throwable e) {
            return null;
        }
    }

    public static void linkifySpan(final Context context, final SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        // The click handler starts the link's URL as an ACTION_VIEW intent from the context passed
        // in.
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                context.startActivity(intent);
            }
        };
        // The new span takes the same range and flags before the URLSpan is removed, so the link
        // text keeps its place.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    public static void setHtmlWithLinks(@NonNull Context context, @NonNull TextView textView,
                                        String html) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(Html.fromHtml(html));
        URLSpan[] spans = strBuilder.getSpans(0, strBuilder.length(), URLSpan.class);
        // The spans are collected before any is replaced, so the loop never sees the clickable
        // spans it adds.
        for (URLSpan span : spans) {
            linkifySpan(context, strBuilder, span);
        }
        textView.setText(strBuilder);
        // Without LinkMovementMethod, taps on the TextView would not reach the spans' onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
