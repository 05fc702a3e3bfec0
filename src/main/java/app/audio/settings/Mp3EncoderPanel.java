/*
 * Builds the MP3 settings panel and runs one MP3 encoding session at a time. The constructor
 * inflates the layout, sets localized labels, attaches listener objects to the sliders, radios and
 * checkboxes, and then loads the saved parameters through applyParams. applySeekValue writes
 * encoder values into currentParams, and getCurrentViewParams hands that map out;
 * applyPresetToView turns such a map back into slider positions. Encoding must go in order: a
 * startEncodingProcess overload opens the output descriptor and configureEncoder builds the LAME
 * wrapper, putMemoryBlock writes encoded blocks while the state is READY, and releaseEncoder
 * flushes, patches the file start and closes everything.
 */
package app.audio.settings;

import strings.StringDecoder;
import ru.syleno.audio.audioeditor.R;
import app.audio.StoragePanel;
import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.StorageVolumes;
import app.audio.WorkspaceManager;
import app.audio2.AudioBuffer;
import app.help.FormatUtils;
import app.parcel.Pair;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.controls.std.MyRadioButton;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;
import ru.syleno.wrappers.LameEncoderWrapper;

/**
 * Acts as both an AudioEncoder and a LocalizedModule, so its label keys are resolved against the
 * strings returned by getDefaultLocalizedStrings.
 */
public final class Mp3EncoderPanel extends app.audio.settings.AudioEncoder implements LocalizedModule {

    /**
     * Keys of the encoder parameter map, holding decimal strings. configureEncoder and
     * applyPresetToView read them, and applySeekValue and initPresets write them.
     */
    public static final String KEY_BITRATE = StringDecoder.ds(new byte[]{});
    public static final String KEY_VBR_QUALITY = StringDecoder.ds(new byte[]{});
    public static final String KEY_ABR = StringDecoder.ds(new byte[]{});
    public static final String KEY_ENCODER_QUALITY = StringDecoder.ds(new byte[]{});
    public static final String KEY_LOWPASS = StringDecoder.ds(new byte[]{});
    public static final String KEY_HIGHPASS = StringDecoder.ds(new byte[]{});
    public static final String KEY_SAMPLE_RATE = StringDecoder.ds(new byte[]{});
    public static final String KEY_STEREO_MODE = StringDecoder.ds(new byte[]{});

    /**
     * Values stored under KEY_STEREO_MODE; configureEncoder and applyPresetToView compare them
     * with equals, and any other string leaves the stereo setting alone.
     */
    public static final String STEREO_MODE_MONO = StringDecoder.ds(new byte[]{});
    public static final String STEREO_MODE_STEREO = StringDecoder.ds(new byte[]{});
    public static final String STEREO_MODE_JOINT = StringDecoder.ds(new byte[]{});

    // Localization keys
    private static final String LABEL_BITRATE_MODE = StringDecoder.ds(new byte[]{});
    private static final String LABEL_BITRATE = StringDecoder.ds(new byte[]{});
    private static final String LABEL_VBR_QUALITY = StringDecoder.ds(new byte[]{});
    private static final String LABEL_ABR = StringDecoder.ds(new byte[]{});
    private static final String LABEL_SAMPLE_RATE = StringDecoder.ds(new byte[]{});
    private static final String LABEL_STEREO_MODE = StringDecoder.ds(new byte[]{});
    private static final String LABEL_ENCODER_QUALITY = StringDecoder.ds(new byte[]{});
    private static final String LABEL_LOWPASS = StringDecoder.ds(new byte[]{});
    private static final String LABEL_HIGHPASS = StringDecoder.ds(new byte[]{});

    /**
     * Button labels resolved with getDialogLabel, so getDefaultLocalizedStrings registers them in
     * the dialog group.
     */
    private static final String BITRATE_MODE_CBR = StringDecoder.ds(new byte[]{});
    private static final String BITRATE_MODE_VBR = StringDecoder.ds(new byte[]{});
    private static final String BITRATE_MODE_ABR = StringDecoder.ds(new byte[]{});

    private static final String STEREO_MODE_MONO_LABEL = StringDecoder.ds(new byte[]{});
    private static final String STEREO_MODE_STEREO_LABEL = StringDecoder.ds(new byte[]{});
    private static final String STEREO_MODE_JOINT_LABEL = StringDecoder.ds(new byte[]{});

    /**
     * Checkbox labels resolved with getMenuLabel, registered in the menu group of the localization
     * cache.
     */
    private static final String LOWPASS_CHECKBOX_LABEL = StringDecoder.ds(new byte[]{});
    private static final String HIGHPASS_CHECKBOX_LABEL = StringDecoder.ds(new byte[]{});

    /**
     * Set only by the two-argument constructor. The no-argument constructor leaves host,
     * localizer, currentParams and every view null, so view methods need the two-argument form.
     */
    private WorkspaceManager host;

    /**
     * Live map that applySeekValue fills; getCurrentViewParams returns this same object rather
     * than a copy.
     */
    private HashMap currentParams;
    /**
     * Named presets, filled by initPresets with a fresh params map for each name.
     */
    private HashMap presetsByName = new HashMap();

    /**
     * Starts as NOT_INITIALIZED. startEncodingProcess sets READY, a failure sets ERROR, and
     * releaseEncoder goes back to NOT_INITIALIZED; putMemoryBlock and releaseEncoder act only in
     * READY.
     */
    private EncoderState encoderState = EncoderState.NOT_INITIALIZED;

    private LocalizationManager localizer;

    /**
     * CBR slider positions index this table: position 9 gives 96 and position 17 gives 320.
     */
    private int[] bitrates = new int[] {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 192, 224, 256, 320};
    /**
     * Sample-rate slider positions index this table: the default position 6 gives 32000 and
     * position 7 gives 44100.
     */
    private int[] sampleRates = new int[] {8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000};

    /**
     * Keys of the saved-settings map used by getDefaultParams and applyParams. Unlike the KEY_
     * constants, they hold slider positions and mode codes rather than encoder values.
     */
    public final String BITRATE_MODE_KEY = StringDecoder.ds(new byte[]{});
    public final String BITRATE_INDEX_KEY = StringDecoder.ds(new byte[]{});
    public final String SAMPLE_RATE_INDEX_KEY = StringDecoder.ds(new byte[]{});
    public final String STEREO_MODE_KEY = StringDecoder.ds(new byte[]{});
    public final String ENCODER_QUALITY_INDEX_KEY = StringDecoder.ds(new byte[]{});
    public final String LOWPASS_INDEX_KEY = StringDecoder.ds(new byte[]{});
    public final String HIGHPASS_INDEX_KEY = StringDecoder.ds(new byte[]{});

    /**
     * Set on each start of encoding; quality is clamped to at most 2 before configureEncoder
     * receives it.
     */
    private int channelCount, quality;

    private MyRadioButton cbrRadio, vbrRadio, abrRadio;
    private TextView bitrateValueLabel, vbrQualityValueLabel;
    private SeekBarHorizontal bitrateSeek, sampleRateSeek;
    private TextView sampleRateValueLabel;
    private SeekBarHorizontal encoderQualitySeek;
    private MyRadioButton monoRadio, stereoRadio, jointRadio;

    /**
     * Replaced on every configureEncoder call and closed either by releaseEncoder or when an
     * encode call returns null.
     */
    private LameEncoderWrapper encoder;
    /**
     * Opened by either startEncodingProcess overload, written by putMemoryBlock and
     * releaseEncoder, and closed only in releaseEncoder.
     */
    private ParcelFileDescriptor outputFileDescriptor;

    private TextView lowpassLabel, highpassLabel;
    private SeekBarHorizontal lowpassSeek, highpassSeek;
    private MyCheckBox lowpassCheckBox, highpassCheckBox;

    /**
     * Params of the running session; a null argument is replaced with an empty map so
     * configureEncoder can call containsKey on it.
     */
    private Map presetParams;

    private ScrollView paramsScroll;

    /**
     * Static, so every instance shares it; getDefaultLocalizedStrings builds it on its first call
     * and returns the same map after that.
     */
    private static HashMap LOCALIZED_STRINGS_CACHE;

    /**
     * Sets up presets only; no views or localizer exist, so this instance cannot run view methods.
     */
    public Mp3EncoderPanel () {
        initPresets();
    }

    /**
     * Steps run in a fixed order: views are looked up and wired first, and saved params are
     * applied last because applyParams touches nearly every view field.
     */
    public Mp3EncoderPanel (WorkspaceManager host) {
        this.host = host;
        localizer = host.getLocalizer();

        currentParams = new HashMap();

        // Every findViewById cast below assumes this layout holds the listed ids with matching
        // widget types; a mismatch throws ClassCastException or NullPointerException here.
        LinearLayout paramsPanel = (LinearLayout) WorkspaceManager.inflateLayout(R.layout.encoder_mp3_params);

        ((TextView) paramsPanel.findViewById(R.id.mp3_bitrate_mode_label)).setText(localizer.getMessageLabel(this, LABEL_BITRATE_MODE));
        ((TextView) paramsPanel.findViewById(R.id.mp3_sample_rate_label)).setText(localizer.getMessageLabel(this, LABEL_SAMPLE_RATE));
        ((TextView) paramsPanel.findViewById(R.id.mp3_stereo_mode_label)).setText(localizer.getMessageLabel(this, LABEL_STEREO_MODE));
        ((TextView) paramsPanel.findViewById(R.id.mp3_encoder_quality_label)).setText(localizer.getMessageLabel(this, LABEL_ENCODER_QUALITY));
        ((TextView) paramsPanel.findViewById(R.id.mp3_lowpass_label)).setText(localizer.getMessageLabel(this, LABEL_LOWPASS));
        ((TextView) paramsPanel.findViewById(R.id.mp3_highpass_label)).setText(localizer.getMessageLabel(this, LABEL_HIGHPASS));

        // Each radio gets its localized text and its own listener code: 2 to 4 for the bitrate
        // modes and 5 to 7 for the stereo modes further down.
        cbrRadio = (MyRadioButton) paramsPanel.findViewById(R.id.cbrRadio); cbrRadio.setText(localizer.getDialogLabel(this, BITRATE_MODE_CBR));
        vbrRadio = (MyRadioButton) paramsPanel.findViewById(R.id.vbrRadio); vbrRadio.setText(localizer.getDialogLabel(this, BITRATE_MODE_VBR));
        abrRadio = (MyRadioButton) paramsPanel.findViewById(R.id.abrRadio); abrRadio.setText(localizer.getDialogLabel(this, BITRATE_MODE_ABR));

        bitrateValueLabel = (TextView) paramsPanel.findViewById(R.id.mp3_bitrate_label_value);
        vbrQualityValueLabel = (TextView) paramsPanel.findViewById(R.id.mp3_vbr_quality_label_value);

        bitrateSeek = (SeekBarHorizontal) paramsPanel.findViewById(R.id.mp3_bitrate_seek);
        // The shared bitrate slider uses listener code 2; what it shows depends on the mode radio,
        // whose range is reset in applyPresetToView.
        bitrateSeek.setChangeListener(new SliderLabelListener(this, 2));
        cbrRadio.setCheckedChangeListener(new CheckBoxListener(this, 2));
        vbrRadio.setCheckedChangeListener(new CheckBoxListener(this, 3));
        abrRadio.setCheckedChangeListener(new CheckBoxListener(this, 4));

        sampleRateSeek = (SeekBarHorizontal) paramsPanel.findViewById(R.id.sampleRateSeek);
        sampleRateValueLabel = (TextView) paramsPanel.findViewById(R.id.sampleRateValueLabel);
        // Range 0 to 8 matches the sampleRates indices exactly, so any slider value is a valid
        // index.
        sampleRateSeek.setMin(0); sampleRateSeek.setMax(sampleRates.length - 1);
        sampleRateSeek.setChangeListener(new SliderLabelListener(this, 3));
        sampleRateSeek.setValue(6);

        encoderQualitySeek = (SeekBarHorizontal) paramsPanel.findViewById(R.id.mp3_encoder_quality_seek);
        // Encoder quality is a raw 0 to 9 value with no lookup table; the default position is 5.
        encoderQualitySeek.setMin(0); encoderQualitySeek.setMax(9);
        encoderQualitySeek.setChangeListener(new SliderLabelListener(this, 4));

        monoRadio = (MyRadioButton) paramsPanel.findViewById(R.id.monoRadio); monoRadio.setText(localizer.getDialogLabel(this, STEREO_MODE_MONO_LABEL));
        stereoRadio = (MyRadioButton) paramsPanel.findViewById(R.id.stereoRadio); stereoRadio.setText(localizer.getDialogLabel(this, STEREO_MODE_STEREO_LABEL));
        jointRadio = (MyRadioButton) paramsPanel.findViewById(R.id.jointRadio); jointRadio.setText(localizer.getDialogLabel(this, STEREO_MODE_JOINT_LABEL));

        monoRadio.setCheckedChangeListener(new CheckBoxListener(this, 5));
        stereoRadio.setCheckedChangeListener(new CheckBoxListener(this, 6));
        jointRadio.setCheckedChangeListener(new CheckBoxListener(this, 7));

        lowpassLabel = (TextView) paramsPanel.findViewById(R.id.lowpassLabel);
        highpassLabel = (TextView) paramsPanel.findViewById(R.id.highpassLabel);

        lowpassSeek = (SeekBarHorizontal) paramsPanel.findViewById(R.id.lowpassSeek);
        // The cutoff slider moves in steps of 32 up to 22000 and starts at its top end; the
        // highpass slider below starts at 0.
        lowpassSeek.setMin(0); lowpassSeek.setMax(22000); lowpassSeek.setStep(32);
        lowpassSeek.setChangeListener(new SliderLabelListener(this, 0));
        lowpassSeek.setValue(22000);

        highpassSeek = (SeekBarHorizontal) paramsPanel.findViewById(R.id.highpassSeek);
        highpassSeek.setMin(0); highpassSeek.setMax(22000); highpassSeek.setStep(32);
        highpassSeek.setChangeListener(new SliderLabelListener(this, 1));
        highpassSeek.setValue(0);

        lowpassCheckBox = (MyCheckBox) paramsPanel.findViewById(R.id.lowpassCheckBox);
        lowpassCheckBox.setText(localizer.getMenuLabel(this, LOWPASS_CHECKBOX_LABEL));
        lowpassCheckBox.setCheckedChangeListener(new CheckBoxListener(this, 0));

        highpassCheckBox = (MyCheckBox) paramsPanel.findViewById (R.id.highpassCheckBox);
        highpassCheckBox.setText(localizer.getMenuLabel(this, HIGHPASS_CHECKBOX_LABEL));
        highpassCheckBox.setCheckedChangeListener(new CheckBoxListener(this, 1));

        // The panel is wrapped in a ScrollView so getParamsView can return a scrollable container.
        paramsScroll = new ScrollView(WorkspaceManager.getHostContext());
        paramsScroll.addView(paramsPanel);
        paramsPanel.setLayoutParams(new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.MATCH_PARENT));

        initPresets();

        // Saved params must hold every key from getDefaultParams: applyParams calls equals and
        // parseInt on each value without null checks.
        applyParams(host.getStorage().getSavedParams(this));
    }

    /**
     * Static accessors return private fields of the given panel; the rest of this group follows
     * the same pattern.
     */
    static int[] getBitrates (Mp3EncoderPanel panel) {
        return panel.bitrates;
    }

    static LocalizationManager getLocalizer (Mp3EncoderPanel panel) {
        return panel.localizer;
    }

    static MyRadioButton getAbrRadio (Mp3EncoderPanel panel) {
        return panel.abrRadio;
    }

    static MyRadioButton getCbrRadio (Mp3EncoderPanel panel) {
        return panel.cbrRadio;
    }

    static MyRadioButton getVbrRadio (Mp3EncoderPanel panel) {
        return panel.vbrRadio;
    }

    static int[] getSampleRates (Mp3EncoderPanel panel) {
        return panel.sampleRates;
    }

    static SeekBarHorizontal getBitrateSeek (Mp3EncoderPanel panel) {
        return panel.bitrateSeek;
    }

    /**
     * Builds four presets. The first two set a CBR bitrate and the last two a VBR quality, each
     * with an encoder quality, and only the first also forces mono.
     */
    private void initPresets() {
        HashMap preset = new HashMap();
        preset.put(KEY_BITRATE, StringDecoder.ds(new byte[]{}));
        preset.put(KEY_STEREO_MODE, STEREO_MODE_MONO);
        preset.put(KEY_ENCODER_QUALITY, StringDecoder.ds(new byte[]{}));
        presetsByName.put(StringDecoder.ds(new byte[]{}), preset);

        preset = new HashMap();
        preset.put(KEY_BITRATE, StringDecoder.ds(new byte[]{}));
        preset.put(KEY_ENCODER_QUALITY, StringDecoder.ds(new byte[]{}));
        presetsByName.put(StringDecoder.ds(new byte[]{}), preset);

        preset = new HashMap();
        preset.put(KEY_VBR_QUALITY, StringDecoder.ds(new byte[]{}));
        preset.put(KEY_ENCODER_QUALITY, StringDecoder.ds(new byte[]{}));
        presetsByName.put(StringDecoder.ds(new byte[]{}), preset);

        preset = new HashMap();
        preset.put(KEY_VBR_QUALITY, StringDecoder.ds(new byte[]{}));
        preset.put(KEY_ENCODER_QUALITY, StringDecoder.ds(new byte[]{}));
        presetsByName.put(StringDecoder.ds(new byte[]{}), preset);
    }

    static SeekBarHorizontal getHighpassSeek (Mp3EncoderPanel panel) {
        return panel.highpassSeek;
    }

    static SeekBarHorizontal getLowpassSeek (Mp3EncoderPanel panel) {
        return panel.lowpassSeek;
    }

    static TextView getBitrateValueLabel (Mp3EncoderPanel panel) {
        return panel.bitrateValueLabel;
    }

    static TextView getVbrQualityValueLabel (Mp3EncoderPanel panel) {
        return panel.vbrQualityValueLabel;
    }

    static TextView getHighpassLabel (Mp3EncoderPanel panel) {
        return panel.highpassLabel;
    }

    static TextView getLowpassLabel (Mp3EncoderPanel panel) {
        return panel.lowpassLabel;
    }

    static TextView getSampleRateValueLabel (Mp3EncoderPanel panel) {
        return panel.sampleRateValueLabel;
    }

    static Map getCurrentParams (Mp3EncoderPanel panel) {
        return panel.currentParams;
    }

    /**
     * Converts a slider position into an encoder value for the bitrate mode given by mode. Each
     * branch removes the other two bitrate keys, so currentParams holds at most one of them. Mode
     * 0 indexes bitrates, so progress 11 stores "128", and a progress past 17 throws. Mode 1
     * stores 9 minus progress, so progress 2 stores "7". Mode 2 stores progress itself. Any other
     * mode only invalidates the bitrate slider.
     */
    static void applySeekValue (Mp3EncoderPanel panel, int progress, int mode, TextView seekLabel, TextView seekKeyLabel) {
        panel.bitrateSeek.invalidate();
        switch (mode) {
            case 0:
                seekLabel.setText(panel.localizer.getMessageLabel(panel, LABEL_BITRATE));
                String key = Integer.toString (panel.bitrates[progress]);
                panel.currentParams.put(KEY_BITRATE, key);
                panel.currentParams.remove(KEY_ABR); panel.currentParams.remove(KEY_VBR_QUALITY);
                FormatUtils.setTextWithUnit(panel.localizer, LocalizationManager.defaultKeyT, new StringBuilder().append(key).append (" "), seekKeyLabel); break;
            case 1:
                seekLabel.setText(panel.localizer.getMessageLabel(panel, LABEL_VBR_QUALITY)); key = Integer.toString(9 - progress);
                panel.currentParams.put(KEY_VBR_QUALITY, key); panel.currentParams.remove(KEY_BITRATE); panel.currentParams.remove(KEY_ABR);
                seekKeyLabel.setText("" + key); break;
            case 2:
                seekLabel.setText(panel.localizer.getMessageLabel(panel, LABEL_ABR)); key = Integer.toString(progress);
                panel.currentParams.put(KEY_ABR, key); panel.currentParams.remove(KEY_BITRATE); panel.currentParams.remove(KEY_VBR_QUALITY);
                FormatUtils.setTextWithUnit(panel.localizer, LocalizationManager.defaultKeyT, new StringBuilder("").append(key).append (" "), seekKeyLabel); break;
        }
    }

    /**
     * Each call builds a new wrapper. The bitrate keys are checked in a fixed order, CBR then VBR
     * then ABR, so if several are present only the first one found is applied. The optional
     * settings follow, and startEncoding comes last so it sees every setting. A non-numeric value
     * throws NumberFormatException from parseInt.
     */
    private void configureEncoder(Map params, int chan, int sampleRate) {
        encoder = new LameEncoderWrapper(chan, sampleRate);
        if (params.containsKey(KEY_BITRATE)) {
            int bitrate = Integer.parseInt((String) params.get(KEY_BITRATE));
            encoder.setBitrate(bitrate);
        } else if (params.containsKey(KEY_VBR_QUALITY)) {
            int vbrQuality = Integer.parseInt((String) params.get(KEY_VBR_QUALITY));
            encoder.setVbrMode(LameEncoderWrapper.VbrMode.VBR_DEFAULT);
            encoder.setVbrQuality(vbrQuality);
        } else if (params.containsKey(KEY_ABR)) {
            int abrQuality = Integer.parseInt((String) params.get(KEY_ABR));
            encoder.setVbrMode(LameEncoderWrapper.VbrMode.VBR_ABR);
            encoder.setAbrValue(abrQuality);
        }
        if (params.containsKey(KEY_ENCODER_QUALITY)) {
            int enc_quality = Integer.parseInt ((String) params.get(KEY_ENCODER_QUALITY));
            encoder.setEncoderQuality(enc_quality);
        }
        if (params.containsKey(KEY_SAMPLE_RATE)) {
            int rate = Integer.parseInt ((String) params.get(KEY_SAMPLE_RATE));
            encoder.setOutputSampleRate (rate);
        }
        if (params.containsKey(KEY_STEREO_MODE)) {
            String mode = (String) params.get (KEY_STEREO_MODE);
            // A stereo string matching none of the three constants sets no stereo mode, leaving
            // the wrapper's own default.
            if (mode.equals (STEREO_MODE_MONO)) encoder.setStereoMode (LameEncoderWrapper.StereoMode.MONO);
            else if (mode.equals (STEREO_MODE_STEREO)) encoder.setStereoMode (LameEncoderWrapper.StereoMode.STEREO);
            else if (mode.equals (STEREO_MODE_JOINT)) encoder.setStereoMode (LameEncoderWrapper.StereoMode.JOINT_STEREO);
        }
        if (params.containsKey(KEY_LOWPASS)) {
            int lowpass = Integer.parseInt ((String) params.get(KEY_LOWPASS));
            encoder.setLowpass(lowpass);
        }
        if (params.containsKey(KEY_HIGHPASS)) {
            int highpass = Integer.parseInt ((String) params.get (KEY_HIGHPASS));
            encoder.setHighpass(highpass);
        }
        encoder.startEncoding();
    }

    /**
     * Mode codes "0", "1" and "2" select a radio, and any other code selects none. Slider indices
     * go straight to setValue.
     */
    private void applyParams(Map params) {
        if (params.get(BITRATE_MODE_KEY).equals ("0")) cbrRadio.setChecked(true);
        if (params.get(BITRATE_MODE_KEY).equals ("1")) vbrRadio.setChecked(true);
        if (params.get(BITRATE_MODE_KEY).equals ("2")) abrRadio.setChecked(true);

        bitrateSeek.setValue (Integer.parseInt ((String)params.get(BITRATE_INDEX_KEY)));
        sampleRateSeek.setValue(Integer.parseInt ((String)params.get(SAMPLE_RATE_INDEX_KEY)));

        if (params.get(STEREO_MODE_KEY).equals ("0")) monoRadio.setChecked(true);
        if (params.get(STEREO_MODE_KEY).equals ("1")) stereoRadio.setChecked(true);
        if (params.get(STEREO_MODE_KEY).equals ("2")) jointRadio.setChecked(true);

        encoderQualitySeek.setValue(Integer.parseInt ((String)params.get (ENCODER_QUALITY_INDEX_KEY)));

        // A filter value of -1 unchecks the box and leaves the slider as it is, and 0 or more
        // checks it and moves the slider. A value below -1 changes neither.
        int lowpassValue = Integer.parseInt ((String) params.get(LOWPASS_INDEX_KEY));
        if (lowpassValue == -1) lowpassCheckBox.setChecked(false);
        else if (lowpassValue >= 0) {
            lowpassCheckBox.setChecked(true);
            lowpassSeek.setValue(lowpassValue);
        }
        int highpassValue = Integer.parseInt ((String) params.get(HIGHPASS_INDEX_KEY));
        if (highpassValue == -1) highpassCheckBox.setChecked(false);
        else if (highpassValue >= 0) {
            highpassCheckBox.setChecked(true);
            highpassSeek.setValue(highpassValue);
        }
        // Both checkboxes are notified after their state and sliders are set, highpass before
        // lowpass.
        highpassCheckBox.notifyCheckedChanged();
        lowpassCheckBox.notifyCheckedChanged();
    }

    @Override
    public void applyPresetToView(Map presetParams) {
        int pos; String brate;
        if (presetParams.containsKey (KEY_BITRATE)) {
            cbrRadio.setChecked(true);
            brate = (String) presetParams.get (KEY_BITRATE);
            // Linear search for the slider position: 192 ends at index 14, and an unlisted value
            // like 100 runs the loop out to 18.
            int bitrate = Integer.parseInt(brate), index = 0;
            for (int rate : bitrates) {
                if (rate == bitrate) break;
                index ++;
            }
            // an unknown bitrate falls back to the first position
            if (index >= bitrates.length) index = 0;
            bitrateSeek.setMin(0); bitrateSeek.setMax (bitrates.length - 1);
            bitrateSeek.setValue (index);
        }
        if (presetParams.containsKey (KEY_VBR_QUALITY)) {
            vbrRadio.setChecked(true);
            brate = (String) presetParams.get (KEY_VBR_QUALITY); int vbrQuality = Integer.parseInt (brate);
            // VBR uses a 0 to 9 range, mirrored: quality 2 places the slider at 7, which
            // applySeekValue mode 1 turns back into "2".
            bitrateSeek.setMin(0); bitrateSeek.setMax(9);
            bitrateSeek.setValue (9 - vbrQuality);
        }
        if (presetParams.containsKey (KEY_ABR)) {
            abrRadio.setChecked(true);
            brate = (String) presetParams.get(KEY_ABR); int abrKbitrate = Integer.parseInt (brate);
            // ABR uses the kbit value directly as the slider position, in the 8 to 320 range.
            bitrateSeek.setMin(8); bitrateSeek.setMax(320);
            bitrateSeek.setValue(abrKbitrate);
        }
        if (presetParams.containsKey(KEY_ENCODER_QUALITY)) {
            int enc_quality = Integer.parseInt ((String)presetParams.get (KEY_ENCODER_QUALITY));
            encoderQualitySeek.setValue(enc_quality);
        }
        if (presetParams.containsKey (KEY_STEREO_MODE)) {
            if (((String) presetParams.get (KEY_STEREO_MODE)).equals (STEREO_MODE_MONO)) monoRadio.setChecked(true);
            else if (((String) presetParams.get (KEY_STEREO_MODE)).equals (STEREO_MODE_STEREO)) stereoRadio.setChecked(true);
            else if (((String) presetParams.get (KEY_STEREO_MODE)).equals (STEREO_MODE_JOINT)) jointRadio.setChecked(true);
        }
        if (presetParams.containsKey (KEY_SAMPLE_RATE)) {
            // An unlisted rate leaves index at 0, so the slider falls back to 8000; 44100 gives
            // position 7.
            int sampleRate = Integer.parseInt((String)presetParams.get(KEY_SAMPLE_RATE)), index = 0;
            pos = 0;
            for (int rate : sampleRates) {
                if (rate == sampleRate) {
                    index = pos; break;
                }
                pos++;
            }
            sampleRateSeek.setValue(index);
        }
        // A filter key checks its box and sets the slider; if the key is absent, the checkbox
        // keeps its current state.
        if (presetParams.containsKey(KEY_LOWPASS)) {
            int lowpassValue = Integer.parseInt((String) presetParams.get (KEY_LOWPASS));
            lowpassCheckBox.setChecked(true);
            lowpassSeek.setValue(lowpassValue);
        }
        if (presetParams.containsKey(KEY_HIGHPASS)) {
            int highpassValue = Integer.parseInt ((String) presetParams.get(KEY_HIGHPASS));
            highpassCheckBox.setChecked(true);
            highpassSeek.setValue(highpassValue);

        }
    }

    @Override
    public Map getCurrentViewParams() {
        return currentParams;
    }

    @Override
    public Map getDefaultLocalizedStrings() {
        if (LOCALIZED_STRINGS_CACHE == null) {
            LOCALIZED_STRINGS_CACHE = new HashMap();
            HashMap messages = new HashMap();

            messages.put(LABEL_BITRATE_MODE, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_BITRATE, StringDecoder.ds(new byte[]{})); messages.put(LABEL_VBR_QUALITY, StringDecoder.ds(new byte[]{})); messages.put(LABEL_ABR, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_SAMPLE_RATE, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_STEREO_MODE, StringDecoder.ds(new byte[]{})); messages.put(LABEL_ENCODER_QUALITY, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_LOWPASS, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_HIGHPASS, StringDecoder.ds(new byte[]{}));
            HashMap menus = new HashMap();

            menus.put(LOWPASS_CHECKBOX_LABEL, StringDecoder.ds(new byte[]{}));
            menus.put(HIGHPASS_CHECKBOX_LABEL, StringDecoder.ds(new byte[]{}));
            HashMap buttons = new HashMap();

            buttons.put(BITRATE_MODE_CBR, StringDecoder.ds(new byte[]{}));
            buttons.put(BITRATE_MODE_VBR, StringDecoder.ds(new byte[]{}));
            buttons.put(BITRATE_MODE_ABR, StringDecoder.ds(new byte[]{}));
            buttons.put(STEREO_MODE_MONO_LABEL, StringDecoder.ds(new byte[]{}));
            buttons.put(STEREO_MODE_STEREO_LABEL, StringDecoder.ds(new byte[]{}));
            buttons.put(STEREO_MODE_JOINT_LABEL, StringDecoder.ds(new byte[]{}));

            LOCALIZED_STRINGS_CACHE.put(LocalizationManager.messageKey, messages);
            LOCALIZED_STRINGS_CACHE.put(LocalizationManager.menuKey, menus);
            LOCALIZED_STRINGS_CACHE.put(LocalizationManager.dialogKey, buttons);
        }
        return LOCALIZED_STRINGS_CACHE;
    }

    @Override
    public Map getDefaultParams() {
        // A new map on each call, so callers may change it. Traced: CBR at position 9 (96),
        // sample-rate position 6 (32000), joint stereo, encoder quality 5, and both filters at -1,
        // which applyParams shows as unchecked.
        HashMap defaultParams = new HashMap();
        defaultParams.put(BITRATE_MODE_KEY, "0");
        defaultParams.put(BITRATE_INDEX_KEY, "9");
        defaultParams.put(SAMPLE_RATE_INDEX_KEY, "6");
        defaultParams.put(STEREO_MODE_KEY, "2");
        defaultParams.put(ENCODER_QUALITY_INDEX_KEY, "5");
        defaultParams.put(LOWPASS_INDEX_KEY, "-1");
        defaultParams.put(HIGHPASS_INDEX_KEY, "-1");
        return defaultParams;
    }

    @Override
    public EncoderInfo getEncoderInfo() {
        String name = StringDecoder.ds(new byte[]{});
        String[] extensions = {StringDecoder.ds(new byte[]{}),
        StringDecoder.ds(new byte[]{})};
        return new EncoderInfo(name, extensions);
    }

    @Override
    public EncoderState getEncoderState() {
        return encoderState;
    }

    @Override
    public String getLocalizationModuleName() {
        return StringDecoder.ds(new byte[]{});
    }

    /**
     * Uses the localization module name, so both identifiers are always equal.
     */
    @Override
    public String getModuleName() {
        return getLocalizationModuleName();
    }

    @Override
    public ViewGroup getParamsView() {
        return paramsScroll;
    }

    @Override
    public synchronized void putMemoryBlock (AudioBuffer buf) {
        if (encoderState == EncoderState.READY) {
            short[] samples;
            byte[] res = null;
            if (buf.getChannels() == 1) {
                samples = buf.getInterleavedShorts(new int[] {0, 0});
                res = encoder.encodeInterleaved(samples, samples.length / 2);
            } else if (buf.getChannels() >= 2) {
                samples = buf.getInterleavedShorts(new int[] {0, 1});
                res = encoder.encodeInterleaved(samples, samples.length / 2);
            }
            // A null result also covers a buffer reporting zero channels. The encoder is closed
            // and the state set to ERROR, so later blocks and releaseEncoder do nothing.
            if (res == null) {
                encoder.close();
                encoderState = EncoderState.ERROR;
            } else try {
                // A failed write throws ErrnoException, which is rethrown unchecked; an
                // IOException is only printed.
                Os.write(outputFileDescriptor.getFileDescriptor(), res, 0, res.length);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ErrnoException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public synchronized void releaseEncoder() {
        if (encoderState == EncoderState.READY) {
            try {
                byte[] res = encoder.flush();
                if (res != null && res.length > 0) {
                    Os.write(outputFileDescriptor.getFileDescriptor(), res, 0, res.length);
                }
                byte[] lametagFrame = encoder.getLametagFrame();
                if (lametagFrame != null && lametagFrame.length > 0) {
                    // the LAME tag frame overwrites the start of the file
                    Os.lseek(outputFileDescriptor.getFileDescriptor(), 0L, OsConstants.SEEK_SET);
                    Os.write(outputFileDescriptor.getFileDescriptor(), lametagFrame, 0, lametagFrame.length);
                }
                // The descriptor is closed before the encoder, and the state goes back to
                // NOT_INITIALIZED only if every step succeeded.
                outputFileDescriptor.close();
                encoder.close();
                encoderState = EncoderState.NOT_INITIALIZED;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ErrnoException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void restoreDefaults() {
        applyParams (getDefaultParams());
    }

    @Override
    public synchronized void startEncodingProcess (String path, int channelCount, int sampleRate, int quality, Map params) {
        try {
            encoderState = EncoderState.READY;
            this.channelCount = channelCount;
            this.quality = quality;
            if (this.quality > 2) this.quality = 2;
            File outputFile = new File(StorageVolumes.resolvePath(path));
            outputFile.createNewFile();
            outputFileDescriptor = ParcelFileDescriptor.open(outputFile, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE);
            presetParams = params; if (presetParams == null) presetParams = new HashMap();
            configureEncoder(presetParams, this.channelCount, this.quality);
        } catch (FileNotFoundException e) {
            encoderState = EncoderState.ERROR;
            e.printStackTrace();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public synchronized Pair startEncodingProcess (Uri treeUri, String fileName, int channelCount, int sampleRate, int quality, Map params) {
        try {
            encoderState = EncoderState.READY;
            this.channelCount = channelCount;
            this.quality = quality;
            if (this.quality > 2) this.quality = 2;
            Context context = WorkspaceManager.getHostContext();
            DocumentFile folder = DocumentFile.fromTreeUri(context, treeUri);
            // The extension check ignores case: "Song.MP3" is left as is, while "song" becomes
            // "song.mp3". A null name passes through unchanged.
            if (fileName != null && !fileName.toLowerCase().endsWith(".mp3")) {
                fileName = fileName.concat(".mp3");
            }
            if (folder != null) {
                Pair created = StoragePanel.createFileInTree(folder.getUri(), fileName, "audio/mpeg");
                // A null result becomes an IOException, which the handler below turns into ERROR,
                // and the method then returns null.
                if (created == null) {
                    throw new IOException("Failed to open file " + fileName + " for writing");
                }
                String createdName = (String) created.getSecond();
                Uri createdUri = (Uri) created.getFirst();
                // Opened in "rw" mode because releaseEncoder seeks back to offset 0 to write the
                // tag frame.
                outputFileDescriptor = context.getContentResolver().openFileDescriptor(createdUri, "rw");
                presetParams = params; if (presetParams == null) presetParams = new HashMap();
                configureEncoder(presetParams, this.channelCount, this.quality);
                return created;
            }
        } catch (FileNotFoundException e) {
            encoderState = EncoderState.ERROR;
            e.printStackTrace();
        } catch (IOException e) {
            encoderState = EncoderState.ERROR;
            e.printStackTrace();
        }
        return null;
    }
}
