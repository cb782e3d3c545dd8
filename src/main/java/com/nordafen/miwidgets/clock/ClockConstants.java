/*
 * Holds the fixed, ordered list of numeric clock style identifiers.
 */
package com.nordafen.miwidgets.clock;

public final class ClockConstants {
    public static final int[] styleIds = new int[] {
            1, 2, 201, 202, 401, 402,
            301, 302, 101, 102, 501, 502
    };
}
