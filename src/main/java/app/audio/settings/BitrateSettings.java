/*
 * Provides an Ogg Vorbis encoder together with its settings panel: a scroll view with radio
 * buttons for four rate modes and seek bars whose ranges and labels change with the chosen mode.
 * Settings move between three places: the host's ParamStore, which keeps integers as strings, the
 * widgets, and v_params, which updateBitrateOptionsView rebuilds and getCurrentViewParams exposes.
 * Encoding follows a fixed order: a startEncodingProcess overload opens the output and calls
 * initEncoder, which writes the encoder's first bytes; putMemoryBlock then feeds audio blocks;
 * releaseEncoder writes the remaining bytes and closes the stream. encoderState gates each of
 * these steps, and initEncoder, putMemoryBlock and releaseEncoder are synchronized on the
 * instance.
 */
package app.audio.settings;

import app.audio.WorkspaceManager;
import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.ParamStore;
import app.audio.StoragePanel;
import app.audio2.AudioBuffer;
import app.parcel.Pair;

import strings.StringDecoder;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.controls.std.MyRadioButton;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;
import ru.syleno.wrappers.vorbis.VorbisEncoder;

/**
 * Works both as a headless encoder (no-argument constructor) and as a settings panel bound to a
 * WorkspaceManager; in the headless case every widget field and host stay null.
 */
public final class BitrateSettings extends AudioEncoder implements LocalizedModule
{	
	/**
	 * Maps a preset name to its parameters; each entry holds a mode and a quality written as a
	 * decimal string from 0.0 to 10.0, which applyPresetToView multiplies by 10.
	 */
	private Map <String, Map <String, String>> presets;
	
	/**
	 * Parameter keys and mode values shared by the store, presets, v_params and initEncoder; modes
	 * are compared with equals, so a stored mode must equal one of the four mode constants for any
	 * branch to match.
	 */
	public static final String KEY_MODE = StringDecoder.ds(new byte [] {});
	public static final String KEY_MODE_VBRQ = StringDecoder.ds(new byte [] {});
	public static final String KEY_MODE_VBRM = StringDecoder.ds(new byte [] {});
	public static final String KEY_MODE_ABR = StringDecoder.ds(new byte [] {});
	public static final String KEY_MODE_CBR = StringDecoder.ds(new byte [] {});
	public static final String KEY_QUALITY = StringDecoder.ds(new byte [] {});
	public static final String KEY_UPPER_BITRATE = StringDecoder.ds(new byte [] {});
	public static final String KEY_NOMINAL_BITRATE = StringDecoder.ds(new byte [] {});
	public static final String KEY_LOWER_BITRATE = StringDecoder.ds(new byte [] {});
	
	private WorkspaceManager host;
	private ScrollView scrollView;
	private RelativeLayout layout;
	private MyRadioButton rbVbrQ;
	private MyRadioButton rbVbrM;
	private MyRadioButton rbAbr;
	private MyRadioButton rbCbr;
	private TextView tvBrQualControl;
	private TextView tvOpt1;
	private TextView tvOpt1v;
	private TextView tvOpt2;
	private TextView tvOpt2v;
	private TextView tvOpt3v;
	private SeekBarHorizontal mainSeekBar;
	private SeekBarHorizontal upperSeekBar;
	private SeekBarHorizontal nominalSeekBar;
	private MyCheckBox cbNominal;
	/**
	 * Parameters the panel currently shows; cleared and refilled on each updateBitrateOptionsView
	 * call and handed out by reference from getCurrentViewParams and getViewParams.
	 */
	private Map <String, String> v_params;
	
	/**
	 * Built once on first request and then shared by every instance.
	 */
	private static Map <String, Map <String, String>> defLang;
	
	/**
	 * Starts as NOT_INITIALIZED; putMemoryBlock and releaseEncoder do work only while it is READY.
	 */
	private EncoderState encoderState = EncoderState.NOT_INITIALIZED;
	private String curFileName;
	
	// Параметры кодирования
	private int bitsPerSample;
	/**
	 * These and bitsPerSample are recorded by initEncoder; bitsPerSample selects the sample
	 * conversion in putMemoryBlock.
	 */
	private int sampleRate;
	private int chCount;
	/**
	 * Parameters the encoder actually runs with; initEncoder replaces null or empty input with a
	 * quality-VBR map at quality 4.0.
	 */
	private Map <String, String> params;
	/**
	 * initEncoder creates a new VorbisEncoder on every call.
	 */
	private VorbisEncoder encoder;
	/**
	 * Opened either from a path or from a content descriptor; initEncoder, putMemoryBlock and
	 * releaseEncoder write to it, and releaseEncoder closes it.
	 */
	private FileOutputStream outputStream;
	/**
	 * Set only by the tree-URI overload of startEncodingProcess.
	 */
	private ParcelFileDescriptor parcelFd;
	
	// Название элементов локализации интерфейса 
	// Текстовые метки
	private static final String LOC_TV_BITRATETYPE = StringDecoder.ds(new byte [] {});
	private static final String LOC_TV_QUALITYOPTIONS = StringDecoder.ds(new byte [] {});
	private static final String LOC_TV_BITRATEOPTIONS = StringDecoder.ds(new byte [] {});
	private static final String LOC_TV_QUALITY = StringDecoder.ds(new byte [] {});
	private static final String LOC_TV_LOWERTHRESHOLD = StringDecoder.ds(new byte [] {});
	private static final String LOC_TV_UPPERTHRESHOLD = StringDecoder.ds(new byte [] {});
	private static final String LOC_TV_APPROXVALUE = StringDecoder.ds(new byte [] {});
	private static final String LOC_TV_BITRATEVALUE = StringDecoder.ds(new byte [] {});
	
	// Радиокнопки
	private static final String LOC_RB_VBR = StringDecoder.ds(new byte [] {});
	private static final String LOC_RB_MANAGEDVBR = StringDecoder.ds(new byte [] {});
	private static final String LOC_RB_ABR = StringDecoder.ds(new byte [] {});
	private static final String LOC_RB_CBR = StringDecoder.ds(new byte [] {});
	
	// Чекбоксы
	private static final String LOC_CB_NOMINALVALUE = StringDecoder.ds(new byte [] {});
	
	
	
	/**
	 * Headless instance: saveEncoderViewParams does nothing, getParamsView returns null and
	 * applyPresetToView skips its work, because host and layout are null.
	 */
	public BitrateSettings() 
	{
		// Только предустановки, без интерфейса
		this.initPresets();
	}
	
	/**
	 * Presets are built first; initView then needs host for storage, localization and layout
	 * inflation.
	 */
	public BitrateSettings(WorkspaceManager host) 
	{	// С интерфейсом параметров
		this.host = host;
		this.initPresets();
		this.initView();
	}
	
	/**
	 * All five presets use quality VBR, with values from 0.0 to 10.0; for example "2.7" becomes
	 * seek bar position 27 in applyPresetToView.
	 */
	private void initPresets () {
		
		/* 
			Предустановки:
			"название предустановки" -> {
							    	   		Параметр 1 -> значение,
							    	   		Параметр 2 -> значение,
							    	   		...
			    						}
		*/
		presets = new HashMap <String, Map <String, String>>();
		
		Map <String, String> highestQuality = new HashMap <String, String>();
		highestQuality.put(KEY_MODE, KEY_MODE_VBRQ);
		highestQuality.put(KEY_QUALITY, "0.0");
		presets.put("Voice", highestQuality);
		
		highestQuality = new HashMap <String, String>();
		highestQuality.put(KEY_MODE, KEY_MODE_VBRQ);
		highestQuality.put(KEY_QUALITY, "2.7");
		presets.put("", highestQuality);
		
		highestQuality = new HashMap <String, String>();
		highestQuality.put(KEY_MODE, KEY_MODE_VBRQ);
		highestQuality.put(KEY_QUALITY, "4.0");
		presets.put("Middle", highestQuality);
		
		highestQuality = new HashMap <String, String>();
		highestQuality.put(KEY_MODE, KEY_MODE_VBRQ);
		highestQuality.put(KEY_QUALITY, "6.0");
		presets.put("High", highestQuality);
		
		highestQuality = new HashMap <String, String>();
		highestQuality.put(KEY_MODE, KEY_MODE_VBRQ);
		highestQuality.put(KEY_QUALITY, "10.0");
		presets.put("Highest", highestQuality);
	}
	
	/**
	 * Wraps the inflated layout in a ScrollView and caches every widget. Attaches one
	 * RateModeListener per radio button, with indices 0 to 3 in the order VBRQ, VBRM, ABR, CBR.
	 * Then checks the radio matching the stored mode and sets the localized labels.
	 */
	private void initView() {
		final ParamStore paramStore = host.getStorage();
		final LocalizationManager locManager = host.getLocalizer();

		v_params = new HashMap <String, String>();
		
		// This ScrollView is what getParamsView returns.
		this.scrollView = new ScrollView(WorkspaceManager.getHostContext());
		this.layout = (RelativeLayout) host.inflateLayout(R.layout.layout_vorbis);
		this.scrollView.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		rbVbrQ = (MyRadioButton) this.layout.findViewById(R.id.rbVbrQ);
		rbVbrM = (MyRadioButton) this.layout.findViewById(R.id.rbVbrM);
		rbAbr = (MyRadioButton) this.layout.findViewById(R.id.rbAbr);
		rbCbr = (MyRadioButton) this.layout.findViewById(R.id.rbCbr);
		
		tvBrQualControl = (TextView) this.layout.findViewById(R.id.tvBrQualControl);
		
		tvOpt1 = (TextView) this.layout.findViewById(R.id.tvOpt1);
		mainSeekBar = (SeekBarHorizontal) this.layout.findViewById(R.id.mainSeekBar);
		tvOpt1v = (TextView) this.layout.findViewById(R.id.tvOpt1v);
		
		tvOpt2 = (TextView) this.layout.findViewById(R.id.tvOpt2);
		upperSeekBar = (SeekBarHorizontal) this.layout.findViewById(R.id.upperSeekBar);
		tvOpt2v = (TextView) this.layout.findViewById(R.id.tvOpt2v);
		
		cbNominal = (MyCheckBox) layout.findViewById(R.id.cbNominal);
		nominalSeekBar = (SeekBarHorizontal) layout.findViewById(R.id.nominalSeekBar);
		tvOpt3v = (TextView) layout.findViewById(R.id.tvOpt3v);
		
		// The listeners are attached before the stored mode is checked below, so they are already
		// in place when setChecked runs.
		rbVbrQ.setCheckedChangeListener(new RateModeListener(this, 0));
		rbVbrM.setCheckedChangeListener(new RateModeListener(this, 1));
		rbAbr.setCheckedChangeListener(new RateModeListener(this, 2));
		rbCbr.setCheckedChangeListener(new RateModeListener(this, 3));
		
		// A null stored mode selects quality VBR; a non-null value matching none of the four
		// constants leaves every radio unchecked.
		String s = paramStore.getParam(this, KEY_MODE);
		
		if (s != null) {
			
				if (s.equals(KEY_MODE_VBRQ)) {
					
					rbVbrQ.setChecked(true);
				}
				else if (s.equals(KEY_MODE_VBRM)) {
					
					rbVbrM.setChecked(true);
				}
				else if (s.equals(KEY_MODE_ABR)) {
					
					rbAbr.setChecked(true);
				}
				else if (s.equals(KEY_MODE_CBR)) {
					
					rbCbr.setChecked(true);
				}
		}			
			else rbVbrQ.setChecked(true);
		
		((TextView) this.layout.findViewById(R.id.tvBitrateType)).setText(locManager.getMessageLabel(this, LOC_TV_BITRATETYPE));
		
		rbVbrQ.setText(locManager.getDialogLabel(this, LOC_RB_VBR));
		rbVbrM.setText(locManager.getDialogLabel(this, LOC_RB_MANAGEDVBR));
		rbAbr.setText(locManager.getDialogLabel(this, LOC_RB_ABR));
		rbCbr.setText(locManager.getDialogLabel(this, LOC_RB_CBR));
	}
	
	// Accessors for the panel's listeners
	static MyRadioButton getRbVbrQ(BitrateSettings s) { return s.rbVbrQ; }
	static MyRadioButton getRbVbrM(BitrateSettings s) { return s.rbVbrM; }
	static MyRadioButton getRbAbr(BitrateSettings s) { return s.rbAbr; }
	static MyRadioButton getRbCbr(BitrateSettings s) { return s.rbCbr; }
	static TextView getTvOpt1v(BitrateSettings s) { return s.tvOpt1v; }
	static TextView getTvOpt2v(BitrateSettings s) { return s.tvOpt2v; }
	static TextView getTvOpt3v(BitrateSettings s) { return s.tvOpt3v; }
	/**
	 * getSb3 returns the nominal bitrate bar.
	 */
	static SeekBarHorizontal getSb3(BitrateSettings s) { return s.nominalSeekBar; }
	static Map<String, String> getViewParams(BitrateSettings s) { return s.v_params; }
	static void refreshBitrateOptions(BitrateSettings s) { s.updateBitrateOptionsView(); }
	
	/**
	 * Reconfigures the shared seek bars for the checked mode and loads their positions from
	 * ParamStore; each stored number must parse with Integer.parseInt, otherwise a
	 * NumberFormatException is thrown. When no radio is checked, v_params is left empty.
	 */
	private void updateBitrateOptionsView () {
		
		final ParamStore paramStore = host.getStorage();
		final LocalizationManager locManager = host.getLocalizer();
		v_params.clear();
		
		if (rbVbrQ.isChecked()) {
			
			v_params.put(KEY_MODE, KEY_MODE_VBRQ);
			
			tvBrQualControl.setText(locManager.getMessageLabel(this, LOC_TV_QUALITYOPTIONS));
			
			tvOpt1.setText(locManager.getMessageLabel(this, LOC_TV_QUALITY));
			
			// The quality bar works in tenths: its range of -10 to 100 stands for -1.0 to 10.0. A
			// stored 45 shows as 4.5 and goes into v_params as "4.5", which initEncoder later
			// divides by 10 to get 0.45.
			mainSeekBar.setChangeListener(new SeekBarListener(this, 1));
			mainSeekBar.setMin(-10);
			mainSeekBar.setMax(100);
			mainSeekBar.setValue(Integer.parseInt(paramStore.getParam(this, KEY_QUALITY)));
			// Locale.US forces a dot as the decimal separator, which Float.parseFloat in
			// initEncoder needs; with a comma separator the string would not parse.
			String s = String.format(Locale.US, "%.1f", (float) mainSeekBar.getValue()/ 10f);
			tvOpt1v.setText(s);
			v_params.put(KEY_QUALITY, s);
			
			tvOpt2.setVisibility(View.GONE);
			upperSeekBar.setVisibility(View.GONE);
			tvOpt2v.setVisibility(View.GONE);
			
			cbNominal.setVisibility(View.GONE);
			nominalSeekBar.setVisibility(View.GONE);
			tvOpt3v.setVisibility(View.GONE);
			
		}
		
		else if (rbVbrM.isChecked()) {
			
			v_params.put(KEY_MODE, KEY_MODE_VBRM);
			
			tvBrQualControl.setText(locManager.getMessageLabel(this, LOC_TV_BITRATEOPTIONS));
			
			tvOpt1.setText(locManager.getMessageLabel(this, LOC_TV_LOWERTHRESHOLD));
			// Unlike quality mode, this branch puts only the mode into v_params.
			mainSeekBar.setChangeListener(new BitrateValueListener(this, locManager, 2));
			// Bitrate bars cover 32 to 320 in thousands, because initEncoder multiplies positive
			// values by 1000.
			mainSeekBar.setMin(32);
			mainSeekBar.setMax(320);
			mainSeekBar.setValue(Integer.parseInt(paramStore.getParam(this, KEY_LOWER_BITRATE)));
			
			tvOpt2.setVisibility(View.VISIBLE);
			upperSeekBar.setVisibility(View.VISIBLE);
			tvOpt2v.setVisibility(View.VISIBLE);
			tvOpt2.setText(locManager.getMessageLabel(this, LOC_TV_UPPERTHRESHOLD));
			upperSeekBar.setChangeListener(new BitrateValueListener(this, locManager, 3));
			upperSeekBar.setMin(32);
			upperSeekBar.setMax(320);
			upperSeekBar.setValue(Integer.parseInt(paramStore.getParam(this, KEY_UPPER_BITRATE)));
			
			cbNominal.setVisibility(View.VISIBLE);
			nominalSeekBar.setVisibility(View.VISIBLE);
			tvOpt3v.setVisibility(View.VISIBLE);
			
			cbNominal.setText(locManager.getMenuLabel(this, LOC_CB_NOMINALVALUE));
			nominalSeekBar.setChangeListener(new BitrateValueListener(this, locManager, 4));
			nominalSeekBar.setMin(32);
			nominalSeekBar.setMax(320);
			nominalSeekBar.setValue(Integer.parseInt(paramStore.getParam(this, KEY_NOMINAL_BITRATE)));
			cbNominal.setCheckedChangeListener(new RateModeListener(this, 4));
			// The checkbox is checked unless the stored nominal value is the "-1" marker that
			// saveEncoderViewParams writes when the box is cleared; notifyCheckedChanged is called
			// once the state is set.
			cbNominal.setChecked(!paramStore.getParam(this, KEY_NOMINAL_BITRATE).equalsIgnoreCase("-1"));
			cbNominal.notifyCheckedChanged();
			
			// Bar positions are applied again after the checkbox notification, so the stored
			// values are what end up on screen; when the box is unchecked, the nominal bar shows
			// 256 instead of the -1 marker.
			mainSeekBar.setValue(Integer.parseInt(paramStore.getParam(this, KEY_LOWER_BITRATE)));
			upperSeekBar.setValue(Integer.parseInt(paramStore.getParam(this, KEY_UPPER_BITRATE)));
			
			if (cbNominal.isChecked()) {
				
				nominalSeekBar.setValue(Integer.parseInt(paramStore.getParam(this, KEY_NOMINAL_BITRATE)));
			}
			else nominalSeekBar.setValue(256);
			
			return;
		}
		
		else if (rbAbr.isChecked()) {
			
			v_params.put(KEY_MODE, KEY_MODE_ABR);
			
			tvBrQualControl.setText(locManager.getMessageLabel(this, LOC_TV_BITRATEOPTIONS));
			
			tvOpt1.setText(locManager.getMessageLabel(this, LOC_TV_APPROXVALUE));
			mainSeekBar.setChangeListener(new BitrateValueListener(this, locManager, 0));
			mainSeekBar.setMin(32);
			mainSeekBar.setMax(320);
			// ABR and CBR both read their single bar from KEY_NOMINAL_BITRATE, and
			// saveEncoderViewParams writes it back there.
			mainSeekBar.setValue(Integer.parseInt(paramStore.getParam(this, KEY_NOMINAL_BITRATE)));
			
			tvOpt2.setVisibility(View.GONE);
			upperSeekBar.setVisibility(View.GONE);
			tvOpt2v.setVisibility(View.GONE);
			
			cbNominal.setVisibility(View.GONE);
			nominalSeekBar.setVisibility(View.GONE);
			tvOpt3v.setVisibility(View.GONE);
			
			return;
		}
		
		else if (rbCbr.isChecked()) {
			
			v_params.put(KEY_MODE, KEY_MODE_CBR);
			
			tvBrQualControl.setText(locManager.getMessageLabel(this, LOC_TV_BITRATEOPTIONS));
			
			tvOpt1.setText(locManager.getMessageLabel(this, LOC_TV_BITRATEVALUE));
			mainSeekBar.setChangeListener(new BitrateValueListener(this, locManager, 1));
			mainSeekBar.setMin(32);
			mainSeekBar.setMax(320);
			mainSeekBar.setValue(Integer.parseInt(paramStore.getParam(this, KEY_NOMINAL_BITRATE)));
			
			tvOpt2.setVisibility(View.GONE);
			upperSeekBar.setVisibility(View.GONE);
			tvOpt2v.setVisibility(View.GONE);
			
			cbNominal.setVisibility(View.GONE);
			nominalSeekBar.setVisibility(View.GONE);
			tvOpt3v.setVisibility(View.GONE);
			
			return;
		}
					
	}

	@Override
	public String getLocalizationModuleName() {
		
		return StringDecoder.ds(new byte [] {});
	}
	
	@Override
	public Map<String, Map<String, String>> getDefaultLocalizedStrings() {
		
		// Labels are grouped under messageKey, dialogKey and menuKey, which match the
		// getMessageLabel, getDialogLabel and getMenuLabel calls used for text views, radio
		// buttons and the checkbox.
		if (defLang == null) {
			
			defLang = new HashMap<String, Map<String, String>>();
			Map <String, String> tvLabels = new HashMap<String, String>();
			
			tvLabels.put(LOC_TV_BITRATETYPE,
							StringDecoder.ds(new byte [] {}));
			
			tvLabels.put(LOC_TV_QUALITYOPTIONS,
							   StringDecoder.ds(new byte [] {}));
			
			tvLabels.put(LOC_TV_BITRATEOPTIONS,
							   StringDecoder.ds(new byte [] {}));
			
			tvLabels.put(LOC_TV_QUALITY,
			 							   StringDecoder.ds(new byte [] {}));
			
			tvLabels.put(LOC_TV_LOWERTHRESHOLD,
							   StringDecoder.ds(new byte [] {}));
			
			tvLabels.put(LOC_TV_UPPERTHRESHOLD,
				   							   StringDecoder.ds(new byte [] {}));
			
			tvLabels.put(LOC_TV_APPROXVALUE,
							   StringDecoder.ds(new byte [] {}));
			
			tvLabels.put(LOC_TV_BITRATEVALUE,
							   StringDecoder.ds(new byte [] {}));
			

			Map <String, String> rbLabels = new HashMap<String, String>();
			
			rbLabels.put(LOC_RB_VBR,
								StringDecoder.ds(new byte [] {}));
			
			rbLabels.put(LOC_RB_MANAGEDVBR,
								StringDecoder.ds(new byte [] {}));
			
			rbLabels.put(LOC_RB_ABR,
								StringDecoder.ds(new byte [] {}));
			
			rbLabels.put(LOC_RB_CBR,
								StringDecoder.ds(new byte [] {}));
			
			
			Map <String, String> cbLabels = new HashMap<String, String>();
			
			cbLabels.put(LOC_CB_NOMINALVALUE,
									StringDecoder.ds(new byte [] {}));
			
			defLang.put(LocalizationManager.messageKey, tvLabels);
			defLang.put(LocalizationManager.dialogKey, rbLabels);
			defLang.put(LocalizationManager.menuKey, cbLabels);
		}
		
		return defLang;
	}

	@Override
	public Map<String, Object> getDefaultParams() {
		
		// Builds a new map on every call, so callers may change it; all values are Strings despite
		// the Object type.
		Map <String, Object> defaultParams = new HashMap<String, Object>();
		
		defaultParams.put(KEY_MODE, KEY_MODE_VBRQ);
		
		defaultParams.put(KEY_QUALITY, StringDecoder.ds(new byte [] {}));
		
		defaultParams.put(KEY_LOWER_BITRATE, StringDecoder.ds(new byte [] {}));
		
		defaultParams.put(KEY_NOMINAL_BITRATE, StringDecoder.ds(new byte [] {}));
		
		defaultParams.put(KEY_UPPER_BITRATE, StringDecoder.ds(new byte [] {}));
		
		return defaultParams;
	}

	@Override
	public void restoreDefaults() {

		// Only the radio selection comes from the defaults; ParamStore is not written, so
		// updateBitrateOptionsView then fills the bars from whatever values are currently stored.
		String s = (String) getDefaultParams().get(KEY_MODE);
		
		if (s.equals(KEY_MODE_VBRQ)) {
			
			rbVbrQ.setChecked(true);
		}
		else if (s.equals(KEY_MODE_VBRM)) {
			
			rbVbrM.setChecked(true);
		}
		else if (s.equals(KEY_MODE_ABR)) {
			
			rbAbr.setChecked(true);
		}
		else if (s.equals(KEY_MODE_CBR)) {
			
			rbCbr.setChecked(true);
		}
		
		updateBitrateOptionsView();
	}

	@Override
	public String getModuleName() {
		
		// Reuses the localization module name, so both identifiers are the same string.
		return getLocalizationModuleName();
	}

	@Override
	public ViewGroup getParamsView() {
		
		// Returns null for a headless instance.
		return scrollView;
	}

	@Override
	public void applyPresetToView(Map rawPreset) {	
		// Unchecked assignment from the raw Map; every value read from it is used as a String.
		Map<String, String> preset = rawPreset;
		
		// Needs the panel constructor, since layout must be non-null. Each branch writes the store
		// before calling updateBitrateOptionsView, because that method reads the bar values back
		// from ParamStore.
		if(layout != null && preset != null){
			ParamStore paramStore = host.getStorage();
		
			if (preset.get(KEY_MODE).equals(KEY_MODE_VBRQ)) {
				rbVbrQ.setChecked(true);
				rbVbrM.setChecked(false);
				rbAbr.setChecked(false);
				rbCbr.setChecked(false);
				// Converts the decimal quality to seek bar tenths, truncating toward zero: "2.7"
				// gives 27 and "10.0" gives 100.
				int quality = (int) (Float.parseFloat(preset.get(KEY_QUALITY)) * 10);
				paramStore.setParam(this, KEY_MODE, KEY_MODE_VBRQ);
				paramStore.setParam(this, KEY_QUALITY, Integer.toString(quality));					
				updateBitrateOptionsView();			
			}
			else if (preset.get(KEY_MODE).equals(KEY_MODE_VBRM)) {
				rbVbrQ.setChecked(false);
				rbVbrM.setChecked(true);
				rbAbr.setChecked(false);
				rbCbr.setChecked(false);
				paramStore.setParam(this, KEY_MODE, KEY_MODE_VBRM);
				// Values are copied as given; a preset that lacks one of these keys passes null
				// for it.
				paramStore.setParam(this, KEY_LOWER_BITRATE, preset.get(KEY_LOWER_BITRATE));
				paramStore.setParam(this, KEY_NOMINAL_BITRATE, preset.get(KEY_NOMINAL_BITRATE));
				paramStore.setParam(this, KEY_UPPER_BITRATE, preset.get(KEY_UPPER_BITRATE));
				updateBitrateOptionsView();
			}
			else if (preset.get(KEY_MODE).equals(KEY_MODE_ABR)) {
				rbVbrQ.setChecked(false);
				rbVbrM.setChecked(false);
				rbAbr.setChecked(true);
				rbCbr.setChecked(false);
				paramStore.setParam(this, KEY_MODE, KEY_MODE_ABR);
				paramStore.setParam(this, KEY_NOMINAL_BITRATE, preset.get(KEY_NOMINAL_BITRATE));
				updateBitrateOptionsView();
			}			
			else if (preset.get(KEY_MODE).equals(KEY_MODE_CBR)) {
				rbVbrQ.setChecked(false);
				rbVbrM.setChecked(false);
				rbAbr.setChecked(false);
				rbCbr.setChecked(true);
				paramStore.setParam(this, KEY_MODE, KEY_MODE_CBR);
				paramStore.setParam(this, KEY_NOMINAL_BITRATE, preset.get(KEY_NOMINAL_BITRATE));
				updateBitrateOptionsView();
			}
		}
	}

	@Override
	public Map<String, String> getCurrentViewParams() {
		
		// Returns the live map rather than a copy, so later refreshes change what the caller
		// holds.
		return v_params;
	}

	/**
	 * Always returns the single extension "ogg", whatever params contain.
	 */
	public String[] getResultFileExtensions(Map<String, String> params) {
		
		return new String [] {"ogg"};
	}

	public Map<String, Map<String, String>> getPresetsMap() {

		return presets;
	}

	/**
	 * Reports the encoder name with "ogg" as its only detail.
	 */
	@Override
	public EncoderInfo getEncoderInfo() {
		
		String name = StringDecoder.ds(new byte [] {});
		String [] details = {"ogg"};
		StringDecoder.ds(new byte [] {});
		StringDecoder.ds(new byte [] {});
		return new EncoderInfo(name, details);
	}

	/**
	 * The state is set to READY before the file is opened. If opening throws
	 * FileNotFoundException, the state becomes ERROR and initEncoder is never called; otherwise
	 * initEncoder decides the final state.
	 */
	@Override
	public void startEncodingProcess(String fileName, int sampleRate, int bitsPerSample, int chCount, Map params) {
		
		this.curFileName = fileName;
		this.encoderState = EncoderState.READY; 
		
		try {
			
			outputStream = new FileOutputStream(fileName);
			initEncoder(outputStream, sampleRate, bitsPerSample, chCount, params);
		}
		catch (FileNotFoundException e) {
		
			encoderState = EncoderState.ERROR;
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the created Pair on success, and null when the tree cannot be read, the file cannot
	 * be created or the descriptor cannot be opened.
	 */
	@Override
	public Pair startEncodingProcess (Uri treeUri, String fileName, 
			int sampleRate, int bitsPerSample, int chCount, Map params) {
		
		this.encoderState = EncoderState.READY;

		Context ctx = WorkspaceManager.getHostContext();
		
		DocumentFile dir = DocumentFile.fromTreeUri(ctx, treeUri);
		
		// The suffix check ignores case: "take.OGG" is kept as is, while "take" becomes
		// "take.ogg".
		if (!fileName.toLowerCase().endsWith(".ogg")) {
			
			fileName += ".ogg";
		}
		this.curFileName = fileName;
		
		if (dir != null) {
			
			// The returned Pair holds the new document's Uri first and its name second; that name,
			// not the requested one, is what getCurrentFileName then returns.
			Pair created = StoragePanel.createFileInTree(treeUri, fileName, "audio/vorbis");
			
			if (created != null) {
				
				curFileName = (String) created.getSecond();
				
				try {
					
					// Opened read-write; parcelFd keeps the descriptor while outputStream wraps
					// its FileDescriptor.
					parcelFd = ctx.getContentResolver().openFileDescriptor((Uri) created.getFirst(), "rw");
					FileDescriptor fd = parcelFd.getFileDescriptor();
					outputStream = new FileOutputStream(fd);
					initEncoder(outputStream, sampleRate, bitsPerSample, chCount, params);
					return created;
				}
				catch (FileNotFoundException e) {
					
					encoderState = EncoderState.ERROR;
					e.printStackTrace();
					return null;
				}
			}
		}
		
		return null;
	}

	/**
	 * Synchronizing with putMemoryBlock and releaseEncoder keeps a restart from interleaving with
	 * their writes. Chooses VBR or managed mode from params, then writes the byte portions
	 * returned by the start call before any audio data.
	 */
	public synchronized void initEncoder(FileOutputStream outputStream, int sampleRate, int bitsPerSample, int chCount,
			Map<String, String> params) {
		
		this.bitsPerSample = bitsPerSample;
		this.sampleRate = sampleRate;
		this.chCount = chCount;
		this.params = params;
		encoder = new VorbisEncoder();
		List <byte []> enc_data;
		
		// Fallback is VBR with quality "4.0", which becomes 0.4 below.
		if (this.params == null || this.params.isEmpty()) {
			
			this.params = new HashMap <String, String>();
			this.params.put(KEY_MODE, KEY_MODE_VBRQ);
			this.params.put(KEY_QUALITY, Float.toString(4.0f));
		}
		
		try {
			
			if (this.params.get(KEY_MODE).equals(KEY_MODE_VBRQ)) {
				float br = 5f;
				
				if (this.params.containsKey(KEY_QUALITY)) {
					// Quality on the 0–10 scale is divided by 10, so "4.5" passes 0.45 to
					// startVbrMode.
					br = Float.parseFloat(this.params.get(KEY_QUALITY))/10f;
				}
				
				enc_data = this.encoder.startVbrMode(chCount, sampleRate, br);
			}
			
			else {

				// -1 marks an unset limit and survives the conversion, since only positive values
				// are scaled: nominal "128" becomes 128000 and "-1" stays -1.
				long lowerBitrate = -1;
				long nominalBitrate = -1;
				long upperBitrate = -1;
				
				if (this.params.containsKey(KEY_NOMINAL_BITRATE)) {
					
					nominalBitrate = Integer.parseInt(this.params.get(KEY_NOMINAL_BITRATE));
					if (nominalBitrate > 0) nominalBitrate *= 1000;
				}
				
				if (this.params.containsKey(KEY_LOWER_BITRATE)) {
					
					lowerBitrate = Integer.parseInt(this.params.get(KEY_LOWER_BITRATE));
					if (lowerBitrate > 0) lowerBitrate *= 1000;
				}
				
				if (this.params.containsKey(KEY_UPPER_BITRATE)) {
					
					upperBitrate = Integer.parseInt(this.params.get(KEY_UPPER_BITRATE));
					if (upperBitrate > 0) upperBitrate *= 1000;
				}
				
				// ABR keeps only the nominal target, and CBR pins lower and upper to nominal, so
				// CBR 192 passes 192000 three times. VBRM keeps all three values as read: lower
				// 96, nominal -1 and upper 256 give 96000, -1 and 256000.
				if (this.params.get(KEY_MODE).equals(KEY_MODE_ABR)) {
					
					lowerBitrate = -1;
					upperBitrate = -1;
				}
				else if (this.params.get(KEY_MODE).equals(KEY_MODE_CBR)) {
					
					lowerBitrate = nominalBitrate;
					upperBitrate = nominalBitrate;
				}
				
				// Порядок: верхний, номинальный, нижний битрейт
				enc_data = this.encoder.startManagedMode(chCount, sampleRate, upperBitrate, nominalBitrate, lowerBitrate);
			}
			
			for (byte [] portion: enc_data) {
					
				outputStream.write(portion);
			}
			
			encoderState = EncoderState.READY;
		} 
		catch (FileNotFoundException e) {
			
			encoderState = EncoderState.ERROR;
			e.printStackTrace();	
		}
		catch (IOException e) {
			
			encoderState = EncoderState.ERROR;
			e.printStackTrace();
		}
	}

	/**
	 * Ignores the block unless the encoder is READY. Otherwise copies each channel into its own
	 * float array in channel_mapping order, hands the arrays to the encoder and writes whatever
	 * bytes it returns.
	 */
	@Override
	public synchronized void putMemoryBlock(AudioBuffer memoryBlock) {
		
		if (encoderState == EncoderState.READY) {
			
			try {
			
				float [][] pcm_data = new float [memoryBlock.getChannels()][];
				int [] channel_mapping;
				
				// channel_mapping[i] is the source channel for encoder channel i; with 6 channels,
				// encoder channels 0 to 5 take source channels 0, 2, 1, 4, 5 and 3. With 1, 2 or 4
				// channels the source order is kept.
				switch (memoryBlock.getChannels()) {
				
					case 1: channel_mapping = new int [] {0};
							break;
		
					case 2: channel_mapping = new int [] {0, 1};
							break;
		
					case 3: channel_mapping = new int [] {0, 2, 1};
							break;
		
					case 4: channel_mapping = new int [] {0, 1, 2, 3};
							break;
			
					case 5: channel_mapping = new int [] {0, 2, 1, 3, 4};
							break;
		
					case 6: channel_mapping = new int [] {0, 2, 1, 4, 5, 3};
							break;
		
					case 7: channel_mapping = new int [] {0, 2, 1, 5, 6, 4, 3};
							break;
		
					case 8: channel_mapping = new int [] {0, 2, 1, 6, 7, 4, 5, 3};
							break;
			
					default: channel_mapping = null;
							 break;
				}
				
				for (int i = 0; i < memoryBlock.getChannels(); i++) {
					
					float [] channel = new float [memoryBlock.getSampleCount()];
					
					for (int j = 0; j < memoryBlock.getSampleCount(); j++) { 
						
						// 16-bit samples are copied as they are; 32-bit samples are shifted right
						// by 16 into the same range, so 0x40000000 becomes 16384. The floats stay
						// on this integer scale and are not normalized.
						switch (bitsPerSample) {
							
							case 16:	channel [j] =  (float) memoryBlock.getSample(channel_mapping [i], j);
										break;
							
							case 32:	channel [j] =  (float) (memoryBlock.getSample(channel_mapping [i], j) >> 16);
										break;
						}
						
					}
					
					pcm_data [i] = channel;
				}
				
				List <byte []> enc_data = this.encoder.sendNextData(pcm_data);
				
				for (byte [] portion: enc_data) {
					
					this.outputStream.write(portion);
				}
			}
			catch (IOException e) {
				
				// releaseEncoder is called while the state is still READY, since it does nothing
				// otherwise; ERROR is set only afterwards.
				releaseEncoder();
				encoderState = EncoderState.ERROR;
				e.printStackTrace();	
			}
		}
	}

	/**
	 * Writes the encoder's final byte portions, flushes and closes the stream, and returns to
	 * NOT_INITIALIZED, so a second call does nothing; outside READY it has no effect.
	 */
	@Override
	public synchronized void releaseEncoder() {
		
		if (encoderState == EncoderState.READY) {
			
			try {
				
				for (byte [] portion: encoder.releaseEncoder()) {
					
					this.outputStream.write(portion);
				}
				this.outputStream.flush();
				this.outputStream.close();
				encoderState = EncoderState.NOT_INITIALIZED;
			}
			catch (IOException e) {
				
				encoderState = EncoderState.ERROR;
				e.printStackTrace();	
			}
		}
	}

	@Override
	public EncoderState getEncoderState() {
		
		return encoderState;
	}

	/**
	 * Does the reverse of updateBitrateOptionsView, writing the checked mode and the bar positions
	 * to ParamStore as integer strings. Quality is stored in tenths, so 4.5 is stored as 45, and a
	 * cleared nominal checkbox stores "-1". Does nothing without a host.
	 */
	public void saveEncoderViewParams() {
		
		if (host != null) {
			
			final ParamStore paramStore = host.getStorage();
			
			if (rbVbrQ.isChecked()) {
				
				paramStore.setParam(this, KEY_MODE, KEY_MODE_VBRQ);
				paramStore.setParam(this, KEY_QUALITY, Integer.toString(mainSeekBar.getValue()));
			}
			else if (rbVbrM.isChecked()) {
					
				paramStore.setParam(this, KEY_MODE, KEY_MODE_VBRM);
				paramStore.setParam(this, KEY_LOWER_BITRATE, Integer.toString(mainSeekBar.getValue()));
				paramStore.setParam(this, KEY_UPPER_BITRATE, Integer.toString(upperSeekBar.getValue()));
					
				if (cbNominal.isChecked()) {
					
					paramStore.setParam(this, KEY_NOMINAL_BITRATE, Integer.toString(nominalSeekBar.getValue()));
				}
				else {
					
					paramStore.setParam(this, KEY_NOMINAL_BITRATE, "-1");
				}
			}
			else if (rbAbr.isChecked()) {
				
				paramStore.setParam(this, KEY_MODE, KEY_MODE_ABR);
				paramStore.setParam(this, KEY_NOMINAL_BITRATE, Integer.toString(mainSeekBar.getValue()));
			}
			else if (rbCbr.isChecked()) {
				
				paramStore.setParam(this, KEY_MODE, KEY_MODE_CBR);
				paramStore.setParam(this, KEY_NOMINAL_BITRATE, Integer.toString(mainSeekBar.getValue()));
			}
		}
	}
	
	/**
	 * For the tree-URI path this is the name returned when the file was created.
	 */
	public String getCurrentFileName() {
		
		return curFileName;
	}

}
