/*
 * Wraps one private SharedPreferences file. Writes go to a single editor that getEditor or
 * putValue creates on first use. apply writes it, and release drops it unwritten. saveState and
 * restoreState copy the whole file to and from a Bundle.
 */
package com.nordafen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A named SharedPreferences file. Changes made through getEditor() are staged in one editor until
 * apply().
 */
public class PreferenceStore {
    public final Context context;
    /** The SharedPreferences file name. */
    public final String preferencesName;
    protected final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public PreferenceStore(Context context, String name) {
        this.context = context;
        this.preferencesName = name;
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPreferences.Editor getEditor() {
        // Callers share one editor until apply or release, so edits from different callers land in
        // one write.
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    public void apply() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    /** Drops the changes that are staged and not applied. */
    public void release() {
        editor = null;
    }

    /** Locked settings may not be opened for editing. */
    public boolean isLocked() {
        return preferences.getBoolean("locked", false);
    }

    @SuppressWarnings("unchecked")
    public void putValue(String key, Object value) {
        SharedPreferences.Editor e = getEditor();
        // A null value removes the key. Types other than those listed are skipped without a write.
        if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof String) e.putString(key, (String) value);
        else if (value instanceof Set) e.putStringSet(key, (Set<String>) value);
        else if (value == null) e.remove(key);
    }

    public void resetSettings() {
        release();
        // commit writes synchronously, so the cleared file is stored when this returns. Staged
        // edits are dropped first so that a later apply cannot bring them back.
        preferences.edit().clear().commit();
    }

    public void saveState(Bundle state, String key) {
        state.putSerializable(key, new HashMap<>(preferences.getAll()));
    }

    public void restoreState(Bundle state, String key) {
        Serializable saved = state.getSerializable(key);
        if (saved instanceof Map) {
            // The editor's clear takes effect before the puts, so keys absent from the bundle are
            // gone after apply.
            getEditor().clear();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) saved).entrySet()) {
                putValue((String) entry.getKey(), entry.getValue());
            }
            apply();
        }
    }
}
