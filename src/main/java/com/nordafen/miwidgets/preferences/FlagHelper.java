/*
 * Reads and writes chosen bits of one long preference. readValue, readFlag and saveValue each take
 * the stored long, or a fallback from the migration source when nothing is stored. They then mask
 * it, test it against the given bits, or merge the bits in. Only saveValue writes. mask and invert
 * come either from XML attributes or from the second constructor.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.nordafen.miclock.R;

/**
 * A bit field stored as a long under storeKey, for the preferences that keep flags. mask picks
 * the bits a preference owns, and invert flips what a match means.
 */
public class FlagHelper extends ProPreferenceDecorator
{
    public final String  storeKey;
    public final long    mask;
    public final boolean invert;

    public FlagHelper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The finally block recycles the TypedArray, as obtainStyledAttributes requires, even when
        // a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlagsPreference, defStyleAttr, defStyleRes);
        try
        {
            // storeKey is null when the XML leaves out the store attribute.
            storeKey = a.getString(R.styleable.FlagsPreference_store);
            // The mask is read as a float and truncated to a long. A float holds every integer
            // exactly only up to 2^24 (16777216).
            mask     = new Float(a.getFloat(R.styleable.FlagsPreference_mask, 0)).longValue();
            invert   = a.getBoolean(R.styleable.FlagsPreference_invert, false);
        }
        finally
        {
            a.recycle();
        }
    }

    public FlagHelper(Context context, boolean isPro, String storeKey, long mask, boolean invert) {
        super(context, isPro);
        this.storeKey = storeKey;
        this.mask     = mask;
        this.invert   = invert;
    }

    /**
     * Keeps only the bits this preference owns, so with mask 0 the result is always 0.
     */
    protected long applyMask(long value)
    {
        return value & mask;
    }

    protected long mergeBits(long value, long bits, boolean isFlags)
    {
        // This clears the masked bits, then sets bits&mask when isFlags differs from invert. For
        // example, with mask 0110, value 1011, bits 0100, invert false and isFlags true, the
        // result is 1001 | 0100 = 1101.
        return (value & ~mask) | ((invert ^ isFlags) ? (bits & mask) : 0);
    }

    public long readValue(SharedPreferences prefs, PreferenceValueSource migrateSource, long defaultValue)
    {
        // A stored value always wins. migrateSource supplies only the fallback, and that fallback
        // must be a Long.
        return applyMask(prefs.getLong(storeKey, (Long)migrateSource.getValue(storeKey, defaultValue)));
    }

    /**
     * Example: with mask 0110, value 1011 and bits 0010, both masked values are 0010, so the
     * result is true, or false with invert set.
     */
    protected boolean matches(long value, long bits)
    {
        // True when the masked bits are equal, or when they differ if invert is set.
        return (((value&mask)==(bits&mask)) ^ invert);
    }

    /**
     * The fallback is bits when defaultValue is true and 0 otherwise. So with invert false and
     * bits&mask nonzero, an unset preference reads back as defaultValue.
     */
    public boolean readFlag(SharedPreferences prefs, PreferenceValueSource migrateSource, long bits, boolean defaultValue)
    {
        return matches(prefs.getLong(storeKey, (Long)migrateSource.getValue(storeKey, defaultValue ? bits : 0)), bits);
    }

    /**
     * Uses the same fallback as readFlag. isSet reaches mergeBits as isFlags, so with invert true,
     * setting a flag clears its masked bits.
     */
    public boolean saveValue(SharedPreferences prefs, PreferenceValueSource migrateSource, long bits, boolean defaultValue, boolean isSet)
    {
        final long orig   = prefs.getLong(storeKey, (Long)migrateSource.getValue(storeKey, (defaultValue ? bits : 0)));
        final long result = mergeBits(orig, bits, isSet);
        // The value is written, asynchronously through apply, only when it changed. The return
        // value tells whether a write happened.
        if (result!=orig)
        {
            prefs.edit().putLong(storeKey, result).apply();
            return true;
        }
        return false;
    }
}
