/*
 * Loads typefaces for the clock in two ways. Downloadable fonts are fetched by name from the
 * Google Play services font provider and kept in a 16-entry LRU cache. Local fallbacks are read
 * from fixed system font paths. requestFont answers from the cache when it can; otherwise it
 * starts an asynchronous request whose FontRequestCallback wrapper fills the cache and then
 * forwards the result. getDefaultTypeface, the system font map and the fallback map are each
 * computed once and memoized behind a loaded flag, and FontDescriptor packs a font choice into a
 * short string.
 */
package com.nordafen.fonts;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.provider.FontsContractCompat;
import android.support.v4.util.LruCache;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nordafen.miclock.R;
import com.nordafen.util.Utils;
import com.nordafen.util.log.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FontLoader {
    private static final Logger LOG = new Logger("Fonts");

    /**
     * Checked in this order: getDefaultTypeface takes the first path that loaded, so the order
     * here sets the priority.
     */
    private static final String[] FALLBACK_FONT_PATHS = new String[] {
            "/system/fonts/LG_Number_Roboto_Thin.ttf",
            "/system/fonts/AndroidClock.ttf",
            "/system/fonts/Clockopia.ttf"
    };

    /**
     * Keyed by the requested font name and holds at most 16 typefaces, evicting the least recently
     * used one. Every access is made under the FontLoader class lock, because the request callback
     * writes it while requestFont reads it.
     */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(16);
    /**
     * Each loaded flag is set before its value is computed, so a failed attempt is never retried
     * and a null result stays null for the life of the process.
     */
    private static boolean systemFontMapLoaded;
    private static Map<String, Typeface> systemFontMap;
    private static boolean fallbackFontMapLoaded;
    private static Map<String, Typeface> fallbackFontMap;
    private static boolean defaultTypefaceLoaded;
    private static Typeface defaultTypeface;

    /**
     * Wraps a caller's callback for one request: it caches a retrieved typeface, then forwards the
     * outcome. The caller's callback is held weakly, so a pending request does not keep a
     * discarded caller alive.
     */
    private static class FontRequestCallback extends FontsContractCompat.FontRequestCallback {
        public final String fontName;
        public final WeakReference<FontsContractCompat.FontRequestCallback> callbackRef;

        public FontRequestCallback(String fontName, FontsContractCompat.FontRequestCallback callback) {
            this.fontName = fontName;
            this.callbackRef = new WeakReference<FontsContractCompat.FontRequestCallback>(callback);
        }

        @Override
        public void onTypefaceRetrieved(Typeface typeface) {
            LOG.debug("Font '" + fontName + "' retrieved, returning it");
            synchronized (FontLoader.class) {
                // Cached even when nobody is left to receive it, so the next requestFont for this
                // name is answered from the cache.
                typefaceCache.put(fontName, typeface);
            }
            FontsContractCompat.FontRequestCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onTypefaceRetrieved(typeface);
            } else {
                LOG.debug("Font '" + fontName + "' callback abandoned");
            }
        }

        @Override
        public void onTypefaceRequestFailed(int reason) {
            // Failures are not cached, so a later requestFont for the same name asks the provider
            // again.
            LOG.debug("Font '" + fontName + "' failed, reason: " + reason);
            FontsContractCompat.FontRequestCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onTypefaceRequestFailed(reason);
            } else {
                LOG.debug("Font '" + fontName + "' callback abandoned");
            }
        }
    }

    /**
     * A font choice made of a style digit, an italic digit and a name; when the style is 2,
     * getFileName treats the name as a file path.
     */
    public static class FontDescriptor {

        public final String name;
        public final int style;
        public final int italic;

        public FontDescriptor(String name, int style, int italic) {
            this.name = name;
            this.style = style;
            this.italic = italic;
        }

        /**
         * Reads the form written by encode. The first char is the style (0 to 2), the second is
         * the italic value (0 to 3), and the rest is the name. Example: "21/sdcard/a.ttf" gives
         * style 2, italic 1 and name "/sdcard/a.ttf". Null input, fewer than 2 chars, or a digit
         * out of range gives null; "00" gives an empty name.
         */
        public static FontDescriptor parse(String str) {
            if (str != null && str.length() >= 2) {
                int italic = str.charAt(1) - '0';
                if (italic >= 0 && italic <= 3) {
                    int style = str.charAt(0) - '0';
                    if (style == 0) {
                        return new FontDescriptor(str.substring(2), 0, italic);
                    }
                    if (style == 1) {
                        return new FontDescriptor(str.substring(2), 1, italic);
                    }
                    if (style == 2) {
                        return new FontDescriptor(str.substring(2), 2, italic);
                    }
                }
            }
            return null;
        }

        public static String encode(FontDescriptor fontDescriptor) {
            if (fontDescriptor != null) {
                // Starting from "" makes the two ints append as digits instead of being summed:
                // style 2, italic 1 and name "x" give "21x", which parse turns back into the same
                // descriptor.
                return "" + fontDescriptor.style + fontDescriptor.italic + fontDescriptor.name;
            }
            return null;
        }

        public String getFileName() {
            // Only style 2 names are treated as paths, so "/sdcard/a.ttf" gives "a.ttf"; names
            // with any other style come back whole.
            return style == 2 ? new File(name).getName() : name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof FontDescriptor &&
                    ((FontDescriptor) o).name.equals(name) &&
                    ((FontDescriptor) o).style == style &&
                    ((FontDescriptor) o).italic == italic;
        }

        @Override
        public String toString() {
            return encode(this);
        }
    }

    /**
     * fontName is the provider query. The certificate array resource lets the platform check the
     * provider package before it accepts fonts from it.
     */
    public static android.support.v4.provider.FontRequest buildFontRequest(String fontName) {
        return new android.support.v4.provider.FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                fontName,
                R.array.com_google_android_gms_fonts_certs);
    }

    /**
     * Builds a user-facing message for a failed font request. If Play services is unavailable, the
     * problem is user-resolvable and allowResolution is set, it starts the resolution and returns
     * null: on an Activity it shows the error dialog, otherwise it sends the resolution
     * PendingIntent. In every other case it formats errorCode, adding Play services' error text
     * when there is one. A null context gives null.
     */
    public static String getErrorMessage(Context context, int errorCode, boolean allowResolution) {
        String message = null;
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

            int checkResult = googleApiAvailability.isGooglePlayServicesAvailable(applicationContext);
            // 0 means Play services is available; in that case message stays null and the
            // message-less string is used.
            if (checkResult != 0) {
                if (allowResolution && googleApiAvailability.isUserResolvableError(checkResult)) {
                    if (context instanceof Activity) {
                        googleApiAvailability.getErrorDialog((Activity) context, checkResult, 1213)
                                .show();
                        return null;
                    } else {
                        PendingIntent resolutionIntent =
                                googleApiAvailability.getErrorResolutionPendingIntent(applicationContext,
                                        new ConnectionResult(checkResult));
                        if (resolutionIntent != null) {
                            try {
                                resolutionIntent.send();
                                return null;
                            } catch (PendingIntent.CanceledException e) {
                                // Ignore
                            }
                        }
                    }
                }
                // Also reached when the resolution PendingIntent was canceled, so the caller still
                // gets a message instead of null.
                message = googleApiAvailability.getErrorString(checkResult);
            }
            if (message != null) {
                return context.getString(R.string.fontRequestFailed,
                        errorCode, message);
            } else {
                return context.getString(R.string.fontRequestFailedNoMessage,
                        errorCode);
            }
        }
        return null;
    }

    /**
     * Reads Typeface's private sSystemFontMap field by reflection, trying only once. Any failure,
     * such as the field not existing, is swallowed and leaves null, which every later call then
     * returns.
     */
    public static synchronized Map<String, Typeface> getSystemFontMap() {
        if (!systemFontMapLoaded) {
            systemFontMapLoaded = true;
            try {
                Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                Field typefaceMapField = Typeface.class.getDeclaredField("sSystemFontMap");
                typefaceMapField.setAccessible(true);
                systemFontMap = (Map<String, Typeface>) typefaceMapField.get(defaultTypeface);
            } catch (Throwable e) {
                // Ignore
            }
        }
        return systemFontMap;
    }

    /**
     * On a cache hit the callback runs synchronously before this method returns. On a miss the
     * request is handed to the background handler, and the result arrives later through the
     * wrapper.
     */
    public static void requestFont(Context context, String fontName, FontsContractCompat.FontRequestCallback fontLoadCallback) {
        LOG.debug("Requesting '" + fontName + "'...");
        Typeface typeface;
        synchronized (FontLoader.class) {
            // Uses the same lock as the wrapper's cache put, because the two can run on different
            // threads.
            typeface = typefaceCache.get(fontName);
        }
        if (typeface != null) {
            LOG.debug("Font '" + fontName + "' in cache, returning it");
            fontLoadCallback.onTypefaceRetrieved(typeface);
        } else {
            FontsContractCompat.requestFont(context,
                    buildFontRequest(fontName),
                    new FontRequestCallback(fontName, fontLoadCallback),
                    Utils.getBackgroundHandler());
        }
    }

    /**
     * Chooses the typeface once, in three steps: the first fallback path that loaded, then the
     * "sans-serif-thin" family, and finally the default normal typeface.
     */
    public static Typeface getDefaultTypeface() {
        if (!defaultTypefaceLoaded) {
            defaultTypefaceLoaded = true;
            // Below KitKat the fallback files are never read, and the choice starts at the thin
            // family.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Map<String, Typeface> fallbackFontMap = getFallbackFontMap();
                // The map is null when none of the fallback fonts could be loaded
                if (fallbackFontMap != null) {
                    for (String fallbackFontPath: FALLBACK_FONT_PATHS) {
                        defaultTypeface = fallbackFontMap.get(fallbackFontPath);
                        if (defaultTypeface != null) {
                            break;
                        }
                    }
                }
            }
            if (defaultTypeface == null) {
                defaultTypeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
            }
            if (defaultTypeface == null) {
                defaultTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
            }
        }
        return defaultTypeface;
    }

    /**
     * Tries each path once. A path that throws or yields null is skipped, and every success is
     * kept, keyed by its path.
     */
    public static synchronized Map<String, Typeface> getFallbackFontMap() {
        if (!fallbackFontMapLoaded) {
            fallbackFontMapLoaded = true;
            fallbackFontMap = new HashMap<String, Typeface>();
            for (String fallbackFontPath : FALLBACK_FONT_PATHS) {
                try {
                    Typeface typeface = Typeface.createFromFile(fallbackFontPath);
                    if (typeface != null) {
                        fallbackFontMap.put(fallbackFontPath, typeface);
                    }
                } catch (Throwable t) {
                    // ignore
                }
            }
            if (fallbackFontMap.isEmpty()) {
                // An empty map becomes null, so callers can test for "no fallback fonts at all"
                // with a single null check.
                fallbackFontMap = null;
            }
        }
        return fallbackFontMap;
    }

}
