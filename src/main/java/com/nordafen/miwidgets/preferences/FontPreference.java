/*
 * A dialog preference holding a font string, whose summary shows the font's file name drawn in
 * that font. The string is read from the preference key, falling back to the source's value and
 * then to the XML default. It is written under the key or through an optional FontPersister.
 * showFont parses the string into a descriptor and gets a typeface in one of three ways, one of
 * them asynchronous, with the summary view's tag guarding against stale results. attachSource must
 * run before any read, and it registers for changes to the key, which refresh the summary.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.provider.FontsContractCompat;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nordafen.fonts.FontLoader;
import com.nordafen.fonts.FontRequest;
import com.nordafen.miclock.R;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.util.log.Logger;

public class FontPreference extends DialogPreference
  implements SharedPreferences.OnSharedPreferenceChangeListener,
             PreferenceSourceListener
{
  private static final Logger LOG = new Logger("FontPreference");
  private FontPersister         persister;
  /**
   * XML default font string; it stays null when the preference is built programmatically or has no
   * default.
   */
  private String fontValue;
  private ProPreferenceDecorator fontHelper;
  private PreferenceValueSource source;
  /**
   * Summary view from the last bind; showFont does nothing until a bind has set it.
   */
  private TextView summaryView;

  public FontPreference(
    Context context,
    AttributeSet attrs,
    int defStyleAttr,
    int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs, defStyleAttr, defStyleRes);
  }


  public FontPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr, 0);
  }


  public FontPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0, 0);
  }


  public FontPreference(Context context) {
    super(context);
    init(context, null, 0, 0);
  }


  /**
   * Programmatic constructor: there is no XML default and no persister looked up by name, and
   * isPro goes straight to the decorator.
   */
  public FontPreference(
    Context context,
    boolean isPro,
    FontPersister persister)
  {
    super(context, null);
    this.persister = persister;
    setDialogLayoutResource(R.layout.pref_font_dialog);
    fontHelper = new ProPreferenceDecorator(context, isPro);
  }


  private void init(
    Context context,
    AttributeSet attrs,
    int defStyleAttr,
    int defStyleRes)
  {
    TypedArray array = context.obtainStyledAttributes(
      attrs,
      R.styleable.FontPreference,
      defStyleAttr,
      defStyleRes);
    try {
      String persisterClassName = array.getString(
        R.styleable.FontPreference_fontPersisterClass);
      // The persister is created by reflection through its no-argument constructor. Any failure is
      // only logged and persister stays null, so fonts are then written under the preference's own
      // key.
      if (persisterClassName != null) {
        try {
          Class<?> persisterClass = Class.forName(persisterClassName);
          persister = (FontPersister) persisterClass.newInstance();
          LOG.debug(
            "Got a persister: " + persister + ", of class: " + persisterClassName);
        }
        catch (Exception e) {
          LOG.warn("Cannot instantiate persister of class: " +
                      persisterClassName + ", reason: " + e);
        }
      }
    }
    finally {
      array.recycle();
    }

    fontHelper = new ProPreferenceDecorator(context, attrs, defStyleAttr, defStyleRes);
    setDialogLayoutResource(R.layout.pref_font_dialog);
  }


  public WidgetSettings getWidget() {
    return source != null ? source.getWidgetContext() : null;
  }


  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    fontHelper.bindProBadge(this, holder);

    summaryView =
      (TextView) holder.itemView.findViewById(android.R.id.summary);
    // This read goes through source, so the preference must be attached before it is bound.
    showFont(FontLoader.FontDescriptor.parse(getPersistedString(fontValue)));
  }


  private void showFont(final FontLoader.FontDescriptor font) {
    if (summaryView == null) {
      return;
    }

    if (font != null) {
      // Style 0 takes the asynchronous path, and the summary keeps its current text until the
      // callback runs.
      if (font.style == 0) {
        // the font is requested asynchronously; the view's tag marks the pending request
        FontsContractCompat.FontRequestCallback fontRequestCallback = new FontsContractCompat.FontRequestCallback() {
          @Override
          public void onTypefaceRequestFailed(int reason) {
            // A later showFont call replaces or clears the tag, so a late result for an earlier
            // font is dropped. For example, if font A is picked and then font B, A's callback
            // finds B's callback in the tag and does nothing.
            if (summaryView.getTag() == this) {
              summaryView.setTag(null);
              // On failure the file name is still shown, with the error attached to the view and
              // the typeface reset.
              summaryView
                .setError(FontLoader.getErrorMessage(getContext(), reason, false));
              summaryView.setText(font.getFileName());
              summaryView.setTypeface(null);
            }
          }


          @Override
          public void onTypefaceRetrieved(Typeface typeface) {
            if (summaryView.getTag() == this) {
              summaryView.setTag(null);
              summaryView.setError(null);
              summaryView.setText(font.getFileName());
              summaryView.setTypeface(typeface);
            }
          }
        };
        // The tag is set before the request, so even a callback that runs at once matches it.
        summaryView.setTag(fontRequestCallback);
        FontLoader.requestFont(getContext(), new FontRequest(font.name).build(), fontRequestCallback);
      }
      else if (font.style == 2) {
        summaryView.setTag(null);
        summaryView.setError(null);
        summaryView.setText(font.getFileName());
        summaryView.setTypeface((Typeface) FontLoader.getFallbackFontMap().get(font.name));
      }
      else {
        summaryView.setTag(null);
        summaryView.setError(null);
        summaryView.setText(font.getFileName());
        // Other styles build a system typeface from the family name, passing font.italic as the
        // style argument.
        summaryView.setTypeface(Typeface.create(font.name, font.italic));
      }
    }
    else {
      // With no descriptor, resetting the tag also drops any pending request, and the summary text
      // or the default string is shown instead.
      summaryView.setTag(null);
      summaryView.setError(null);
      summaryView.setTypeface(null);
      CharSequence summary = getSummary();
      if (summary.length() > 0) {
        summaryView.setText(summary);
      } else {
        summaryView.setText(R.string.def);
      }
    }
  }


  @Override
  public void attachSource(PreferenceValueSource source) {
    this.source = source;
    getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    // Shows the font read through the new source, if a summary view is already bound.
    updateSummary();
  }



  @Override
  public void onSharedPreferenceChanged(
    SharedPreferences sharedPreferences,
    String key)
  {
    if (key.equals(getKey())) {
      updateSummary();
    }
  }


  @Override
  protected Object onGetDefaultValue(TypedArray array, int index) {
    // The default is kept so getPersistedString and getFont can fall back to it.
    fontValue = array.getString(index);
    return fontValue;
  }


  /**
   * With a persister the write is left to it; notifyChanged then rebinds the preference, which
   * redraws the summary.
   */
  public void setFont(String font) {
    if (persister != null) {
      persister.persistFont(this, font);
    } else {
      persistString(font);
    }
    notifyChanged();
  }


  @Override
  protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
  }


  @Override
  protected String getPersistedString(String defaultReturnValue) {
    if (!shouldPersist()) {
      return defaultReturnValue;
    }
    // Falls back first to the source's value for the key, which is cast to String, and then to the
    // XML default.
    return getSharedPreferences().getString(
      getKey(),
      (String) source.getValue(getKey(), fontValue));
  }


  public void clearFont() {
    if (persister != null) {
      persister.clearPersisted(this);
    } else {
      // Removing the key lets getFont fall back to the source's value or to the XML default.
      getPreferenceManager().getSharedPreferences().edit().remove(getKey()).apply();
    }
    notifyChanged();
  }


  public String getFont() {
    return getPersistedString(fontValue);
  }


  private void updateSummary() {
    String font = getFont();
    showFont(FontLoader.FontDescriptor.parse(font));
  }


  /**
   * Lets an outside object store and clear the font in place of the preference key. It is set by
   * class name in XML or through the programmatic constructor.
   */
  public interface FontPersister {

    public void persistFont(FontPreference pref, String font);

    public void clearPersisted(FontPreference pref);
  }
}
