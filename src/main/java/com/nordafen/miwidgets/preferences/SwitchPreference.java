package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.l;
import android.util.AttributeSet;

public class SwitchPreference extends CheckBoxPreference implements
		SharedPreferences.OnSharedPreferenceChangeListener, PreferenceSourceListener {

	ProPreferenceDecorator styler;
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

	/**
	 * The XML default is remembered in checked and becomes the fallback when nothing is stored.
	 */
	@Override
	protected Object a(TypedArray a, int index) {
		checked = (Boolean) super.a(a, index);
		return checked;
	}

	@Override
	public void a(l holder) {
		super.a(holder);
		styler.bindProBadge(this, holder);
	}

	@Override
	public void attachSource(PreferenceValueSource source) {
		this.host = source;
		J().registerOnSharedPreferenceChangeListener(this);
		// State is applied here, after the host is set, because d reads host.getValue.
		e(d(checked));
	}

	/**
	 * Nothing is restored here. The state is applied in attachSource and again on each change of
	 * this key.
	 */
	@Override
	protected void a(boolean restoreValue, Object value) {
	}

	/**
	 * The argument is only returned when G() is false. Otherwise the fallback is the host value
	 * for this key, with checked as the host's default.
	 */
	@Override
	protected boolean d(boolean defaultReturnValue) {
		if (!G())
			return defaultReturnValue;

		return J().getBoolean(C(),
				(Boolean) host.getValue(C(), checked));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals(C())) {
			e(d(checked));
		}
	}

}
