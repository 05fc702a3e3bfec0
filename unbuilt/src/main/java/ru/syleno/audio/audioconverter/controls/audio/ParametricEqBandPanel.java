/*
 * Builds one parametric-equaliser band editor from an inflated layout: a frequency slider, a gain
 * control in tenths of a decibel and a Q control on a three-segment slider scale, each paired with
 * a value label. Each setter pushes a value into its control and rewrites the matching label, and
 * the getters read the controls back. The listener setters only store a callback in a protected
 * field. Captions come from a lazily built default map unless setLocalization has supplied
 * ControlParams, whose units then shape any text formatted after that call.
 */
package ru.syleno.audio.audioconverter.controls.audio;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioconverter.controls.std.ArrowConstants;
import ru.syleno.audio.audioconverter.controls.std.ArrowView;
import ru.syleno.audio.audioconverter.controls.std.GainLabel;
import ru.syleno.audio.audioconverter.controls.std.SeekBarHorizontal;
import ru.syleno.audio.audioconverter.localization.ControlParams;
import ru.syleno.audio.audioconverter.localization.Localizable;
import ru.syleno.free.audio.converter.R;

public class ParametricEqBandPanel extends LinearLayout implements Localizable {

	private RelativeLayout root;
	private TextView titleText;
	protected TextView freqLabel;
	private TextView gainText;
	private TextView qText;
	protected GainControl gainControl;
	protected GainControl qControl;
	protected GainLabel gainLabel;
	protected GainLabel qLabel;
	protected SeekBarHorizontal freqSeekBar;
	/**
	 * Null until setLocalization runs; setFrequency checks it to choose between the localized and
	 * the default frequency caption.
	 */
	ControlParams localization;
	/**
	 * Raw map from ControlParams.GENERAL to a key-to-caption map, built once by getLabels and
	 * reused on every later call.
	 */
	private Map labels;
	/**
	 * These three are only stored by their setters; nothing in this class calls them.
	 */
	protected ValueChangeListener frequencyListener;
	protected ValueChangeListener gainListener;
	protected ValueChangeListener qListener;
	/**
	 * Holds the last value passed to setFrequency exactly as given, not a value read back from the
	 * slider; it stays 20 until the first call.
	 */
	public float currentFrequency = 20;
	
	/**
	 * Unit suffixes appended by setGain and formatFrequency.
	 */
	String gainUnit = "dB";
	private String freqUnitHz = "Hz";
	private String freqUnitKHz = "kHz";
	
	public ParametricEqBandPanel(Context context) {
		super(context);
		initViews();
	}

	public ParametricEqBandPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ParametricEqBandPanel(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public ParametricEqBandPanel(Context context, AttributeSet attrs,
			int defStyle, int styleRes) {
		super(context, attrs, defStyle, styleRes);
		initViews();
	}
	

	private void initViews() {
		// getContext() must be an Activity, because the cast throws ClassCastException otherwise.
		root = (RelativeLayout)((Activity)getContext()).getLayoutInflater().inflate(R.layout.filter_parametric_eq_bandpanel, null);
		this.addView(root);
		// Inflating with a null parent drops the layout root's own params, so width and height are
		// set here after addView.
		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		titleText = (TextView)root.findViewById(R.id.filter_parametriceq_band1_tv_ttl);
		freqLabel = (TextView)root.findViewById(R.id.filter_parametriceq_band1_tv_freq);
		gainText = (TextView)root.findViewById(R.id.filter_parametriceq_band1_tv_gain);
		qText = (TextView)root.findViewById(R.id.filter_parametriceq_band1_tv_q);
		gainControl = (GainControl)root.findViewById(R.id.filter_parametriceq_band1_gc_gain);
		qControl = (GainControl)root.findViewById(R.id.filter_parametriceq_band1_gc_q);
		gainLabel = (GainLabel)root.findViewById(R.id.filter_parametriceq_band1_tv_gain_v);
		qLabel = (GainLabel)root.findViewById(R.id.filter_parametriceq_band1_tv_q_v);
		freqSeekBar = (SeekBarHorizontal)root.findViewById(R.id.filter_parametriceq_band1_sb_freq);
		((ArrowView)root.findViewById(R.id.filter_parametriceq_band1_arv_q)).setDirection(ArrowConstants.Q_ARROW);
		
		titleText.setText("Band 1");
		
		// The 0..1000 range is the same index range that setFrequency searches; position 100 is
		// only a starting point.
		freqSeekBar.setMin(0);
		freqSeekBar.setMax(1000);
		freqSeekBar.setChangeListener(new BandFrequencyChangeListener(this));
		freqSeekBar.setValue(100);
		
		// Gain is held in tenths of a decibel, so -360..360 covers -36.0..+36.0 dB.
		gainControl.setMinValue(-360);
		gainControl.setMaxValue(360);
		gainControl.setListener(new BandGainChangeListener(this));

		gainLabel.setText("0.0 " + gainUnit);
		gainControl.setValue(0);
		
		// Through sliderToFrequency, positions 1..3000 map to about 0.011..100.
		qControl.setMinValue(1);
		qControl.setMaxValue(3000);
		qControl.setListener(new BandQChangeListener(this));

		// 1111 is the position setQ(2.0f) produces: sliderToFrequency(1111) = 1 + 9*111/1000 =
		// 1.999, which formats as 2.00.
		qControl.setValue(1111);
		qLabel.setText("2.00");
		
		gainLabel.setOnClickListener(new BandGainLabelClickListener(this)); 
		qLabel.setOnClickListener(new BandQLabelClickListener(this));
	}
	
	/**
	 * Precision depends on magnitude: 12345 gives 12.3 kHz, 1500 gives 1.50 kHz, 440 gives 440.0
	 * Hz and 50 gives 50.00 Hz. String.format uses the default locale, so the decimal separator
	 * may be a comma.
	 */
	protected final String formatFrequency(final double frequency) {
		if (frequency >= 10000) {
			return String.format("%.1f",  frequency / 1000) + " " + freqUnitKHz;
		}
		if (frequency >= 1000) {
			return String.format("%.2f",  frequency / 1000) + " " + freqUnitKHz;
		}
		if (frequency >= 100) {
			return String.format("%.1f",  frequency) + " " + freqUnitHz;
		}
		return String.format("%.2f",  frequency) + " " + freqUnitHz;
	}
	
	// piecewise slider mapping: 0..999 -> 0.01..1, 1000..1999 -> 1..10, 2000.. -> 10..100
	private static float sliderToFrequency(int value) {
		// For example, position 2500 gives 10 + 90*500/1000 = 55.
		if (value >= 2000) {
			return 10 + 90 * (value - 2000f) / 1000;
		} else if (value >= 1000) {
			return 1 + 9 * (value - 1000f) / 1000;
		}
		return 0.01f + (value / 1000f);
	}
	
	/**
	 * Redraws only the slider, the two controls and the two value labels; the caption TextViews
	 * are not touched.
	 */
	public final void invalidateAll() {
		freqSeekBar.invalidate();
		qControl.invalidate();
		gainControl.invalidate();
		gainLabel.invalidate();
		qLabel.invalidate();
	}

	public final void setFrequency(float frequency) {
		currentFrequency = frequency;
		// getLabels() builds labels on first use. A localized label, when present, replaces this
		// default.
		String fl = (String)((Map)getLabels().get(ControlParams.GENERAL)).get("freq");
		if (localization != null) {
			fl = localization.getLabel(this, "freq");
		}
		freqLabel.setText(fl + " "  + this.formatFrequency(frequency));
		// slider positions map logarithmically from 20 Hz up to 22050 Hz
		final double e = 1.0/(freqSeekBar.getMax() - freqSeekBar.getMin());
		int sliderPos = freqSeekBar.getMin();
		// The linear scan keeps the first step at or above the frequency; if no step reaches it,
		// sliderPos stays at the minimum.
		for (int i = freqSeekBar.getMin(); i <= freqSeekBar.getMax(); i++) {
			double fCur = 20 * Math.pow(Math.pow(22050.0 / 20, e), i);
			if (fCur >= frequency) {
				sliderPos = i;
				break;
			}
		}
		
		freqSeekBar.setValue(sliderPos);
	}
	
	public final void setTitle(String title) {
		titleText.setText(title);
	}

	public final void setFrequencyListener(ValueChangeListener listener) {
		frequencyListener = listener;
	}
	
	@Override
	public final String getTypeName() {
		return ParametricEqBandPanel.class.getSimpleName();
	}

	@Override
	public final Map getLabels() {
		if (labels == null) {
			labels = new HashMap();
			Map m1 = new HashMap();

			m1.put("freq", "Freq.:");
			m1.put("gain", "Gain");
			m1.put("q", "Q");
			
			labels.put(ControlParams.GENERAL, m1);
		}
		return labels;
	}

	public final void setLocalization(ControlParams params) {
		localization = params;

		// params is dereferenced without a check, so it must not be null. The new units reach the
		// frequency and gain value labels only when setFrequency or setGain next formats them.
		gainUnit = params.getUnit(ControlParams.UNIT_DB);

		freqUnitHz =params.getUnit(ControlParams.UNIT_HZ);
		freqUnitKHz =params.getUnit(ControlParams.UNIT_KHZ);
				
		// Only the Q and gain captions are refreshed here; the frequency caption takes the
		// localized text on the next setFrequency call.
		qText.setText(params.getLabel(this, "q"));
		gainText.setText(params.getLabel(this, "gain"));
		
	}

	public final float getFrequency() {
		return sliderToFrequency(qControl.getValue());
	}

	public final void setGain(float value) {
		// The (int) cast truncates toward zero: setGain(3.5f) stores 35 and shows +3.5, while
		// setGain(-2.45f) stores -24 and shows -2.4.
		final int gainValue = (int)(10 * value);
		gainControl.setValue(gainValue);
		gainControl.invalidate();
		String gainS;
		// Only positive values get a plus sign, so zero shows as 0.0.
		if (gainValue > 0) {
			gainS = "+" + String.format("%.1f", gainValue / 10.0f);
		}
		else {
			gainS = String.format("%.1f", gainValue / 10.0f);
		}
		gainLabel.setText(gainS + " " + gainUnit);
	}
	
	
	public final void setGainListener(ValueChangeListener listener) {
		gainListener = listener;
	}

	public final float getGain() {
		// Undoes setGain's scaling: a stored 35 returns 3.5.
		return gainControl.getValue() / 10.0f;
	}
	
	// inverse of the piecewise slider mapping
	public final void setQ(float value) {
		// Each branch solves the matching sliderToFrequency segment for the position. For 1 <= q <
		// 10, position = 1000 + (q - 1)/0.009 = (q + 8)/0.009, so q = 2 gives 1111. For q >= 10,
		// (q + 170)/0.09 gives 2000 at q = 10.
		final int sliderValue;
		if (value >= 10) {
			sliderValue = (int)((value + 170) / 0.09f);
		} else if (value >= 1) {
			sliderValue = (int)((value + 8f) / 0.009f);
		} else {
			sliderValue = (int)(value * 1000 - 10);
		}
		// The label shows the value mapped back from the truncated position rather than the
		// argument, so it matches what the control holds.
		qLabel.setText(String.format("%.2f",  sliderToFrequency(sliderValue)));
		qControl.setValue(sliderValue);
		qControl.invalidate();
	}
	
	public final void setQListener(ValueChangeListener listener) {
		qListener = listener;
	}
}
