/*
 * A dialog-backed color preference that can also carry an on/off switch, stored as a bit through
 * FlagHelper. The color is read with getPersistedInt, falling back to a value taken from the
 * attached PreferenceValueSource. It is written either under the preference key or through an
 * optional ColorPersister. attachSource must run before the fallback color and the switch reflect
 * the source; it also registers for shared-preference changes. A change to the color key redraws
 * the swatch, and a change to the flag key refreshes the switch and the dependents. The XML
 * constructors read their settings in init, while the programmatic constructor takes them as
 * arguments.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.util.log.Logger;

public class ColorPreference extends DialogPreference implements
  SharedPreferences.OnSharedPreferenceChangeListener,
  PreferenceSourceListener
{
  private static final Logger LOG = new Logger("ColorPreference");
  /**
   * Bit value for the switch, passed to FlagHelper on each read and write; init reads it from the
   * XML value attribute as a float and truncates it to a long.
   */
  private                  long                     value;
  private                  ColorPersister           persister;
  private                  PreferenceValueSource    source;
  private                  FlagHelper               valueHelper;
  /**
   * Fallback color read from the source in attachSource; it stays 0 until then, so getColor
   * returns 0 for a missing key before attach.
   */
  private                  int                      storedColor;
  private                  View                     colorView;
  private                  View                     invisibleView;
  private                  SwitchCompat             switchView;
  private                  boolean                  invisibleAllowed;
  /**
   * Saves the new switch state at once through the helper, using the same bit and the same true
   * argument that isChecked reads with.
   */
  private CompoundButton.OnCheckedChangeListener checkedListener =
    new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        valueHelper.saveValue(getSharedPreferences(), source, value, true, b);
      }
    };


  public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr, 0);
  }


  public ColorPreference(
    Context context,
    AttributeSet attrs,
    int defStyleAttr,
    int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs, defStyleAttr, defStyleRes);
  }


  public ColorPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0, 0);
  }


  public ColorPreference(Context context) {
    super(context);
    init(context, null, 0, 0);
  }


  /**
   * Programmatic constructor: styled attributes are skipped, so the flag key and mask come from
   * the arguments and no persister class is looked up by name.
   */
  public ColorPreference(
    Context context,
    boolean hasSwitch,
    String key,
    long value,
    long flagMask,
    boolean invisibleAllowed,
    ColorPersister persister)
  {
    super(context, null);
    this.value = value;
    this.invisibleAllowed = invisibleAllowed;
    this.persister = persister;
    setDialogLayoutResource(R.layout.pref_color_dialog);
    valueHelper = new FlagHelper(context, hasSwitch, key, flagMask, false);
  }


  @SuppressWarnings("unused")
  public WidgetSettings getWidget() {
    return source != null ? source.getWidgetContext() : null;
  }


  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);

    colorView = holder.itemView.findViewById(R.id.color);
    invisibleView =
      holder.itemView.findViewById(R.id.invisible);
    switchView = holder.itemView.findViewById(android.R.id.checkbox);

    // The switch is shown only when the helper has a key to store the flag under; a layout with no
    // checkbox view skips this step.
    if (switchView != null) {
      if (valueHelper.storeKey != null) {
        switchView.setVisibility(View.VISIBLE);
        switchView.setOnCheckedChangeListener(checkedListener);
        updateSwitch();
      }
      else {
        switchView.setVisibility(View.GONE);
      }
    }

    valueHelper.bindProBadge(this, holder);

    updateColorView();
  }


  private void updateColorView() {
    if (colorView != null) {
      int color = getColor();
      colorView.setBackgroundColor(color);

      // A color of 0 is fully transparent, so the invisible marker is shown in place of an empty
      // swatch.
      if (color == 0) {
        invisibleView.setVisibility(View.VISIBLE);
      }
      else {
        invisibleView.setVisibility(View.GONE);
      }
    }
  }


  private void updateSwitch() {
    if (switchView != null) {
      // detach the listener so that updating the state does not persist it again
      switchView.setOnCheckedChangeListener(null);
      switchView.setChecked(isChecked());
      switchView.setOnCheckedChangeListener(checkedListener);
    }
  }


  private void init(
    Context context,
    AttributeSet attrs,
    int defStyleAttr,
    int defStyleRes)
  {
    TypedArray array = context.obtainStyledAttributes(
      attrs,
      R.styleable.ColorPreference,
      defStyleAttr,
      defStyleRes);
    try {
      // The attribute is read as a float and truncated, so a fractional value loses its fraction;
      // for example, 3.7 becomes 3.
      value = new Float(array.getFloat(
        R.styleable.ColorPreference_value,
        0))
        .longValue();
      invisibleAllowed = array.getBoolean(
        R.styleable.ColorPreference_hasInvisible,
        false);

      String persisterClassName = array.getString(
        R.styleable.ColorPreference_colorPersisterClass);
      // The persister is created by reflection through its no-argument constructor. Any failure is
      // only logged and persister stays null, so colors are then written under the preference's
      // own key.
      if (persisterClassName != null) {
        try {
          Class<?> persisterClass = Class.forName(persisterClassName);
          persister = (ColorPersister) persisterClass.newInstance();
          LOG.debug("Got a persister: " + persister + ", of class: " +
              persisterClassName);
        }
        catch (Exception e) {
          LOG.warn("Cannot instantiate persister of class: " +
            persisterClassName + ", reason: " + e);
        }
      }
    }
    finally {
      // Recycling in finally returns the TypedArray even when reading an attribute throws.
      array.recycle();
    }

    setDialogLayoutResource(R.layout.pref_color_dialog);
    valueHelper = new FlagHelper(context, attrs, defStyleAttr, defStyleRes);
  }


  @Override
  public void attachSource(PreferenceValueSource source) {
    this.source = source;
    // The source value is cast to Integer, so for this key the source must hold an Integer or
    // return the 0 default; the result becomes the fallback used by getColor.
    this.storedColor = (Integer)source.getValue(getKey(), 0);

    // From here on, changes to the color key or to the flag key reach onSharedPreferenceChanged.
    getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    updateColorView();
    updateSwitch();
  }


  @Override
  public boolean shouldDisableDependents() {
    // Dependents are disabled while the switch is off.
    return !isChecked();
  }


  /**
   * Takes a color resource id, not a color value. The resolved ARGB int is written, and
   * notifyChanged triggers a rebind that redraws the swatch.
   */
  public void setColor(int colorId) {
    int color = getContext().getResources().getColor(colorId);
    if (persister != null) {
      persister.persistColor(this, color);
    }
    else {
      persistInt(color);
    }
    notifyChanged();
  }


  public int getColor() {
    return getPersistedInt(storedColor);
  }


  public void clearColor() {
    // With a persister, clearing is left to it; otherwise the key is removed, so getColor falls
    // back to storedColor.
    if (persister != null) {
      persister.clearPersisted(this);
    }
    else {
      getPreferenceManager().getSharedPreferences().edit().remove(getKey()).apply();
    }
    notifyChanged();
  }


  public boolean hasInvisible() {
    return invisibleAllowed;
  }


  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // A color change only redraws the swatch, because dependents follow the flag, not the color.
    if (key.equals(getKey())) {
      updateColorView();
    }
    else if (key.equals(valueHelper.storeKey)) {
      // The flag changed outside the switch, so the state derived from shouldDisableDependents is recomputed before the
      // switch is redrawn.
      notifyDependencyChange(shouldDisableDependents());
      updateSwitch();
    }
  }


  public boolean isChecked() {
    // Reads the switch bit from the shared preferences through the helper, passing true where
    // FlagsPreference passes its XML default.
    return valueHelper.readFlag(getSharedPreferences(), source, value, true);
  }


  /**
   * Lets an outside object store and clear the color in place of the preference key. It is set by
   * class name in XML or through the programmatic constructor.
   */
  public interface ColorPersister {

    public void persistColor(ColorPreference pref, int color);

    public void clearPersisted(ColorPreference pref);
  }
}
