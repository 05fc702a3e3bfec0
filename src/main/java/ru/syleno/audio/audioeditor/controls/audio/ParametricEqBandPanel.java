/*
 * Builds one parametric-EQ band editor from the parametric_eq_band_panel layout. It has three
 * sliders: a gain slider, a 1..3000 slider whose position maps to a 0.01–100 value shown in the
 * qValue label, and a 0..1000 slider that setFrequency positions on a logarithmic Hz scale. Gain
 * positions are tenths of a dB, the 1..3000 slider goes through the piecewise-linear
 * progressToFrequency, and setQ inverts that mapping. Text comes from built-in English defaults
 * unless setLocalizer supplies a LocalizationManager, which should happen before setGain or
 * setFrequency so their labels use the localized units.
 */
package ru.syleno.audio.audioeditor.controls.audio;

import app.audio.LocalizedModule;
import app.audio.LocalizationManager;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ui.controls.IntValueListener;

import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.std.ArrowView;
import ru.syleno.audio.audioeditor.controls.std.GainLabel;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;

public class ParametricEqBandPanel extends LinearLayout implements LocalizedModule {
	
	/**
	 * Last value handed to setFrequency; getFrequency does not read it but derives its result from
	 * a slider position.
	 */
	public float frequency = 20f;
	
	private RelativeLayout rootView;
	protected TextView titleView;
	
	protected TextView frequencyLabel;
	
	protected TextView gainTitle;
	protected TextView qTitle;
	
	protected GainControl gainControl;
	protected GainControl frequencyControl;
	
	protected GainLabel gainValue;
	protected GainLabel qValue;
	protected SeekBarHorizontal qSeekBar;
	
	protected IntValueListener changeListener;
	
	protected IntValueListener gainCallback;
	protected IntValueListener qCallback;
	
	/**
	 * Unit suffixes used when labels are built; setLocalizer replaces them, and labels already
	 * shown keep the old suffix until they are rewritten.
	 */
	private String gainUnit = "dB";
	private String frequencyUnit = "Hz";
	private String kiloHertzUnit = "kHz";
	
	public ParametricEqBandPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context is cast to Activity to reach its LayoutInflater, so a non-Activity context
		// throws ClassCastException here; the inflated layout becomes the panel's only child.
		rootView = (RelativeLayout)((Activity)getContext()).getLayoutInflater().inflate(R.layout.parametric_eq_band_panel, null);
		addView(rootView);
		rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		titleView = (TextView)rootView.findViewById(R.id.band_title);
		
		frequencyLabel = (TextView)rootView.findViewById(R.id.frequency_label);
		
		gainTitle = (TextView)rootView.findViewById(R.id.gain_title);
		qTitle = (TextView)rootView.findViewById(R.id.q_title);
		
		gainControl = (GainControl)rootView.findViewById(R.id.gain_seek_bar);
		frequencyControl = (GainControl)rootView.findViewById(R.id.frequency_seek_bar);
		
		gainValue = (GainLabel)rootView.findViewById(R.id.gain_value);
		qValue = (GainLabel)rootView.findViewById(R.id.q_value);
		qSeekBar = (SeekBarHorizontal)rootView.findViewById(R.id.q_seek_bar);
		
		ArrowView arrowView = (ArrowView)rootView.findViewById(R.id.gain_arrow_view);
		arrowView.pointUp();
		
		titleView.setText("Band 1");
		
		qSeekBar.setMin(0);
		qSeekBar.setMax(1000);
		// Each slider gets its own SliderValueListener index: 0 here, 1 for gain and 2 for the
		// 1..3000 slider, while the preamp panel uses 3.
		qSeekBar.setSeekListener(new SliderValueListener(this, 0));
		
		qSeekBar.setValue(100);
		
		// Gain positions are tenths of a decibel, so -360..360 covers -36.0 to +36.0 dB.
		gainControl.setMinValue(-360);
		gainControl.setMaxValue(360);
		gainControl.setListener(new SliderValueListener(this, 1));
		String strl = "0.0" + " " + gainUnit;
		gainValue.setText(strl);
		gainControl.setValue(0);
		
		// Positions 1..3000 go through progressToFrequency, which gives 0.011 up to 100. The start
		// position 1111 gives 1 + 111*9/1000 = 1.999, which the label shows as 2.00.
		frequencyControl.setMinValue(1);
		float maxP = 3000f;
		frequencyControl.setMaxValue((int) (maxP));
		frequencyControl.setListener(new SliderValueListener(this, 2));
		
		int freqPos = 1111;
		
		frequencyControl.setValue(freqPos);
		
		
		qValue.setText("2.00");
		
		// Tapping a value label goes to a ResetClickListener, with index 0 for the gain label and
		// 1 for the qValue label.
		gainValue.setOnClickListener(new ResetClickListener(this, 0));
		
		qValue.setOnClickListener(new ResetClickListener(this, 1));
		
	}
	
	/**
	 * Precision depends on magnitude: 12345 gives "12.3 kHz", 1500 gives "1.50 kHz", 250 gives
	 * "250.0 Hz" and 50 gives "50.00 Hz". String.format uses the default locale, so the decimal
	 * separator can differ.
	 */
	protected final String formatFrequency(double freq) {
		String fstr;
		if(freq>=1e4) {
			 freq /= 1000.0;
			 fstr = String.format("%.1f",freq) + " " + kiloHertzUnit;
		}else if(freq>=1e3) {
			freq /= 1000.0;
			 fstr = String.format("%.2f",freq) + " " + kiloHertzUnit;
		}else if(freq>=100) {
			fstr = String.format("%.1f",freq) + " " + frequencyUnit;
		}else {
			fstr = String.format("%.2f",freq) + " " + frequencyUnit;
		}
		return fstr;
	}
	
	// Accessors used by the listener classes.
	static LocalizationManager getLocalizer(ParametricEqBandPanel panel) {
		return panel.localizer;
	}
	
	static String getGainUnit(ParametricEqBandPanel panel) {
		return panel.gainUnit;
	}
	
	/**
	 * The panel argument is not used; the result depends only on the position.
	 */
	static float positionToFrequency(ParametricEqBandPanel panel, int p) {
    	return progressToFrequency(p);
    }
    
    
    // Piecewise-linear mapping: 0..1000 -> 0.01..1, 1000..2000 -> 1..10, 2000..3000 -> 10..100.
    private static float progressToFrequency(int p) {
    	float base = 0.01f;
    	float stepFactor = 0.01f;
    	if(p < 1000)
    		stepFactor = 1.0f;
    	else if(p<2000){
    		base = 1.0f;
    		stepFactor = 9.f;
    		p -= 1000;
    	}else {
    		base = 10.0f;
    		stepFactor = 90.0f;
    		p -= 2000;
    	}
    	
    	// Segments join without gaps: p = 500 gives 0.01 + 0.5 = 0.51, p = 1500 becomes 500 and
    	// gives 1 + 500*9/1000 = 5.5, and p = 2000 gives exactly 10.
    	float res_freq = base +  (p * stepFactor) / 1000.0f;
    	return res_freq;
    }
    
    
    /**
     * Converts the slider's tenth-of-a-dB position back to decibels, so 25 becomes 2.5.
     */
    public final float getGain() {
    	int gainPosition = gainControl.getValue();
    	float res = gainPosition/10f;
		return res;
	}
	
	/**
	 * Result comes from the 1..3000 slider through progressToFrequency, so the start position 1111
	 * returns 1.999.
	 */
	public final float getFrequency() {
    	int freqPosition = frequencyControl.getValue();
    	float res = progressToFrequency(freqPosition);
		return res;
	}
	
	
	public final void setFrequency(float freq) {
		frequency = freq;
		
		
		// getDefaultLocalizedStrings fills defaultStrings on first use, so going through it
		// builds the map if nothing has requested it yet.
		Map<String, String> localizedStringsPart =  (Map<String, String>) getDefaultLocalizedStrings().get(LocalizationManager.messageKey);
		
		// The default label is read first so the text is defined even without a localizer; a
		// localizer then overrides it.
		String freqMessage = localizedStringsPart.get("freq");
		
		if(localizer != null) {
			freqMessage = localizer.getMessageLabel(this, "freq");
		}
		
		frequencyLabel.setText(freqMessage + " " + formatFrequency(freq));
		
		
		// With the 0..1000 range set in the constructor, totalSteps is 1000, so each step
		// multiplies the frequency by 1102.5^(1/1000), about 1.007.
		double totalSteps = qSeekBar.getMax() - qSeekBar.getMin();
		double freqBase = (44100.0/40.0);
		double freqMultiplier = Math.pow(freqBase, 1.0/totalSteps);
		
		int seekBarPosition = qSeekBar.getMin();
		
		// Slider steps follow a logarithmic scale from 20 Hz up to 22050 Hz.
		for(int seekBarStep = qSeekBar.getMin(); seekBarStep <= qSeekBar.getMax(); seekBarStep++) {
			double bandFrequency = 20.0 * Math.pow(freqMultiplier, seekBarStep); 
			
			if(bandFrequency >= freq) {
				seekBarPosition = seekBarStep;
				break;
			}
		}
		
		qSeekBar.setValue(seekBarPosition);
	}
	
	private LocalizationManager localizer;
	private HashMap defaultStrings;
	
	
	
	@Override
	public final Map getDefaultLocalizedStrings() {
		// Built once and then reused; the outer map holds one inner map under messageKey with the
		// freq, gain and q defaults.
		if(defaultStrings == null) {
			defaultStrings = new HashMap();
			
			Map<String, String> localizedStringsPart = new HashMap<String, String>();
			localizedStringsPart.put("freq", "Freq.:");
			localizedStringsPart.put("gain", "Gain");
			localizedStringsPart.put("q", "Q");
			defaultStrings.put(LocalizationManager.messageKey, localizedStringsPart);
		}
		
		return defaultStrings;
	}
	@Override
	public final String getLocalizationModuleName() {
		return "ParametricEqBandPanel";
	}
	public final void setGain(float gain) {
		// The cast truncates toward zero, so 2.57 becomes position 25 and the label "+2.5 dB". A
		// plus sign is added only for positive positions. Values outside -36..36 reach the control
		// unchanged.
		int gainPosition =  (int)(gain*10f);
		gainControl.setValue(gainPosition);
		gainControl.invalidate();
		String pref = "";
		if(gainPosition > 0)
			pref = "+";
		String gainStr = pref + String.format("%.1f",new Object[] {Float.valueOf((float)gainPosition/10f)}) + " " + gainUnit;
		gainValue.setText(gainStr);
		
	}
	/**
	 * localizer must not be null. Only the units and the gain and Q titles change here; the band
	 * title and value labels keep their text until the next setGain, setFrequency or setTitle.
	 */
	public final void setLocalizer(LocalizationManager localizer) {
		this.localizer = localizer;
		gainUnit = localizer.getCommonString(LocalizationManager.decibelUnitKey);
		frequencyUnit = localizer.getCommonString(LocalizationManager.hertzUnitKey);
		kiloHertzUnit = localizer.getCommonString(LocalizationManager.kilohertzUnitKey);
		
		qTitle.setText(localizer.getMessageLabel(this, "q"));
		gainTitle.setText((localizer.getMessageLabel(this, "gain")));
	}
	
	public final void setChangeListener(IntValueListener changeListener) {
		this.changeListener = changeListener;
	}
	
	public final void setGainCallback(IntValueListener callback) {
    	this.gainCallback = callback;
    }
	public final void setQCallback(IntValueListener callback) {
    	this.qCallback = callback;
    }
	
	/**
	 * Inverts progressToFrequency segment by segment. q = 2 gives (2 + 8)/0.009 ≈ 1111, which maps
	 * back to 1.999 and shows as "2.00". For q ≥ 10, (q + 170)/0.09 puts 10 at position 2000. The
	 * label shows the value recomputed from the truncated position, not q itself.
	 */
	public final void setQ(float q) {
		int resPosition =  0;
		
		if(q >= 10) {
			resPosition = (int)((q + 170.0f)/0.09f);
		}else if(q>=1) {
			resPosition = (int)((q + 8.0f)/0.009f);
		}
		else {
			resPosition = (int)((q*1000.0f) - 10.0f);
		}
		
		float resFreq = progressToFrequency(resPosition);
		qValue.setText(String.format("%.2f", new Object[] {Float.valueOf(resFreq)}));
		frequencyControl.setValue(resPosition);
		frequencyControl.invalidate();
		
	}
	
	public final void setTitle(String title) {
		titleView.setText(title);
		
	}
	
	
	/**
	 * Only requests redraws of the sliders and value labels; no values or texts are recomputed.
	 */
	public final void refresh() {
		qSeekBar.invalidate();
		
		frequencyControl.invalidate();
		gainControl.invalidate();
		
		gainValue.invalidate();
		qValue.invalidate();
	}
}
