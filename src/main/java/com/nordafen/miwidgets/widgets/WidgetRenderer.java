/*
 * Turns a widget style and its settings into RemoteViews. render builds a RenderContext, runs
 * every element of the style in repeated passes until none asks for another, applies the collected
 * text sizes and bitmaps, and then may wait for fonts before a final font pass. onEndRendering
 * measures the views against the size limits from the settings and, when a bitmap is requested or
 * the content is too large, snapshots the container into a separate image layout. BitmapCollector
 * gathers bitmaps during rendering and commits them either directly or through the content
 * provider, depending on their total size. The RenderContext carries the state that elements read
 * and write, and the callback receives the result.
 */
package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RemoteViews;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.elements.Element;
import com.nordafen.miwidgets.render.BitmapKeyProvider;
import com.nordafen.fonts.FontRequest;
import com.nordafen.util.DebugLog;
import com.nordafen.util.Utils;
import com.nordafen.util.log.Logger;
import com.nordafen.view.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class WidgetRenderer {
    private static Logger log = new Logger("WidgetRenderer");

    /**
     * Created lazily by getFontLoader and reused by every render call on this renderer.
     */
    private FontLoader fontLoader;

    /**
     * Called from onEndRendering after ensureViews and layout, so the container already has its
     * size; a null result makes onEndRendering keep the normal views.
     */
    protected Bitmap renderToBitmap(RenderContext context) {
        return ViewUtils.captureView(context.views.getContainer(), false, 0, 0);
    }

    public void onPrepare(Context context, WidgetStyle template) {

    }

    /**
     * The result arrives only through callback_, which may fire after this method returns when
     * fonts have to be fetched asynchronously.
     */
    public void render(Context context_, WidgetStyle _template, WidgetSettings settings_, RemoteViewsHost views_, boolean forPreview_, boolean directUpdate_, boolean noScaling_, Object extra_, RenderCallback callback_) {
        final RenderContext context = createContext(context_, _template, settings_, views_, forPreview_, directUpdate_, noScaling_, extra_, callback_);
        context.views.ensureTextViewsDimensions(context.context, context.getScale());
        views_.reset();
        final Element[] elements = context.template.elements;

        DebugLog.log("render() - starting with " + elements.length + " elements");
        int pass = 0;
        // The flag is cleared before each pass and any element may set it to ask for one more
        // pass; passes are numbered from 0, and the loop ends only when a full pass leaves the
        // flag false.
        while (true) {
            context.setNeedsPass(false);
            for (final Element element : elements) {
                element.render(context, pass);
            }
            DebugLog.log("render() - pass " + pass + " done");
            if (!context.isNeedsPass()) {
                break;
            }
            ++pass;
        }

        // assign all text sizes to remote views
        for(Map.Entry<Integer, Float> entry : context.views.getTextSizes().entrySet()) {
            context.views.remoteViews.setTextViewTextSize(entry.getKey(), TypedValue.COMPLEX_UNIT_PX, entry.getValue());
        }


        DebugLog.log("scale()");
        // With false this only fetches an existing collector, which exists only if an element
        // created one during the passes. This commit targets the host's own remote views and
        // empties the pending list, so the commit in onEndRendering handles only the bitmaps added
        // after it.
        BitmapCollector collector = context.getBitmapCollector(false);
        if (collector != null) {
            DebugLog.log("render() - committing bitmaps");
            collector.commit(context, null);
        }

        // Fonts registered through requestFont are loaded first; the loader's completion task then
        // runs the font pass (pass -1) and onEndRendering, possibly after render has returned.
        if (!context.fonts.isEmpty()) {
            // prepare and load fonts, when ready
            getFontLoader().start(context_, context.fonts, new Runnable() {
                @Override
                public void run() {
                    DebugLog.log("render() - gathered fonts");
                    context.views.ensureViews(context.context);
                    DebugLog.log("render() - ensure views for fonts");
                    for (final Element element : elements) {
                        element.render(context, -1);
                    }
                    DebugLog.log("render() - fonts pass done");
                    onEndRendering(context);
                }
            });
        } else if (context.areFontsNeeded()) {
            // we can do it immediately
            context.views.ensureViews(context.context);
            DebugLog.log("render() - ensure views for fonts");
            for (final Element element : elements) {
                element.render(context, -1);
            }
            DebugLog.log("render() - fonts pass done");
            onEndRendering(context);
        } else {
            DebugLog.log("render() - no fonts needed");
            onEndRendering(context);
        }

    }

    /**
     * Makes sure the views exist and measures them; needsShrinking reads the measured size right
     * after this.
     */
    protected void prepareViews(RenderContext context) {
        context.views.ensureViews(context.context);
        context.views.measure(false);
    }


    public FontLoader getFontLoader() {
        if (fontLoader == null) {
            fontLoader = new FontLoader();
        }
        return fontLoader;
    }

    /**
     * Returns true when the measured container exceeds either limit. Example: limits 300 wide and
     * 0 high with a measured size of 320x500 give true because of the width; the height limit of 0
     * compares the measured height with itself, so the height never triggers.
     */
    protected boolean needsShrinking(RenderContext context, int width, int height) {
        prepareViews(context);
        int measuredWidth = context.views.getContainer().getMeasuredWidth();
        int measuredHeight = context.views.getContainer().getMeasuredHeight();
        log.debug("needsShrinking(): available: " + width + ", " + height + ", measured: " + measuredWidth + ", " + measuredHeight);
        // a non-positive limit means the dimension is unconstrained
        return measuredWidth > (width <= 0 ? measuredWidth : width) ||
                measuredHeight > (height <= 0 ? measuredHeight : height);
    }

    /**
     * Takes the locale from the current resource configuration; subclasses can override this to
     * return a customized RenderContext.
     */
    protected RenderContext createContext(Context context_, WidgetStyle _template, WidgetSettings settings_, RemoteViewsHost views_, boolean forPreview_, boolean directUpdate_, boolean noScaling_, Object extra_, RenderCallback callback_) {
        return new RenderContext(context_, settings_, _template, views_, forPreview_, directUpdate_, noScaling_, context_.getResources().getConfiguration().locale, extra_, callback_);
    }

    /**
     * Applies gravity, chooses between the normal views and a bitmap snapshot, sets the
     * background, commits the remaining bitmaps and then calls the callback with bitmapViews,
     * which is null when the normal views are used.
     */
    protected void onEndRendering(final RenderContext context) {
        context.views.remoteViews.setInt(R.id.root, "setGravity", context.gravity);
        int availableWidth;
        int availableHeight;

        // Portrait takes the narrower width and the taller height of the stored limits, landscape
        // the wider width and the shorter height. Example: width limits 110 and 250 with height
        // limits 40 and 180 give 110x180 in portrait and 250x40 in landscape, in dp before
        // conversion; limits that were never set read as -1.
        if (context.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            availableWidth = Math.round(Utils.dpToPx(Math.min(context.settings.getMaxWidth(), context.settings.getMinWidth())));
            availableHeight = Math.round(Utils.dpToPx(Math.max(context.settings.getMinHeight(), context.settings.getMaxHeight())));
        } else {
            availableWidth = Math.round(Utils.dpToPx(Math.max(context.settings.getMaxWidth(), context.settings.getMinWidth())));
            availableHeight = Math.round(Utils.dpToPx(Math.min(context.settings.getMinHeight(), context.settings.getMaxHeight())));
        }

        final RemoteViews bitmapViews;
        boolean bitmapNeeded = context.isBitmapNeeded();
        // needsShrinking measures the views, so it runs even when a bitmap is already required.
        boolean shrinkingNeeded = needsShrinking(context, availableWidth, availableHeight);


        log.debug("onEndRendering(): Needs bitmap: " +
                bitmapNeeded +
                ", needs shrinking: " + shrinkingNeeded);

        if (!bitmapNeeded && !shrinkingNeeded) {
            log.debug("onEndRendering(): Rendering normal");
            bitmapViews = null;
        } else {
            // Laying the views out before capture gives the container a real width and height to
            // draw into the bitmap.
            context.views.ensureViews(context.context);
            context.views.layout(false);
            Bitmap bmp;
            DebugLog.log("onEndRendering() - layout: " + context.views.getContainer().getWidth() + ", " + context.views.getContainer().getHeight());
            bmp = renderToBitmap(context);
            DebugLog.log("onEndRendering() - view to bitmap " + (bmp != null ? bmp.getWidth() + ", " + bmp.getHeight() : " failed"));
            if (bmp != null) {
                // Feature bit 4096 selects the no-scaling image layout unless the caller passed
                // noScaling.
                int layoutId = (!context.noScaling && context.hasFeature(4096L))
                        ? R.layout.widget_image_no_scaling
                        : R.layout.widget_image;
                bitmapViews = new RemoteViews(context.context.getPackageName(), layoutId);

                // A direct update sets the bitmap on the new views right away. Otherwise the
                // bitmap is queued in the collector, tagged with the settings store name and the
                // start time, and committed into bitmapViews further down.
                if (context.directUpdate) {
                    bitmapViews.setImageViewBitmap(R.id.asImage, bmp);
                } else {
                    context.getBitmapCollector(true).add(bmp, new int[]{R.id.asImage}, context.settings.preferencesName, context.startTime);
                }

            } else {
                log.error("onEndRendering(): Cannot convert to bitmap");
                bitmapViews = null;
            }
        }
        int backgroundColor;
        // The frame gets the settings background color only when bitmap scaling is allowed;
        // otherwise it stays transparent.
        if (context.canScaleBitmap()) {
            backgroundColor = context.settings.getBackgroundColor(context.template, context.forPreview);
        } else {
            backgroundColor = Color.TRANSPARENT;
        }
        if (bitmapViews != null) {
            bitmapViews.setInt(R.id.frame, "setBackgroundColor", backgroundColor);
            bitmapViews.setInt(R.id.root, "setGravity", context.gravity);
        } else {
            // A direct update writes the color straight onto the inflated frame view instead of
            // going through RemoteViews.
            if (context.directUpdate) {
                context.views.ensureViews(context.context);
                context.views.getContainer().findViewById(R.id.frame).setBackgroundColor(backgroundColor);
            } else {
                context.views.remoteViews.setInt(R.id.frame, "setBackgroundColor", backgroundColor);
            }
        }
        // Commits everything added since the first commit, including the snapshot queued above,
        // into bitmapViews when it exists and otherwise into the host's remote views.
        BitmapCollector collector = context.getBitmapCollector(false);
        if (collector != null) {
            collector.commit(context, bitmapViews);
        }

        DebugLog.log("onEndRendering() - finished, triggering callback");
        context.callback.onRendered(context.context, context.views, bitmapViews);

    }

    /**
     * Resolves each entry of a RenderContext font map in turn and writes each Typeface into the
     * map entry itself. The fields hold a single run, so calling start again before onComplete has
     * run replaces the iterator and the completion task.
     */
    protected static class FontLoader {
        private Map.Entry<String, Typeface> currentFont;
        private Context context;
        private Runnable onComplete;
        private Iterator<Map.Entry<String, Typeface>> fontIterator;

        /**
         * Both outcomes store their result, null on failure, into the current entry and move on to
         * the next one, so a failed font never stops the run.
         */
        private android.support.v4.provider.FontsContractCompat.FontRequestCallback fontCallback = new android.support.v4.provider.FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {
                currentFont.setValue(null);
                loadNextFont();
            }

            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                currentFont.setValue(typeface);
                loadNextFont();
            }
        };

        /**
         * An empty map runs onComplete at once, on the caller's stack.
         */
        public void start(Context context_, Map<String, Typeface> fonts, Runnable onComplete_) {
            context = context_;
            onComplete = onComplete_;
            fontIterator = fonts.entrySet().iterator();
            loadNextFont();
        }

        /**
         * Fonts that resolve synchronously recurse, so the call depth grows with the number of
         * consecutive fonts that need no asynchronous request.
         */
        private void loadNextFont() {
            if (fontIterator.hasNext())  {
                currentFont = fontIterator.next();
                com.nordafen.fonts.FontLoader.FontDescriptor desc = com.nordafen.fonts.FontLoader.FontDescriptor.parse(currentFont.getKey());
                if (desc != null) {
                    // Style 2 takes the fallback map's entry for the name, which is null when the
                    // name is absent; style 0 goes through the asynchronous request; any other
                    // style is built directly with Typeface.create.
                    if (desc.style == 2) {
                        Typeface fontFamily = com.nordafen.fonts.FontLoader.getFallbackFontMap().get(desc.name);
                        currentFont.setValue(fontFamily);
                        loadNextFont();
                    } else if (desc.style == 0) {
                        // loaded asynchronously, the callback continues with the next font
                        com.nordafen.fonts.FontLoader.requestFont(context, new FontRequest(desc.name).build(), fontCallback);
                    } else {
                        Typeface fontFamily = Typeface.create(desc.name, desc.italic);
                        currentFont.setValue(fontFamily);
                        loadNextFont();
                    }
                } else {
                    // A name that does not parse keeps its null entry.
                    loadNextFont();
                }
            } else {
                // Reached after the last entry, either synchronously or from the font callback.
                onComplete.run();
            }
        }
    }


    /**
     * Queues bitmaps together with their target view ids while rendering, then writes all of them
     * into RemoteViews in one commit.
     */
    public static class BitmapCollector {
        private List<PendingBitmap> pending = new ArrayList<>();
        private static final Logger log = new Logger("BitmapManager");
        public final RenderContext context;

        public BitmapCollector(RenderContext context_) {
            context = context_;
        }

        /**
         * A null bitmap marks an entry that already exists in the content provider; commit
         * resolves it by name and tag.
         */
        private static class PendingBitmap {
            public final Bitmap bitmap;
            public final int[] viewIds;
            public final String name;
            public final Object tag;

            public PendingBitmap(Bitmap _bmp, int[] _viewIds, String _name, Object _tag) {
                bitmap = _bmp;
                viewIds = _viewIds;
                name = _name;
                tag = _tag;
            }
        }

        private void setBitmap(RemoteViews views, int[] ids, Bitmap bmp) {
            for (int id : ids) {
                views.setImageViewBitmap(id, bmp);
            }
        }

        private void setUri(RemoteViews views, int[] ids, Uri uri) {
            for (int id : ids) {
                views.setImageViewUri(id, uri);
            }
        }

        /**
         * Entries are not deduplicated, so adding the same name twice queues two entries.
         */
        public void add(Bitmap bitmap, int[] viewIds, String name, Object tag) {
            pending.add(new PendingBitmap(bitmap, viewIds, name, tag));
        }

        /**
         * A null remoteViews targets the host's own views. Above the provider limit every entry is
         * sent as a URI; below it bitmaps are set directly and only null entries use a URI.
         * Example: two 200x200 ARGB_8888 bitmaps take 160000 bytes each, 320000 in total, and go
         * through the provider only if that total exceeds maxBitmapBytes.
         */
        public void commit(RenderContext context, RemoteViews remoteViews) {
            if (remoteViews == null) {
                remoteViews = context.views.remoteViews;
            }
            long size = 0;
            for(PendingBitmap bitmap : pending) {
                if (bitmap.bitmap == null) {
                    log.debug("No bitmap for: " + bitmap.name);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    log.debug("Processing bitmap: " + bitmap.name + ", size: " + bitmap.bitmap.getAllocationByteCount());
                    size += bitmap.bitmap.getAllocationByteCount();
                } else {
                    log.debug("Processing bitmap: " + bitmap.name + ", size: " + bitmap.bitmap.getByteCount());
                    size += bitmap.bitmap.getByteCount();
                }
            }
            log.debug("Total bitmaps size: " + size + ", allowed: " + WidgetBitmapContentProvider.maxBitmapBytes);
            // too large to pass directly: hand the bitmaps over through the content provider
            if (size > WidgetBitmapContentProvider.maxBitmapBytes) {
                for (PendingBitmap bitmap : pending) {
                    // If saving fails, the default URI is still set, so the views keep an image
                    // source.
                    Uri uri = WidgetBitmapContentProvider.defaultUri;
                    try {
                        if (bitmap.bitmap != null) {
                            uri = WidgetBitmapContentProvider.saveBitmap(context.context, bitmap.bitmap, bitmap.name, bitmap.tag);
                        } else {
                            uri = WidgetBitmapContentProvider.getUriForName(context.context, bitmap.name, bitmap.tag);
                        }
                        DebugLog.log("Saved " + bitmap.name + " to content provider");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    setUri(remoteViews, bitmap.viewIds, uri);
                }
            } else {
                for (PendingBitmap bitmap : pending) {
                    if (bitmap.bitmap != null) {
                        setBitmap(remoteViews, bitmap.viewIds, bitmap.bitmap);
                    } else {
                        Uri uri = WidgetBitmapContentProvider.getUriForName(context.context, bitmap.name, bitmap.tag);
                        setUri(remoteViews, bitmap.viewIds, uri);
                    }
                }
            }
            // Clearing the list means a later commit on the same collector handles only entries
            // added after this one.
            pending.clear();
        }

        /**
         * On a cache hit the URI is set on the given views at once and a null entry is queued. On
         * a miss the key provider renders the bitmap, and the method returns false, queuing
         * nothing, only when that render yields null.
         */
        public boolean addFromCache(RemoteViews remoteViews, BitmapKeyProvider keyProvider, int[] viewIds, Object tag) {
            String key = keyProvider.cacheKey(context);
            File bitmapFile = WidgetBitmapContentProvider.fileFor(key);
            if (bitmapFile.exists()) {
                add(null, viewIds, key, tag);
                Uri uri = WidgetBitmapContentProvider.uriForFile(context.context, bitmapFile);
                for (int id : viewIds) {
                    remoteViews.setImageViewUri(id, uri);
                }
            } else {
                Bitmap bmp = keyProvider.render(context);
                if (bmp == null) {
                    return false;
                }
                add(bmp, viewIds, key, tag);
            }
            return true;

        }
    }

    public interface RenderCallback {
        void onRendered(Context context_, RemoteViewsHost views, RemoteViews bitmapViews);
    }

    /**
     * State for a single render call: the fixed inputs, the font map that FontLoader fills, the
     * flags elements set during passes, and a lazily created BitmapCollector.
     */
    public static class RenderContext {
        public final Context context;
        /**
         * Later used as the tag of the snapshot bitmap queued in onEndRendering.
         */
        public final long startTime;
        public final WidgetSettings settings;
        public final WidgetStyle template;
        public final RemoteViewsHost views;
        public final boolean forPreview;
        public final boolean directUpdate;
        public final boolean noScaling;
        public final Locale locale;
        /**
         * Keys are requested font names; values stay null until FontLoader fills them, and remain
         * null for names that fail or do not parse.
         */
        public final Map<String, Typeface> fonts = new HashMap<>();
        public final int gravity;
        public final RenderCallback callback;
        private boolean bitmapNeeded = false;
        private boolean fontsNeeded = false;
        private boolean needsPass = false;
        private boolean scalingDisabled = false;
        private BitmapCollector bitmapCollector = null;
        public final Object extra;


        public RenderContext(Context context_, WidgetSettings _settings, WidgetStyle _template, RemoteViewsHost _views, boolean forPreview_, boolean directUpdate_, boolean noScaling_, Locale _locale, Object extra_, final RenderCallback _callback) {
            context = context_;
            startTime = System.currentTimeMillis();
            settings = _settings;
            template = _template;
            views = _views;
            forPreview = forPreview_;
            directUpdate = directUpdate_;
            noScaling = noScaling_;
            locale = _locale;
            extra = extra_;
            callback = _callback;
            float hAlignment = settings.getHAlignment(forPreview);
            float vAlignment = settings.getVAlignment(forPreview);
            // Only the sign of each alignment matters. Example: hAlignment -0.3 and vAlignment 0
            // give LEFT | CENTER_VERTICAL.
            int gravity_ = hAlignment < 0 ? Gravity.LEFT : (hAlignment > 0 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
            gravity = vAlignment < 0 ? gravity_ | Gravity.TOP : (vAlignment > 0 ? gravity_ | Gravity.BOTTOM : gravity_ | Gravity.CENTER_VERTICAL);
        }

        public int colorAt(int index) {
            return settings.getColor(index, template, forPreview);
        }

        public SpannableString styleText(CharSequence text, int index) {
            return Widget.applyStyle(text, index, locale);
        }

        /**
         * Adds a placeholder only once per name, so a repeated request does not wipe a font that
         * is already loaded.
         */
        public void requestFont(String fontName) {
            if (!fonts.containsKey(fontName)) {
                fonts.put(fontName, null);
            }
        }

        public void setBitmapNeeded(boolean bitmapNeeded) {
            this.bitmapNeeded = bitmapNeeded;
        }

        public boolean isBitmapNeeded() {
            return bitmapNeeded;
        }

        public boolean hasFeature(long feature) {
            return settings.hasFeatures(template, feature, forPreview);
        }

        public int textStyleAt(int index) {
            return settings.getTextStyle(index, template, forPreview);
        }

        public boolean hasFlag(long flag) {
            return settings.hasFlags(template, flag, forPreview);
        }

        public boolean areFontsNeeded() {
            return fontsNeeded;
        }

        /**
         * Returns null before loading has run and for fonts that failed.
         */
        public Typeface getFont(String name) {
            return fonts.get(name);
        }

        public void setFontsNeeded(boolean f) {
            fontsNeeded = f;
        }

        public boolean isNeedsPass() {
            return needsPass;
        }

        public void setNeedsPass(boolean needsPass_) {
            needsPass = needsPass_;
        }

        public String textFormatAt(int index) {
            return settings.getTextFormat(index, template, forPreview);

        }
        /**
         * Needs feature bit 4, and setScalingDisabled(true) overrides it.
         */
        public boolean canScaleBitmap() {
            return !scalingDisabled && hasFeature(4L);
        }

        public void setScalingDisabled(boolean scalingDisabled_) {
            scalingDisabled = scalingDisabled_;
        }

        public String fontNameAt(int index) {
            return settings.getFontName(index, template, forPreview);
        }

        public float getScale() {
            return settings.getScale(forPreview);
        }

        /**
         * With false this never creates a collector, so it returns null when no element asked for
         * one.
         */
        public BitmapCollector getBitmapCollector(boolean forceCreation) {
            if (forceCreation && bitmapCollector == null) {
                bitmapCollector = new BitmapCollector(this);
            }
            return bitmapCollector;

        }

        public float scaleAt(int index) {
            return settings.getScaleAt(index, template, forPreview);
        }
    }

}
