/*
 * Formats an Intent with its extras, a PendingIntent or a Calendar as one line of text for the
 * log, and prints "null" for a null argument.
 */
package com.nordafen.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Readable forms of framework objects for the log.
 */
public class StringUtils {
    public static String toDebugString(Intent intent) {
        if (intent == null) return "null";
        StringBuilder sb = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // int arrays, such as widget id lists, go through Arrays.toString, since
                // String.valueOf would show only the array's type and hash.
                sb.append(' ').append(key).append('=')
                        .append(value instanceof int[] ? Arrays.toString((int[]) value) : String.valueOf(value));
            }
        }
        return sb.toString();
    }

    public static String toDebugString(PendingIntent intent) {
        return intent == null ? "null" : intent.toString();
    }

    public static String toDebugString(Calendar calendar) {
        if (calendar == null) return "null";
        // The date prints in the default time zone, not the calendar's own. Locale.US fixes the
        // digits.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US).format(calendar.getTime());
    }
}
