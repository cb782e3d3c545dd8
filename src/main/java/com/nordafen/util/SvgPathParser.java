package com.nordafen.util;

import android.graphics.Path;
import android.support.v4.graphics.PathParser;

/**
 * Turns SVG path data into a Path.
 */
public class SvgPathParser {
    public static Path parse(String pathData) {
        return PathParser.createPathFromPathData(pathData);
    }
}
