/*
 * In this version fonts come from files on this machine and are not downloaded as Google Play
 * services does, so a family that is not installed gives RESULT_CODE_FONT_NOT_FOUND. Every row
 * reports weight 400, and its id and file id are the index of the file in the order files were
 * first served; openFile takes that index back from the URI.
 */
package com.nordafen.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.FontsContractCompat.Columns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' downloadable-font provider (authority
 * "com.google.android.gms.fonts", package "com.google.android.gms"), which can't be had here.
 * It answers the query FontsContractCompat sends ("name=<family>") with the regular font file of
 * that family, looked up among this machine's fonts (under /usr/share/fonts, or the folder the
 * system property "fontprovider.dir" names), and reports "font not found" for a family it can't
 * serve. The tests and the start runner install it as that package.
 */
public class FontProviderStandIn extends ContentProvider {
    private final List<File> served = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File font = find(new File(System.getProperty("fontprovider.dir", "/usr/share/fonts")), family(selectionArgs[0]));
        long id;
        synchronized (served) {
            if (font != null && !served.contains(font)) served.add(font);
            id = served.indexOf(font);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        MatrixCursor.RowBuilder row = cursor.newRow();
        for (String column : projection) {
            if (Columns._ID.equals(column) || Columns.FILE_ID.equals(column)) row.add(id);
            else if (Columns.WEIGHT.equals(column)) row.add(400);
            else if (Columns.RESULT_CODE.equals(column)) row.add(font != null ? Columns.RESULT_CODE_OK : Columns.RESULT_CODE_FONT_NOT_FOUND);
            else if (Columns.VARIATION_SETTINGS.equals(column)) row.add(null);
            else row.add(0);
        }
        return cursor;
    }

    /** The family of a query such as "name=DejaVu Sans&weight=400". */
    static String family(String query) {
        for (String part : query.split("&")) {
            if (part.startsWith("name=")) return part.substring("name=".length());
        }
        return query;
    }

    /** The family's regular file: "DejaVu Sans Mono" is DejaVuSansMono.ttf or DejaVuSansMono-Regular.ttf. */
    static File find(File folder, String family) {
        String name = family.replace(" ", "");
        File[] files = folder.listFiles();
        if (files == null) return null;
        for (File file : files) {
            if (file.isDirectory()) {
                File found = find(file, family);
                if (found != null) return found;
            } else if (file.getName().equalsIgnoreCase(name + ".ttf") || file.getName().equalsIgnoreCase(name + "-Regular.ttf")) {
                return file;
            }
        }
        return null;
    }

    /** Serves the file that a query's row named, as content://com.google.android.gms.fonts/file/<id>. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File font;
        synchronized (served) {
            int id = (int) ContentUris.parseId(uri);
            if (id < 0 || id >= served.size()) throw new FileNotFoundException(uri.toString());
            font = served.get(id);
        }
        return ParcelFileDescriptor.open(font, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "font/ttf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
