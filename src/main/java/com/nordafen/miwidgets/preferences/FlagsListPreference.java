/*
 * A multi-select list whose chosen entries are stored as bits of one long under the helper's store
 * key, not as a string set. The index of each entry picks a bit, which is shifted left by the
 * shift attribute and cut to the helper's mask, so several preferences can share one long in
 * separate bit ranges. Writes keep the bits outside the mask. Reads fall back to the source value
 * and then to the XML default, so attachSource must run first. A shared-preference change to the
 * store key reloads the selection and the summary.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v14.preference.MultiSelectListPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import com.nordafen.miclock.R;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unused")
public class FlagsListPreference
  extends MultiSelectListPreference
  implements
    SharedPreferences.OnSharedPreferenceChangeListener,
    PreferenceSourceListener
{

  PreferenceValueSource source;
  private long defaultFlags;
  /** Set from the base constructor, before init runs, so it takes no initializer. */
  private Set<String> defaultValues;
  /**
   * Bit position of the first entry within the stored long.
   */
  private int shift;
  private String defaultSummary;
  private FlagHelper helper;
  /**
   * Flags the summary was last built for; the starting -1 forces the first build unless the flags
   * read are -1.
   */
  private long lastFlags = -1;


  public FlagsListPreference(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init(context, attrs, defStyle, 0);
  }


  public FlagsListPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context, attrs, 0, 0);
  }


  @Override
  protected Object onGetDefaultValue(TypedArray array, int index) {
    // The base constructor calls this before init has the helper; init converts the XML default
    // set to flags once, and they are used for every later read.
    defaultValues = (Set<String>) super.onGetDefaultValue(array, index);
    return defaultValues;
  }

  public long getFlags() {
    // Reads the whole long through the helper, with the XML-derived defaultFlags as the fallback.
    return helper.readValue(
      getSharedPreferences(), source, defaultFlags);
  }


  private void init(
    Context context,
    AttributeSet attrs,
    int defStyle,
    int defStyleRes)
  {
    TypedArray array = context.obtainStyledAttributes(
      attrs,
      R.styleable.FlagsPreference,
      defStyle,
      defStyleRes);
    try {
      shift = array.getInt(R.styleable.FlagsPreference_shift, 0);
    }
    finally {
      array.recycle();
    }
    helper = new FlagHelper(context, attrs, defStyle, defStyleRes);
    // The conversion needs the helper's mask, so it must follow the helper's creation.
    defaultFlags = valuesToFlags(defaultValues);
    defaultSummary = getSummary().toString();
  }


  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    helper.bindProBadge(this, holder);
  }


  @Override
  public void attachSource(PreferenceValueSource source) {
    this.source = source;
    getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    setValues(flagsToValues(getFlags()));
    updateSummary();
  }


  // each selected entry value sets the bit at its index, shifted into the masked range
  private long valuesToFlags(Set<String> value) {
    long flags = 0;
    if (value != null) {
      CharSequence[] values = getEntryValues();
      for (int i = 0; i < values.length; i++) {
        if (value.contains(values[i].toString())) {
          flags |= (int) Math.pow(2, i);
        }
      }
    }
    // Example: with entries a, b and c, choosing a and c gives 1 | 4 = 5. A shift of 2 makes that
    // 20, and a mask of 0x3C keeps all of it.
    return (flags << shift) & helper.mask;
  }


  private Set<String> flagsToValues(long flags) {
    Set<String> result = new HashSet<String>();
    // The reverse: with mask 0x3C and shift 2, a stored 0x57 gives (0x57 & 0x3C) >> 2 = 0x14 >> 2
    // = 5, which selects entries a and c.
    long val = (flags & helper.mask) >> shift;

    CharSequence[] values = getEntryValues();
    for (int i = 0; i < values.length; i++) {
      if ((val & (int) Math.pow(2, i)) != 0) {
        result.add(values[i].toString());
      }
    }

    return result;
  }


  @Override
  public boolean persistStringSet(Set<String> values) {
    if (shouldPersist()) {

      // An unchanged selection is reported as persisted without a write.
      if (values.equals(getPersistedStringSet(null))) {
        return true;
      }

      long flags = getSharedPreferences().getLong(
        helper.storeKey,
        (Long) source.getValue(helper.storeKey, defaultFlags));
      // Bits outside the mask are kept: an existing 0x47 with mask 0x3C becomes 0x43, and adding
      // the new bits 0x14 gives 0x57.
      long newFlags = (flags & ~helper.mask) | valuesToFlags(values);

      getSharedPreferences().edit().putLong(helper.storeKey, newFlags).apply();

      return true;
    }
    else {
      return false;
    }
  }


  @Override
  protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
  }


  @Override
  public Set<String> getPersistedStringSet(Set<String> defaultReturnValue) {
    // When the preference does not persist, the caller's default is returned without a read.
    if (!shouldPersist()) {
      return defaultReturnValue;
    }
    return flagsToValues(
      getSharedPreferences().getLong(
        helper.storeKey,
        (Long) source.getValue(helper.storeKey, defaultFlags)));
  }


  @Override
  public void onSharedPreferenceChanged(
    SharedPreferences sharedPreferences,
    String key)
  {
    if (helper.storeKey.equals(key)) {
      setValues(flagsToValues(getFlags()));
      updateSummary();
    }
  }


  private void updateSummary() {
    long flags = getFlags();
    // The summary is rebuilt only when the flags differ from those it was last built for.
    if (flags != lastFlags) {
      lastFlags = flags;
      StringBuilder cs = new StringBuilder();
      // Entry values are joined, not entry labels, in the set's own iteration order; an empty
      // selection falls back to the summary read in init.
      for (String value : getValues()) {
        if (!cs.toString().isEmpty()) {
          cs.append(", ");
        }
        cs.append(value);
      }

      String summary = cs.toString();
      setSummary(summary.isEmpty() ? defaultSummary : summary);
    }
  }
}
