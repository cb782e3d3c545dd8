/*
 * Saves bitmaps as PNG files in one cache folder, hands out content URIs for them, and serves
 * those files read-only through openFile. A subclass must call initialize first, because the
 * static helpers read baseUri and directory, which stay null until then. The other provider
 * operations do nothing.
 */
package com.nordafen.miwidgets.widgets;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.nordafen.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves widget bitmaps that are too large to travel inside RemoteViews, as PNG files read
 * through openFile. The files live in one folder of the app's cache.
 */
public abstract class WidgetBitmapContentProvider extends ContentProvider {
    /** Above this total, the bitmaps of one update go through this provider. */
    public static long maxBitmapBytes = 512 * 1024;
    /** Where a bitmap that could not be saved points. */
    public static Uri defaultUri;
    private static Uri baseUri;
    private static File directory;

    protected void initialize(Context context, String authority, String path) {
        // Running initialize again replaces the shared URIs and folder for every static caller.
        baseUri = new Uri.Builder().scheme("content").authority(authority).path(path).build();
        defaultUri = baseUri.buildUpon().appendPath("default").build();
        directory = new File(context.getCacheDir(), path);
        directory.mkdirs();
    }

    public static File fileFor(String key) {
        // Uri.encode keeps any key a single file name inside the folder: "a b" becomes a%20b.png
        // and "a/b" becomes a%2Fb.png.
        return new File(directory, Uri.encode(key) + ".png");
    }

    public static Uri uriForFile(Context context, File file) {
        // Only the file name is used. appendPath encodes it again, and openFile gets it back from
        // the decoded last segment: a%20b.png travels as a%2520b.png.
        return baseUri.buildUpon().appendPath(file.getName()).build();
    }

    /** The tag goes into the URI, so a launcher that caches by URI loads a new bitmap. */
    public static Uri getUriForName(Context context, String name, Object tag) {
        Uri uri = uriForFile(context, fileFor(name));
        return tag == null ? uri : uri.buildUpon().appendQueryParameter("t", String.valueOf(tag)).build();
    }

    public static Uri saveBitmap(Context context, Bitmap bitmap, String name, Object tag) throws IOException {
        Utils.saveBitmapAsPng(bitmap, fileFor(name).getPath());
        return getUriForName(context, name, tag);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The query, such as the t tag, is ignored, so every tag of one name opens the same file.
        // mode is ignored as well.
        File file = new File(directory, uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
