/*
 * Builds the general section of a parametric equaliser: a preamp gain control in tenths of a
 * decibel with its value label, plus a drop-down listing the channels a setting applies to.
 * Captions and channel names come from a lazily built default map, or from ControlParams once
 * setLocalization has been called. updateLabels applies those captions and then rebuilds the
 * channel list through setChannelCount. Each rebuild puts the all-channels row first and reselects
 * index 0, so a choice made with setSelectedChannel must be made again after any setChannelCount
 * or setLocalization call.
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

import ru.syleno.audio.audioconverter.controls.std.GainLabel;
import ru.syleno.audio.audioconverter.controls.std.dropdownlist.ChannelListAdapter;
import ru.syleno.audio.audioconverter.controls.std.dropdownlist.ChannelSelectListener;
import ru.syleno.audio.audioconverter.controls.std.dropdownlist.DropDownList;
import ru.syleno.audio.audioconverter.localization.ControlParams;
import ru.syleno.audio.audioconverter.localization.Localizable;
import ru.syleno.free.audio.converter.R;

public class ParametricEqChannelPreampPanel extends LinearLayout implements Localizable {
	private RelativeLayout root;
	private TextView titleText;
	private TextView channelText;
	private TextView gainText;
	protected GainControl preampControl;
	private DropDownList channelList;
	protected GainLabel preampLabel;
	/**
	 * Suffix for the preamp value label; replaced from localization, but the label only picks it
	 * up when setPreamp next formats the text.
	 */
	protected String gainUnit = "dB";
	private ChannelListAdapter channelAdapter;
	private ControlParams localization;
	private Map labels;
	/**
	 * Only stored by setListener; nothing in this class calls it.
	 */
	protected ValueChangeListener listener;
	/**
	 * Remembered so that updateLabels can rebuild the list for the current layout after a change
	 * of language. The starting value 2 gives the rows All channels, Front Left and Front Right.
	 */
	private int channelCount = 2; 
	
	public ParametricEqChannelPreampPanel(Context context) {
		super(context);
		initViews();
	}

	public ParametricEqChannelPreampPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ParametricEqChannelPreampPanel(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public ParametricEqChannelPreampPanel(Context context, AttributeSet attrs,
			int defStyle, int styleRes) {
		super(context, attrs, defStyle, styleRes);
		initViews();
	}
	
	private void initViews() {
		// The context must be an Activity or the cast throws ClassCastException. Inflating without
		// a parent drops the layout root's params, so they are set after addView.
		root = (RelativeLayout)((Activity)getContext()).getLayoutInflater().inflate(R.layout.filter_parametric_eq_channelpreamppanel, null);
		this.addView(root);
		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		titleText = (TextView)root.findViewById(R.id.filter_parametriceq_channelpreamp_tv_title);
		channelText = (TextView)root.findViewById(R.id.filter_parametriceq_channelpreamp_tv_channel);
		gainText = (TextView)root.findViewById(R.id.filter_parametriceq_channelpreamp_tv_gain);
		preampControl = (GainControl)root.findViewById(R.id.filter_parametriceq_channelpreamp_gc_gain);
		preampLabel = (GainLabel)root.findViewById(R.id.filter_parametriceq_channelpreamp_tv_gain_v);
		
		titleText.setText("General");
		
		// -360..360 tenths covers -36.0..+36.0 dB, the same scale that setPreamp writes.
		preampControl.setMinValue(-360);
		preampControl.setMaxValue(360);
		preampControl.setListener(new PreampGainChangeListener(this));

		preampLabel.setText("0.0 " + gainUnit);
		preampControl.setValue(0);
		preampLabel.setOnClickListener(new PreampGainLabelClickListener(this)); 

		channelList = (DropDownList)root.findViewById(R.id.filter_parametriceq_channelpreamp_ddl_channel);
		// The adapter must exist before updateLabels runs, because updateLabels ends in
		// setChannelCount, which clears and refills it.
		channelAdapter = new ChannelListAdapter(getContext());
		channelList.setAdapter(channelAdapter);
		// localization is still null at this point, so the default English captions are shown.
		updateLabels();
	}

	/**
	 * Uses localized captions when ControlParams is set and the default map otherwise. Either way
	 * it finishes by rebuilding the channel list, so the channel names come from the same source.
	 */
	private void updateLabels() {
		if (labels == null) {
			buildStrings();
		}

		if (localization != null) {
			channelText.setText(localization.getLabel(this, "apply_to"));
			gainText.setText(localization.getLabel(this, "preamp"));
			
			titleText.setText(localization.getLabel(this, "general"));
			// Taking the unit here means later setPreamp calls use it; the value label already on
			// screen keeps its old text.
			gainUnit = localization.getUnit(ControlParams.UNIT_DB);
		} else {
			channelText.setText((CharSequence)((Map)labels.get(ControlParams.GENERAL)).get("apply_to"));
			gainText.setText((CharSequence)((Map)labels.get(ControlParams.GENERAL)).get("preamp"));
			titleText.setText((CharSequence)((Map)labels.get(ControlParams.GENERAL)).get("general"));
		}
		
		setChannelCount(channelCount);
	}
	
	/**
	 * Always replaces labels with a fresh map, and callers invoke it only while labels is null, so
	 * the maps are built once. GENERAL holds the three captions and CHANNELS holds the eleven
	 * channel names, under the keys setChannelCount reads.
	 */
	private void buildStrings() {
		labels = new HashMap();
		Map loc = new HashMap();
		loc.put("preamp", "Preamp");
		loc.put("apply_to", "Apply to:");
		loc.put("general", "General");

		Map chan = new HashMap();
		chan.put("all_channels", "All channels");
		chan.put("channel_fl", "Front Left");
		chan.put("channel_fr", "Front Right");
		chan.put("channel_fc", "Front Center");
		chan.put("channel_bc", "Back Center");
		chan.put("channel_lfe", "LFE");
		chan.put("channel_fc_lfe", "FC/LFE");
		chan.put("channel_sl", "Side Left");
		chan.put("channel_sr", "Side Right");
		chan.put("channel_bl", "Back Left");
		chan.put("channel_br", "Back Right");
		
		labels.put(ControlParams.GENERAL, loc);
		labels.put(ControlParams.CHANNELS, chan);
	}
	
	
	public final void invalidateAll() {
		preampControl.invalidate();
		preampLabel.invalidate();
		channelList.invalidate();
	}

	/**
	 * Uses the control's truncating tenths scale: setPreamp(-6f) stores -60 and shows -6.0, and
	 * setPreamp(1.25f) stores 12 and shows +1.2. Zero gets no plus sign.
	 */
	public final void setPreamp(float value) {
		final int gainValue = (int)(10 * value);
		preampControl.setValue(gainValue);
		preampControl.invalidate();
		String gainS;
		if (gainValue > 0) {
			gainS = "+" + String.format("%.1f", gainValue / 10.0f);
		}
		else {
			gainS = String.format("%.1f", gainValue / 10.0f);
		}
		preampLabel.setText(gainS + " " + gainUnit);
	}
	
	/**
	 * The index counts adapter rows, where row 0 is always the all-channels row; with six
	 * channels, index 4 is LFE.
	 */
	public final void setSelectedChannel(int value) {
		channelList.setSelectedIndex(value);
	}
	
	public final void setListener(ValueChangeListener listener) {
		this.listener = listener;
	}
	
	public final void setChannelSelectListener(ChannelSelectListener listener) {
		channelList.setSelectionListener(listener);
	}
	
	/**
	 * params must be non-null, since getUnit is called on it directly. Through updateLabels, this
	 * call also resets the channel selection to index 0.
	 */
	public final void setLocalization(ControlParams params) {
		localization = params;
		gainUnit = params.getUnit(ControlParams.UNIT_DB);
		updateLabels();
	}

	@Override
	public final String getTypeName() {
		return ParametricEqChannelPreampPanel.class.getSimpleName();
	}

	@Override
	public final Map getLabels() {
		if (labels == null) {
			buildStrings();
		}
		return labels;
	}
	
	public final void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
		
		// Clearing first makes repeated calls replace the rows rather than append to them.
		channelAdapter.clear();
		if (labels == null) {
			buildStrings();
		}
		String cap_all = (String)((Map)labels.get(ControlParams.CHANNELS)).get("all_channels"); 
		String cap_fl = (String)((Map)labels.get(ControlParams.CHANNELS)).get("channel_fl");
		String cap_fr = (String)((Map)labels.get(ControlParams.CHANNELS)).get("channel_fr");
		String cap_fc = (String)((Map)labels.get(ControlParams.CHANNELS)).get("channel_fc");
		String cap_bc = (String)((Map)labels.get(ControlParams.CHANNELS)).get("channel_bc");
		String cap_lfe = (String)((Map)labels.get(ControlParams.CHANNELS)).get("channel_lfe");
		String cap_fc_lfe = (String)((Map)labels.get(ControlParams.CHANNELS)).get("channel_fc_lfe");
		String cap_sl = (String)((Map)labels.get(ControlParams.CHANNELS)).get("channel_sl");
		String cap_sr = (String)((Map)labels.get(ControlParams.CHANNELS)).get("channel_sr");
		String cap_bl = (String)((Map)labels.get(ControlParams.CHANNELS)).get("channel_bl");
		String cap_br = (String)((Map)labels.get(ControlParams.CHANNELS)).get("channel_br");
		
		// Each default caption read above is overwritten by its localized form when ControlParams
		// is set.
		if (localization != null) {
			cap_all =  localization.getChannelLabel(this, "all_channels");
			cap_fl =  localization.getChannelLabel(this, "channel_fl");
			cap_fr =  localization.getChannelLabel(this, "channel_fr");
			cap_fc =  localization.getChannelLabel(this, "channel_fc");
			cap_bc =  localization.getChannelLabel(this, "channel_bc");
			cap_lfe =  localization.getChannelLabel(this, "channel_lfe");
			cap_fc_lfe =  localization.getChannelLabel(this, "channel_fc_lfe");
			cap_sl =  localization.getChannelLabel(this, "channel_sl");
			cap_sr =  localization.getChannelLabel(this, "channel_sr");
			cap_bl =  localization.getChannelLabel(this, "channel_bl");
			cap_br =  localization.getChannelLabel(this, "channel_br");
		}
		
		// The ALL row is added for every count, so a count outside 2..8 leaves it as the only row.
		channelAdapter.addItem(cap_all, "ALL");
		switch(channelCount) {
		// After ALL, each case adds its rows in a fixed order; the second argument is the short
		// code passed along with each caption.
		case 2:
			channelAdapter.addItem(cap_fl, "FL");
			channelAdapter.addItem(cap_fr, "FR");
			break;
		case 3:
			channelAdapter.addItem(cap_fl, "FL");
			channelAdapter.addItem(cap_fr, "FR");
			// Three channels share one FC/LFE row instead of separate FC and LFE rows.
			channelAdapter.addItem(cap_fc_lfe, "FC/LFE");
			break;
		case 4:
			// Four channels list a front pair and a back pair with no centre row.
			channelAdapter.addItem(cap_fl, "FL");
			channelAdapter.addItem(cap_fr, "FR");
			channelAdapter.addItem(cap_bl, "BL");
			channelAdapter.addItem(cap_br, "BR");
			break;
		case 5:
			channelAdapter.addItem(cap_fl, "FL");
			channelAdapter.addItem(cap_fr, "FR");
			channelAdapter.addItem(cap_fc, "FC");
			channelAdapter.addItem(cap_bl, "BL");
			channelAdapter.addItem(cap_br, "BR");
			break;
		case 6:
			channelAdapter.addItem(cap_fl, "FL");
			channelAdapter.addItem(cap_fr, "FR");
			channelAdapter.addItem(cap_fc, "FC");
			channelAdapter.addItem(cap_lfe, "LFE");
			channelAdapter.addItem(cap_bl, "BL");
			channelAdapter.addItem(cap_br, "BR");
			break;
		case 7:
			channelAdapter.addItem(cap_fl, "FL");
			channelAdapter.addItem(cap_fr, "FR");
			channelAdapter.addItem(cap_fc, "FC");
			channelAdapter.addItem(cap_lfe, "LFE");
			channelAdapter.addItem(cap_bc, "BC");
			channelAdapter.addItem(cap_bl, "BL");
			channelAdapter.addItem(cap_br, "BR");
			break;
		case 8:
			channelAdapter.addItem(cap_fl, "FL");
			channelAdapter.addItem(cap_fr, "FR");
			channelAdapter.addItem(cap_fc, "FC");
			channelAdapter.addItem(cap_lfe, "LFE");
			// Eight channels insert the side pair between LFE and the back pair.
			channelAdapter.addItem(cap_sl, "SL");
			channelAdapter.addItem(cap_sr, "SR");
			channelAdapter.addItem(cap_bl, "BL");
			channelAdapter.addItem(cap_br, "BR");
			break;
		}
		// Index 0 exists after every rebuild, so this selection stays within the new row count
		// even when only one row remains.
		channelList.setSelectedIndex(0);
	}
}
