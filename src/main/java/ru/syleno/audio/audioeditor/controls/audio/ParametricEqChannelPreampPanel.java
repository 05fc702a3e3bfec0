/*
 * Builds the general (preamp) section of the parametric EQ from the
 * parametric_eq_channel_preamp_panel layout: a preamp gain slider in tenths of a dB with its value
 * label, and a drop-down list of channels. The constructor wires the slider and then calls
 * updateTexts. updateTexts fills the titles from a LocalizationManager or from built-in English
 * defaults, then rebuilds the channel list through setChannelCount with the stored count, which
 * starts at 2. setLocalizer repeats that path, so it also rebuilds the channel list and reselects
 * its first item. Channel selections go to the ItemSink passed to setItems.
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

import app.selector.ItemSink;
import app.selector.ChipGroup;

import ui.controls.IntValueListener;

import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.std.GainLabel;
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DropDownList;

public class ParametricEqChannelPreampPanel extends LinearLayout implements LocalizedModule {
	private RelativeLayout rootView;
	protected TextView titleView;
	
	protected GainControl gainControl;
	
	
	
	protected ChipGroup channelAdapter;
	protected DropDownList channelList;
	
	protected TextView preampTitle;
	
	protected TextView applyToTitle;
	protected GainLabel gainValue;
	
	
	protected IntValueListener gainCallback;
	/**
	 * Unit suffix for the gain label; localizer calls replace it, but the label already shown
	 * keeps its text until setGain rewrites it.
	 */
	protected String gainUnit = "dB";
	
	public ParametricEqChannelPreampPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The context must be an Activity, since the layout is inflated through its
		// LayoutInflater.
		rootView = (RelativeLayout)((Activity)getContext()).getLayoutInflater().inflate(R.layout.parametric_eq_channel_preamp_panel, null);
		addView(rootView);
		rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		titleView = (TextView)rootView.findViewById(R.id.channel_preamp_title);
		
		applyToTitle = (TextView)rootView.findViewById(R.id.text_view_apply_to);
		preampTitle = (TextView)rootView.findViewById(R.id.text_view_preamp);
		
		gainControl = (GainControl)rootView.findViewById(R.id.preamp_gain_seek_bar);
		gainValue = (GainLabel)rootView.findViewById(R.id.text_view_preamp_value);
		
		titleView.setText("General");
		
		// -360..360 tenths of a dB gives -36.0 to +36.0 dB. Listener index 3 and reset index 2
		// keep this slider apart from the band panel's indices 0 to 2 and 0 to 1.
		gainControl.setMinValue(-360);
		gainControl.setMaxValue(360);
		gainControl.setListener(new SliderValueListener(this, 3));
		String strl = "0.0" + " " + gainUnit;
		gainValue.setText(strl);
		gainControl.setValue(0);
		
		gainValue.setOnClickListener(new ResetClickListener(this, 2));
		
		channelList = (DropDownList)rootView.findViewById(R.id.drop_down_list);
		
		// setChannelCount fills this adapter, so it must exist before updateTexts runs on the next
		// line.
		channelAdapter = new ChipGroup(getContext());
		channelList.setAdapter(channelAdapter);

		updateTexts();
	}
	/**
	 * defaultStrings is built first so the else branch and setChannelCount can read it. The method
	 * ends by rebuilding the channel list, so every text refresh also resets the selection.
	 */
	private void updateTexts() {
		if(defaultStrings == null)
			initDefaultStrings();
		
		if(localizer != null) {
			applyToTitle.setText(localizer.getMessageLabel(this, "apply_to"));
			preampTitle.setText(localizer.getMessageLabel(this, "preamp"));
			titleView.setText(localizer.getMessageLabel(this, "general"));
			
			// Only the unit field changes; the gain label text is left as it is.
			gainUnit = localizer.getCommonString(LocalizationManager.decibelUnitKey);
		}else {
			applyToTitle.setText(((Map<String, String>)defaultStrings.get(LocalizationManager.messageKey)).get("apply_to"));
			preampTitle.setText(((Map<String, String>)defaultStrings.get(LocalizationManager.messageKey)).get("preamp"));
			titleView.setText(((Map<String, String>)defaultStrings.get(LocalizationManager.messageKey)).get("general"));
		}
		setChannelCount(channelCount);
	}
	
	/**
	 * Kept so updateTexts can rebuild the list with new labels without the caller passing the
	 * count again.
	 */
	private int channelCount = 2;
	/**
	 * Each call clears the adapter and refills it. Item ids such as "FL" are fixed, while display
	 * labels come from the hint defaults or, with a localizer, from getHintLabel. "ALL" is always
	 * item 0. Counts 2 to 8 add that many further items (3 adds FL, FR and a combined FC/LFE); any
	 * other count leaves only ALL.
	 */
	public final void setChannelCount(int numChannels) {
		channelCount = numChannels;
        channelAdapter.clear();
        
        if(defaultStrings == null)
			initDefaultStrings();
        
        Map<String, String> hintsMap = (Map<String, String>)defaultStrings.get(LocalizationManager.hintKey);
        
        String allChannelsString =  hintsMap.get("all_channels");
        String channelFl =  hintsMap.get("channel_fl");
        String channelFr =  hintsMap.get("channel_fr");
        String channelFc =  hintsMap.get("channel_fc");
        String channelBc =  hintsMap.get("channel_bc");
        String channelLfe =  hintsMap.get("channel_lfe");
        String channelFcLfe =  hintsMap.get("channel_fc_lfe");
        String channelSl =  hintsMap.get("channel_sl");
        String channelSr =  hintsMap.get("channel_sr");
        String channelBl =  hintsMap.get("channel_bl");
        String channelBr =  hintsMap.get("channel_br");
        
        if(localizer != null) {
        	allChannelsString =  localizer.getHintLabel(this, "all_channels");
	        channelFl =  localizer.getHintLabel(this, "channel_fl");
	        channelFr =  localizer.getHintLabel(this, "channel_fr");
	        channelFc =  localizer.getHintLabel(this, "channel_fc");
	        channelBc =  localizer.getHintLabel(this, "channel_bc");
	        channelLfe =  localizer.getHintLabel(this, "channel_lfe");
	        channelFcLfe =  localizer.getHintLabel(this, "channel_fc_lfe");
	        channelSl =  localizer.getHintLabel(this, "channel_sl");
	        channelSr =  localizer.getHintLabel(this, "channel_sr");
	        channelBl =  localizer.getHintLabel(this, "channel_bl");
	        channelBr =  localizer.getHintLabel(this, "channel_br");
        }
        
        channelAdapter.addItem("ALL", allChannelsString);
        
        switch (numChannels) {
        case 2:
        	channelAdapter.addItem("FL", channelFl);
	        channelAdapter.addItem("FR", channelFr);
	        break;
		case 3:
			channelAdapter.addItem("FL", channelFl);
	        channelAdapter.addItem("FR", channelFr);
	        channelAdapter.addItem("FC/LFE", channelFcLfe);
	        break;
		case 4:
			channelAdapter.addItem("FL", channelFl);
	        channelAdapter.addItem("FR", channelFr);
	        channelAdapter.addItem("BL", channelBl);
	        channelAdapter.addItem("BR", channelBr);
	        break;
		case 5:
			channelAdapter.addItem("FL", channelFl);
	        channelAdapter.addItem("FR", channelFr);
	        channelAdapter.addItem("FC", channelFc);
	        channelAdapter.addItem("BL", channelBl);
	        channelAdapter.addItem("BR", channelBr);
	        break;
		case 6:
			channelAdapter.addItem("FL", channelFl);
	        channelAdapter.addItem("FR", channelFr);
	        channelAdapter.addItem("FC", channelFc);
	        channelAdapter.addItem("LFE", channelLfe);
	        channelAdapter.addItem("BL", channelBl);
	        channelAdapter.addItem("BR", channelBr);
	        break;
		case 7:
			channelAdapter.addItem("FL", channelFl);
	        channelAdapter.addItem("FR", channelFr);
	        channelAdapter.addItem("FC", channelFc);
	        channelAdapter.addItem("LFE", channelLfe);
	        channelAdapter.addItem("BC", channelBc);
	        channelAdapter.addItem("BL", channelBl);
	        channelAdapter.addItem("BR", channelBr);
	        break;
		case 8:
			channelAdapter.addItem("FL", channelFl);
	        channelAdapter.addItem("FR", channelFr);
	        channelAdapter.addItem("FC", channelFc);
	        channelAdapter.addItem("LFE", channelLfe);
	        channelAdapter.addItem("SL", channelSl);
	        channelAdapter.addItem("SR", channelSr);
	        channelAdapter.addItem("BL", channelBl);
	        channelAdapter.addItem("BR", channelBr);
	        break;
		default:
			break;
		}
        
        
        
        // Selecting index 0 returns the choice to ALL after every rebuild.
        channelList.selectItem(0);
	}
	
	/**
	 * pt is an index into the list built by setChannelCount, where 0 is ALL; with 2 channels, 1 is
	 * FL and 2 is FR.
	 */
	public final void setSelectedChannel(int pt) {
		channelList.selectItem(pt);
	}
	
	private LocalizationManager localizer;
	protected HashMap defaultStrings;
	
	/**
	 * localizer must not be null. gainUnit is set here and again inside updateTexts, which also
	 * rebuilds the channel list and reselects ALL.
	 */
	public final void setLocalizer(LocalizationManager localizer) {
		this.localizer = localizer;
		gainUnit = localizer.getCommonString(LocalizationManager.decibelUnitKey);
		updateTexts();
	}
	
	/**
	 * The sink becomes the list's selection listener; the items themselves come from
	 * setChannelCount.
	 */
	public final void setItems(ItemSink sink) {
		channelList.setOnSelectionListener(sink);
	}
	
	public final void setCallback(IntValueListener callback) {
		this.gainCallback = callback;
	}
	/**
	 * Two inner maps: messageKey holds the section texts, and hintKey holds the channel labels
	 * under the keys setChannelCount looks up. Runs lazily from whichever of updateTexts,
	 * setChannelCount or getDefaultLocalizedStrings needs the map first.
	 */
	private void initDefaultStrings() {
		defaultStrings = new HashMap();
		
		Map<String, String> localizedStringsPart = new HashMap<String, String>();
		localizedStringsPart.put("preamp", "Preamp");
		localizedStringsPart.put("apply_to", "Apply to:");
		localizedStringsPart.put("general", "General");
		
		Map<String, String> hintsPart = new HashMap<String, String>();
		hintsPart.put("all_channels", "All channels");
		hintsPart.put("channel_fl", "Front Left");
		hintsPart.put("channel_fr", "Front Right");
        hintsPart.put("channel_fc", "Front Center");
        hintsPart.put("channel_bc", "Back Center");
        hintsPart.put("channel_lfe", "LFE");
        hintsPart.put("channel_fc_lfe", "FC/LFE");
        hintsPart.put("channel_sl", "Side Left");
        hintsPart.put("channel_sr", "Side Right");
        hintsPart.put("channel_bl", "Back Left");
        hintsPart.put("channel_br", "Back Right");
		defaultStrings.put(LocalizationManager.messageKey, localizedStringsPart);
		defaultStrings.put(LocalizationManager.hintKey, hintsPart);
	}
	
	@Override
	public final Map getDefaultLocalizedStrings() {
		if(defaultStrings == null)
			initDefaultStrings();
		
		return defaultStrings;
	}
	@Override
	public final String getLocalizationModuleName() {
		return "ParametricEqChannelPreampPanel";
	}
	/**
	 * The cast truncates toward zero, so -1.25 becomes position -12 and shows "-1.2 dB", while
	 * zero shows "0.0" with no sign.
	 */
	public final void setGain(float gain) {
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
	 * Only requests redraws; the channel items and texts are not rebuilt.
	 */
	public final void refresh() {
		gainControl.invalidate();
		gainValue.invalidate();
		channelList.invalidate();
		
	}
}
