/*
 * A dialog preference for a text style made of an int flag word stored under styleKey and a format
 * string stored under formatKey. Saving and resetting go through a pluggable TextStylePersister
 * when one is set, and otherwise straight to shared preferences. The summary is a sample rendered
 * by a TextStyleSampleProvider for the host's widget. It is refreshed when the host is attached
 * and whenever either key changes. Reads fall back to the host's values when nothing is stored, so
 * the host must be attached first.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.miwidgets.widgets.WidgetStyle;
import com.nordafen.util.log.Logger;

import java.util.ArrayList;
import java.util.Date;

public class TextStylePreference extends DialogPreference implements
		SharedPreferences.OnSharedPreferenceChangeListener, PreferenceSourceListener {
	private static final Logger LOG = new Logger("TextStylePreference");

	public static class TextStyle {
		public final int flags;
		public final String format;

		public TextStyle(int flags, String format) {
			this.flags = flags;
			this.format = format;
		}


		/**
		 * Two styles are equal when flags and format match, and a null format equals only another
		 * null; hashCode uses the same two fields.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof TextStyle))
				return false;

			TextStyle textStyle = (TextStyle) o;

			if (flags != textStyle.flags)
				return false;
			return format != null ? format.equals(textStyle.format) : textStyle.format == null;
		}

		@Override
		public int hashCode() {
			int result = flags;
			result = 31 * result + (format != null ? format.hashCode() : 0);
			return result;
		}

		@Override
		public String toString() {
			return format + " / " + flags;
		}
	}

	public interface TextStyleSampleProvider {
		CharSequence renderSample(WidgetSettings context, WidgetStyle style, TextStyle configuration, Object sample);

		void buildOptions(WidgetSettings context, ArrayList<String> readables,
		                  ArrayList<TextStyle[]> options, boolean extended, boolean allowCustom);
	}

	public interface TextStylePersister {
		void clearStyle(TextStylePreference pref);
		void persistStyle(TextStylePreference pref, TextStyle s);
	}

	private String styleKey;
	private String formatKey;
	private TextStylePersister persister;
	private PreferenceValueSource host;
	private TextStyleSampleProvider sampleProvider;
	private ProPreferenceDecorator styler;

	public TextStylePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0, 0);
	}

	public TextStylePreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs, defStyleAttr, 0);
	}

	/**
	 * Built in code, so the keys, provider and persister are passed in rather than read from XML
	 * attributes.
	 */
	public TextStylePreference(Context context, boolean isPro, String styleKey, String formatKey,
							   TextStyleSampleProvider provider, TextStylePersister persister) {
		super(context, null);
		this.styleKey = styleKey;
		this.formatKey = formatKey;
		this.sampleProvider = provider;
		this.persister = persister;
		setDialogLayoutResource(R.layout.pref_text_style_dialog);
		styler = new ProPreferenceDecorator(context, isPro);
	}

	private void readAttributes(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TextStylePreference, defStyle, defStyleRes);

		try {
			String providerCls = a
					.getString(R.styleable.TextStylePreference_sampleProviderClass);
			// Provider and persister classes are loaded by name and need public no-argument
			// constructors. A failure is logged and leaves the field null; for the persister, that
			// means the shared preferences path is used.
			if (providerCls != null) {
				try {
					sampleProvider = (TextStyleSampleProvider) Class.forName(providerCls)
							.newInstance();
					LOG.debug("Got a provider: " + sampleProvider + ", of class: " + providerCls);
				} catch (Exception e) {
					LOG.error("Cannot instantiate provider of class: " + providerCls + ", reason: " + e);
				}
			}

			String persisterCls = a
					.getString(R.styleable.TextStylePreference_textStylePersisterClass);
			if (persisterCls != null) {
				try {
					persister = (TextStylePersister) Class.forName(persisterCls)
							.newInstance();
					LOG.debug("Got a persister: " + persister + ", of class: " + persisterCls);
				} catch (Exception e) {
					LOG.error("Cannot instantiate persister of class: " + persisterCls + ", reason: " + e);
				}
			}

			styleKey = a.getString(R.styleable.TextStylePreference_textStyleKey);
			formatKey = a.getString(R.styleable.TextStylePreference_textFormatKey);
		} finally {
			a.recycle();
		}

		setDialogLayoutResource(R.layout.pref_text_style_dialog);
		styler = new ProPreferenceDecorator(context, attrs, defStyle, defStyleRes);
	}

	public void resetToDefault() {
		// With no persister, both keys are removed from shared preferences, so later reads fall
		// back to the host's values. notifyChanged then rebinds the view.
		if (persister != null)
			persister.clearStyle(this);
		else
			getPreferenceManager().getSharedPreferences().edit().remove(styleKey)
				.remove(formatKey).apply();
		notifyChanged();
	}

	public void refreshSample() {
		WidgetSettings widget = getSampleWidget();
		// A non-null widget means the host is attached, which getStoredStyle needs. sampleProvider
		// must be set here, and the sample is rendered for the current time.
		if (widget != null) {
			setSummary(sampleProvider.renderSample(widget, widget.getStyle(), getStoredStyle(), new Date()));
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// No XML default; missing values come from the host instead.
		return null;
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		styler.bindProBadge(this, holder);
	}

	public void saveStyle(TextStyle style) {
		if (persister != null) {
			persister.persistStyle(this, style);
		} else {
			// The bits that are kept come from the host's value for styleKey, not from what shared
			// preferences hold.
			int vIn = ((Integer) host.getValue(styleKey, 0));
			// only the bits in 0xf3 come from the chosen style, the others are kept
			int vOut = (vIn & ~0xf3) | (style.flags & 0xf3);
			// Example: vIn 0x10001 and flags 0x22 give 0x10022, so the 0x10000 bit survives and
			// the 0x1 bit is cleared.
			SharedPreferences.Editor e = getSharedPreferences().edit();
			e.putInt(styleKey, vOut);
			e.putString(formatKey, style.format);
			e.apply();
		}
		notifyChanged();
	}

	@Override
	public void attachSource(PreferenceValueSource source) {
		this.host = source;
		getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		refreshSample();
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
	}

	/**
	 * Both flag checks read only the host's value, never the stored one, and need an attached
	 * host.
	 */
	public boolean hasExtendedOptions() {
		int v = (Integer)host.getValue(styleKey, 0);
		return (v & 0x10000) != 0;
	}

	public boolean allowsCustomOptions() {
		int v = (Integer)host.getValue(styleKey, 0);
		return (v & 0x20000) != 0;
	}

	public WidgetSettings getSampleWidget() {
		return (host != null) ? host.getWidgetContext() : null;
	}

	public TextStyleSampleProvider getSampleProvider() {
		return sampleProvider;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals(styleKey) || key.equals(formatKey)) {
			refreshSample();
		}
	}

	public TextStyle getStoredStyle() {
		// The stored flag word falls back to the host's and is then masked with 0xf3, so bits such
		// as 0x10000 and 0x20000 never reach the returned style. The format falls back to the
		// host's and may be null.
		return new TextStyle(
				getSharedPreferences().getInt(styleKey, (Integer) host.getValue(styleKey,
						0)) & 0xf3, getSharedPreferences()
				.getString(formatKey, (String) host.getValue(formatKey, null)));
	}
}
