/*
 * Builds the provider's query text for one font family by putting "name=" before the family name.
 */
package com.nordafen.fonts;

/**
 * A downloadable-font query for one family, in the font provider's query syntax.
 */
public class FontRequest {
    private final String family;

    public FontRequest(String family) {
        this.family = family;
    }

    public String build() {
        return "name=" + family;
    }
}
