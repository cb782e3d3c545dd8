/*
 * Converts between a scale and a slider position from 0 to 1, split at 0.5 so that scale 1 sits in
 * the middle.
 */
package com.nordafen.miwidgets.widgets;

import com.nordafen.miwidgets.preferences.SliderPreference;

/**
 * Maps a scale onto a slider with 1 (no scaling) in the middle: min..1 fills the left half and
 * 1..max the right half, each linearly.
 */
public class WidgetScaleMapper implements SliderPreference.SliderValueMapper {
    @Override
    public float toNormalized(float min, float max, float value) {
        // Expects min < 1 < max. Example with min 0.5 and max 2: 0.75 maps to 0.25 and 1.5 maps to
        // 0.75, and fromNormalized turns both back.
        if (value <= 1f) {
            return 0.5f * (value - min) / (1f - min);
        }
        return 0.5f + 0.5f * (value - 1f) / (max - 1f);
    }

    @Override
    public float fromNormalized(float min, float max, float normalized) {
        if (normalized <= 0.5f) {
            return min + (1f - min) * normalized * 2f;
        }
        return 1f + (max - 1f) * (normalized - 0.5f) * 2f;
    }
}
