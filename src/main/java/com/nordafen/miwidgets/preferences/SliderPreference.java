/*
 * Edits a float setting with a SeekBar. The thumb position becomes a 0 to 1 fraction, which is
 * mapped into minValue..maxValue either linearly or by a pluggable SliderValueMapper, clamped, and
 * written to shared preferences. Reads run the other way: the stored float, or the host's value
 * when none is stored, becomes a fraction and then a thumb position. Once attachSource has set the
 * host and registered the listener, any change to this key re-syncs the bar and the summary. The
 * summary can be taken from an array of labels chosen by the current fraction.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordafen.miclock.R;
import com.nordafen.util.log.Logger;

public class SliderPreference extends Preference implements
		SharedPreferences.OnSharedPreferenceChangeListener, PreferenceSourceListener {
	private static final Logger LOG = new Logger("SliderPreference");

	private float minValue;
	private float maxValue;
	private float value;
	/**
	 * Null means a linear mapping between minValue and maxValue.
	 */
	private SliderValueMapper valueMapper;

	private ProPreferenceDecorator styler;
	private SeekBar seekBar;
	private TextView summaryView;
	/**
	 * Optional labels; when present, their count also fixes the number of slider steps.
	 */
	private CharSequence[] summaries;
	private PreferenceValueSource host;

	public interface SliderValueMapper {
		float toNormalized(float minValue, float maxValue, float value);

		float fromNormalized(float minValue, float maxValue, float normalized);
	}

	/**
	 * Builds the preference in code without reading XML attributes. A summariesResId of 0 means no
	 * label array.
	 */
	public SliderPreference(Context context, boolean isPro, float minValue, float maxValue, SliderValueMapper valueMapper, int summariesResId) {
		super(new ContextThemeWrapper(context, R.style.PreferenceThemeOverlay_v14_Material), null);

		this.minValue = minValue;
		this.maxValue = maxValue;
		this.valueMapper = valueMapper;
		if (summariesResId != 0)
			this.summaries = context.getResources().getTextArray(summariesResId);
		else
			this.summaries = null;
		styler = new ProPreferenceDecorator(context, isPro);
	}

	public SliderPreference(Context context) {
		super(new ContextThemeWrapper(context, R.style.PreferenceThemeOverlay_v14_Material));
		readAttributes(context, null, 0, 0);
	}

	public SliderPreference(Context context, AttributeSet attrs) {
		super(new ContextThemeWrapper(context, R.style.PreferenceThemeOverlay_v14_Material), attrs);
		readAttributes(context, attrs, 0, 0);
	}

	public SliderPreference(Context context, AttributeSet attrs, int defStyle) {
		super(new ContextThemeWrapper(context, R.style.PreferenceThemeOverlay_v14_Material), attrs, defStyle);
		readAttributes(context, attrs, defStyle, 0);
	}

	public SliderPreference(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(new ContextThemeWrapper(context, R.style.PreferenceThemeOverlay_v14_Material), attrs, defStyleAttr,
				defStyleRes);
		readAttributes(context, attrs, defStyleAttr, defStyleRes);
	}

	private void readAttributes(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SliderPreference, defStyle, defStyleRes);

		try {
			summaries = a.getTextArray(R.styleable.SliderPreference_summaries);
			// Without XML values the range is 0 to 1.
			minValue = a.getFloat(R.styleable.SliderPreference_minValue, 0f);
			maxValue = a.getFloat(R.styleable.SliderPreference_maxValue, 1f);
			String mapperCls = a.getString(R.styleable.SliderPreference_mapperClass);
			if (mapperCls != null) {
				try {
					// The mapper class is loaded by name and needs a public no-argument
					// constructor. Any failure is logged and leaves the mapping linear.
					valueMapper = (SliderValueMapper) Class.forName(mapperCls).newInstance();
					LOG.debug("Got a mapper: " + valueMapper + ", of class: " + mapperCls);
				} catch (Exception e) {
					LOG.error("Cannot instantiate mapper of class: " + mapperCls + ", reason: " + e);
				}
			}
		} finally {
			a.recycle();
		}

		styler = new ProPreferenceDecorator(context, attrs, defStyle,
				defStyleRes);
	}

	private void syncSeekBar() {
		if (seekBar != null) {
			LOG.debug("updateSeekBar(" + getKey() + "): " + getNormalizedValue());
			// The fraction is scaled to the bar's max and truncated, so 0.24 on a 20-step bar
			// gives progress 4.
			seekBar.setProgress((int) (getNormalizedValue() * seekBar.getMax()));
		}
		updateSummary();
	}

	private void updateSummary() {
		if (summaryView != null) {
			CharSequence summary = getSummary();
			if (!TextUtils.isEmpty(summary)) {
				summaryView.setText(summary);
				summaryView.setVisibility(View.VISIBLE);
			} else {
				summaryView.setVisibility(View.GONE);
			}
		}
	}

	public float getValue() {
		// this.value, the XML or setDefaultValue default, is only the last fallback; see
		// getPersistedFloat.
		float value = getPersistedFloat(this.value);
		LOG.debug("getValue(" + getKey() + "): default: " + this.value + ", result: " + value);
		return value;
	}

	/**
	 * The XML default (0 when absent) is kept in value and serves as the fallback for getValue.
	 */
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		value = a.getFloat(index, 0f);
		return value;
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		summaryView = (TextView) holder.findViewById(android.R.id.summary);
		seekBar = (SeekBar) holder.findViewById(R.id.sliderPreferenceSeekbar);

		PreferenceLayoutHelper.placeBelowSummary(holder, seekBar, 1);

		// With labels the bar has one step per label, so 4 labels give max 3. Otherwise it has 21
		// positions, 0 to 20.
		if (summaries != null) {
			seekBar.setMax(summaries.length - 1);
		} else {
			seekBar.setMax(20);
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user moves are written back. setProgress in syncSeekBar reports fromUser
				// false, so syncing never persists a value again.
				if (fromUser) {
					setNormalizedValue((float) progress / (float) seekBar.getMax());
				}

			}
		});
		syncSeekBar();

		styler.bindProBadge(this, holder);
	}

	/**
	 * getPersistedFloat reads host.getValue, so the host must be attached before values are read while shouldPersist() is
	 * true.
	 */
	@Override
	public void attachSource(PreferenceValueSource host) {
		this.host = host;
		getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		syncSeekBar();
	}

	@Override
	public void setSummary(CharSequence summary) {
		super.setSummary(summary);
	}

	/**
	 * Nothing is restored here. Values are read on demand through getPersistedFloat.
	 */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
	}

	@Override
	protected boolean persistFloat(float value) {
		// Values outside the range are clamped before storing, so 1.2 with a 0 to 1 range is saved
		// as 1.
		return super.persistFloat(Math.max(minValue, Math.min(value, maxValue)));
	}

	@Override
	protected float getPersistedFloat(float defaultReturnValue) {
		if (!shouldPersist())
			return defaultReturnValue;

		// For a missing stored value the fallback is the host's value for this key, cast to Float;
		// the argument is only the host's default.
		float res = getSharedPreferences().getFloat(getKey(),
				(Float) host.getValue(getKey(), defaultReturnValue));
		LOG.debug("getPersistedFloat(" + getKey() + "): hard default: "
				+ defaultReturnValue + ", app default: "
				+ host.getValue(getKey(), defaultReturnValue) + ", result: " + res);
		return res;
	}

	@Override
	public void setDefaultValue(Object value) {
		super.setDefaultValue(value);
		// The value must be a Float. It becomes the fallback default used by getValue.
		this.value = (Float) value;
	}

	public void setValue(float value) {
		persistFloat(value);
	}

	public void setNormalizedValue(float normalizedValue) {
		if (valueMapper != null) {
			LOG.debug("setNormalizedValue(" + getKey() + "): " + normalizedValue
					+ " -> " + valueMapper.fromNormalized(minValue, maxValue, normalizedValue) + " - " + minValue + " -> "
					+ maxValue + " - " + seekBar.getMax());
			setValue(valueMapper.fromNormalized(minValue, maxValue,
					normalizedValue));
		} else {
			LOG.debug("setNormalizedValue(" + getKey() + "): "
					+ (minValue + ((maxValue - minValue) * normalizedValue))
					+ " - " + minValue + " -> " + maxValue + " - "
					+ seekBar.getMax());
			// Linear example: progress 5 of 20 gives 0.25, which with a 0 to 100 range stores 25.
			setValue(minValue + ((maxValue - minValue) * normalizedValue));
		}
	}

	/**
	 * The log lines read seekBar.getMax(), so this runs only once a view is bound; syncSeekBar
	 * checks for that.
	 */
	public float getNormalizedValue() {
		if (valueMapper != null) {
			float current = getValue();
			LOG.debug("getNormalizedValue(" + getKey() + "): " + current + " -> "
					+ valueMapper.toNormalized(minValue, maxValue, current) + " - " + minValue + " -> "
					+ maxValue + " - " + seekBar.getMax());
			return valueMapper.toNormalized(minValue, maxValue,
					getValue());
		} else {
			LOG.debug("getNormalizedValue(" + getKey() + "): " + ((getValue() - minValue) / (maxValue - minValue))
					+ " - " + minValue + " -> " + maxValue + " - "
					+ seekBar.getMax());
			return ((getValue() - minValue) / (maxValue - minValue));
		}
	}

	@Override
	public void setSummary(int order) {
		super.setSummary(order);
	}

	@Override
	public CharSequence getSummary() {
		CharSequence res = super.getSummary();
		// An explicit summary wins, and the label array is used only when none was set.
		if (res == null && summaries != null && summaries.length > 0) {
			float value = getValue();
			LOG.debug("getSummary(" + getKey() + "): value: " + value);
			// The fraction times the label count picks the entry. With 4 labels, a fraction of
			// 0.67 gives index 2, and 1.0 gives 4, which the next line clamps to 3.
			int idx = (int) ((valueMapper != null ? valueMapper.toNormalized(minValue, maxValue, value)
					: ((value - minValue) / (maxValue - minValue))) * summaries.length);
			idx = Math.max(0, Math.min(idx, summaries.length - 1));
			return summaries[idx];
		}
		return res;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only changes to this preference's own key re-sync the view.
		if (key.equals(getKey())) {
			syncSeekBar();
		}
	}
}
