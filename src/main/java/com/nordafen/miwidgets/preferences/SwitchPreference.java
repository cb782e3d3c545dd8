/*
 * A checkbox preference that reads its state from shared preferences, falls back to the host's
 * value for its key, and also shows a pro badge. The XML default, or the value given to
 * setDefaultState, is kept in checked and passed to the host as its default. State is first
 * applied in attachSource and applied again whenever this key changes in shared preferences. It is
 * not applied when the preference system would restore an initial value.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

public class SwitchPreference extends CheckBoxPreference implements
		SharedPreferences.OnSharedPreferenceChangeListener, PreferenceSourceListener {

	ProPreferenceDecorator styler;
	/**
	 * Default state, filled by onGetDefaultValue or setDefaultState.
	 */
	boolean checked;
	private PreferenceValueSource host;

	public SwitchPreference(Context context) {
		super(context);
		initStyler(context, null, 0, 0);
	}

	public SwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initStyler(context, attrs, 0, 0);
	}

	public SwitchPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initStyler(context, attrs, defStyle, 0);
	}

	public SwitchPreference(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initStyler(context, attrs, defStyleAttr, defStyleRes);
	}

	private void initStyler(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		styler = new ProPreferenceDecorator(context, attrs, defStyleAttr,
				defStyleRes);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		checked = (Boolean) super.onGetDefaultValue(a, index);
		return checked;
	}

	/**
	 * Changes only the default used by later reads, not the state currently shown.
	 */
	public void setDefaultState(boolean checked) {
		this.checked = checked;
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		styler.bindProBadge(this, holder);
	}

	@Override
	public void attachSource(PreferenceValueSource source) {
		this.host = source;
		getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// State is applied here, after the host is set, because getPersistedBoolean reads host.getValue.
		setChecked(getPersistedBoolean(checked));
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object value) {
	}

	/**
	 * The argument is only returned when shouldPersist() is false. Otherwise the fallback is the host value
	 * for this key, with checked as the host's default.
	 */
	@Override
	protected boolean getPersistedBoolean(boolean defaultReturnValue) {
		if (!shouldPersist())
			return defaultReturnValue;

		return getSharedPreferences().getBoolean(getKey(),
				(Boolean) host.getValue(getKey(), checked));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Applies the state again when this key changes, so edits made elsewhere show up on the
		// checkbox.
		if (key.equals(getKey())) {
			setChecked(getPersistedBoolean(checked));
		}
	}

}
