/*
 * A WebView with only the three standard constructors, so it can be inflated from layout XML with
 * or without a style attribute.
 */
package com.nordafen.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class FontsPreviewView extends WebView {

    public FontsPreviewView(Context context) {
        super(context);
    }

    public FontsPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontsPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
