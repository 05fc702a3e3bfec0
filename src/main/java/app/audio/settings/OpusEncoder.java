/*
 * Supplies the Opus encoder: it builds a settings panel for channel, mode, stereo, bitrate,
 * complexity and frame-size values, and it writes PCM blocks to an Opus file through the OpusEnc
 * wrapper. The constructor that takes a WorkspaceManager inflates the layout, fills captions and
 * list items from the localizer, attaches listeners and loads the stored preset into the controls.
 * Encoding runs in order: a startEncodingProcess overload opens the target and sets the state to
 * READY, putMemoryBlock converts and passes on each buffer, and releaseEncoder closes the wrapper.
 * The encoding methods are synchronized on this instance, so a block write and a release never
 * overlap.
 */
package app.audio.settings;

import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.ParamStore;
import app.audio.StoragePanel;
import app.audio.WorkspaceManager;
import app.audio2.AudioBuffer;
import app.parcel.Pair;
import app.selector.ChipGroup;
import strings.StringDecoder;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.std.MyRadioButton;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DropDownList;
import ru.syleno.wrappers.OpusEnc;

public final class OpusEncoder extends AudioEncoder implements LocalizedModule {

    /**
     * Slider position, not a duration. restoreDefaults sets the frame-size bar to this raw index,
     * and 3 is the position that applyPresetToView uses for the string "20".
     */
    private static final int FRAME_DURATION_DEFAULT = 3;

    // Общие
    public static final String channelsKey = StringDecoder.ds(new byte[]{});
    /**
     * The three channel values match, in order, the items at positions 0, 1 and 2 of the channel
     * drop-down that the constructor builds.
     */
    public static final String channelsValue0 = StringDecoder.ds(new byte[]{});
    public static final String channelsValue1 = StringDecoder.ds(new byte[]{});
    public static final String channelsValue2 = StringDecoder.ds(new byte[]{});
    public static final String modeKey = StringDecoder.ds(new byte[]{});
    /**
     * The five mode values match positions 0 to 4 of the mode drop-down, in the order the
     * constructor adds them.
     */
    public static final String modeValue0 = StringDecoder.ds(new byte[]{});
    public static final String modeValue1 = StringDecoder.ds(new byte[]{});
    public static final String modeValue2 = StringDecoder.ds(new byte[]{});
    public static final String modeValue3 = StringDecoder.ds(new byte[]{});
    public static final String modeValue4 = StringDecoder.ds(new byte[]{});
    public static final String complexityKey = StringDecoder.ds(new byte[]{});

    public static final String bitrateKey = StringDecoder.ds(new byte[]{});


    //   Настройки этого энкодера

    public static final String stereoModeKey = StringDecoder.ds(new byte[]{});

    /**
     * Values 0, 1 and 2 map to the joint-stereo, stereo and mono radio buttons in both
     * restoreDefaults and applyPresetToView.
     */
    public static final String stereoModeValue0 = StringDecoder.ds(new byte[]{});
    public static final String stereoModeValue1 = StringDecoder.ds(new byte[]{});
    public static final String stereoModeValue2 = StringDecoder.ds(new byte[]{});

    public static final String frameSizeKey = StringDecoder.ds(new byte[]{});

    /**
     * The label keys are looked up through getMessageLabel, so they must exist in the messages
     * group that getDefaultLocalizedStrings builds.
     */
    private static final String labelChannels = StringDecoder.ds(new byte[]{});
    private static final String labelMode = StringDecoder.ds(new byte[]{});
    private static final String labelComplexity = StringDecoder.ds(new byte[]{});

    private static final String labelBitrate = StringDecoder.ds(new byte[]{});
    private static final String labelStereoMode = StringDecoder.ds(new byte[]{});

    private static final String labelFrameSize = StringDecoder.ds(new byte[]{});

    /**
     * The hint keys are read with getHintLabel and are defined in the hints group of
     * getDefaultLocalizedStrings.
     */
    private static final String channelsHint = StringDecoder.ds(new byte[]{});

    private static final String channelsHintStereo = StringDecoder.ds(new byte[]{});

    private static final String channelsHintMono = StringDecoder.ds(new byte[]{});

    private static final String modeHint = StringDecoder.ds(new byte[]{});

    private static final String modeHintLeft = StringDecoder.ds(new byte[]{});

    private static final String modeHintRight = StringDecoder.ds(new byte[]{});

    private static final String modeHintMid = StringDecoder.ds(new byte[]{});

    private static final String modeHintSide = StringDecoder.ds(new byte[]{});

    /**
     * These three keys are read with getDialogLabel for the radio-button texts and are defined in
     * the dialogs group.
     */
    private static final String stereoHintJoint = StringDecoder.ds(new byte[]{});
    private static final String stereoHintDual = StringDecoder.ds(new byte[]{});
    private static final String stereoHintMono = StringDecoder.ds(new byte[]{});



    /**
     * Set only by the constructor that takes a host. With the no-argument constructor this and all
     * the view fields stay null.
     */
    private LocalizationManager localizer;
    private WorkspaceManager host;
    /**
     * Wraps the inflated layout. getParamsView returns it, and applyPresetToView checks it to see
     * whether the views exist.
     */
    private ScrollView paramsScroll;

    // Настройка для энкодера
    private DropDownList channelsDropDown;
    private DropDownList modeDropDown;
    private MyRadioButton jointStereoRadio;
    private MyRadioButton stereoRadio;
    private MyRadioButton monoRadio;
    private SeekBarHorizontal bitrateBar;
    private SeekBarHorizontal frameSizeBar;
    private SeekBarHorizontal complexityBar;
    private TextView bitrateValueText;
    private TextView modeValueText;
    private TextView complexityValueText;

    /**
     * Returned directly by getCurrentViewParams, so callers share this live map rather than a
     * copy.
     */
    private HashMap paramsMap;
    /**
     * Set by startEncodingProcess and read by putMemoryBlock. channels is never above 2 once
     * encoding has started.
     */
    int sampleRate;
    int channels;
    int bitDepth;

    private OpusEnc encoder;
    /**
     * NOT_INITIALIZED until a startEncodingProcess overload finishes, then READY until
     * releaseEncoder. putMemoryBlock writes only in READY.
     */
    private EncoderState encoderState = EncoderState.NOT_INITIALIZED;
    private Map encoderParams;

    /**
     * Static, so it is built once and shared by every instance.
     */
    private static HashMap localizedStrings;

    /**
     * Creates no views or localizer. For this instance applyPresetToView returns at once because
     * paramsScroll is null.
     */
    public OpusEncoder() {
        new HashMap();
    }

    /**
     * These static accessors give other classes in this package access to private fields of a
     * given instance.
     */
    static LocalizationManager getLocalizer(OpusEncoder encoder) {
        return encoder.localizer;
    }

    static TextView getBitrateValueText(OpusEncoder encoder) {
        return encoder.bitrateValueText;
    }

    static TextView getComplexityValueText(OpusEncoder encoder) {
        return encoder.complexityValueText;
    }

    static TextView getModeValueText(OpusEncoder encoder) {
        return encoder.modeValueText;
    }

    static Map getParamsMap(OpusEncoder encoder) {
        return encoder.paramsMap;
    }

    /**
     * Builds the settings UI and then loads the saved values, in that order, so every control
     * exists and has its adapter or range before a value is applied.
     */
    public OpusEncoder(WorkspaceManager hostObj) {
        host = hostObj;

        localizer = host.getLocalizer();

        new HashMap();
        paramsMap = new HashMap();

        // Тянем и создаем нужные view
        paramsScroll = new ScrollView(WorkspaceManager.getHostContext());
        // The layout root must be a LinearLayout, or this cast throws.
        ViewGroup root = (LinearLayout) WorkspaceManager.inflateLayout(R.layout.opus_encoder_settings);
        paramsScroll.addView(root);

        TextView cap1;
        TextView cap2;
        TextView cap3;
        TextView cap4;
        TextView cap5;
        TextView cap6;

        cap1 = root.findViewById(R.id.opusChannelCaption);
        cap1.setText(localizer.getMessageLabel(this, labelChannels));
        cap2 = root.findViewById(R.id.opusModeCap);
        cap2.setText(localizer.getMessageLabel(this, labelMode));
        cap3 = root.findViewById(R.id.opusComplexCap);
        cap3.setText(localizer.getMessageLabel(this, labelComplexity));
        cap4 = root.findViewById(R.id.opusBitrateCap);
        cap4.setText(localizer.getMessageLabel(this, labelBitrate));
        bitrateValueText = root.findViewById(R.id.opusBitrateValue);
        cap5 = root.findViewById(R.id.opusStereoModeCap);
        cap5.setText(localizer.getMessageLabel(this, labelStereoMode));
        modeValueText = root.findViewById(R.id.opusStereoValue);

        cap6 = root.findViewById(R.id.opusFrameSizeCap);
        cap6.setText(localizer.getMessageLabel(this, labelFrameSize));
        complexityValueText = root.findViewById(R.id.opusComplexValue);

        channelsDropDown = (DropDownList) root.findViewById(R.id.opusNumOfChannelsList);
        modeDropDown = (DropDownList) root.findViewById(R.id.opusModeList);
        jointStereoRadio = (MyRadioButton) root.findViewById(R.id.opusJointStereoRadio);
        jointStereoRadio.setText(localizer.getDialogLabel(this, stereoHintJoint));
        stereoRadio = (MyRadioButton) root.findViewById(R.id.opusStereoRadio);
        stereoRadio.setText(localizer.getDialogLabel(this, stereoHintDual));
        monoRadio = (MyRadioButton) root.findViewById(R.id.opusMonoRadio);
        monoRadio.setText(localizer.getDialogLabel(this, stereoHintMono));
        bitrateBar = (SeekBarHorizontal) root.findViewById(R.id.opusBitrateSlider);
        frameSizeBar = (SeekBarHorizontal) root.findViewById(R.id.opusFrameSizeSlider);
        complexityBar = (SeekBarHorizontal) root.findViewById(R.id.opusComplexSlider);

        // Item order sets the selection indices that restoreDefaults and applyPresetToView use
        // with selectItem.
        ChipGroup chGr = new ChipGroup();
        chGr.addItem(channelsValue0, localizer.getHintLabel(this, channelsHint));
        chGr.addItem(channelsValue1, localizer.getHintLabel(this, channelsHintStereo));
        chGr.addItem(channelsValue2, localizer.getHintLabel(this, channelsHintMono));

        channelsDropDown.setAdapter(chGr);

        ChipGroup modeGr = new ChipGroup();
        modeGr.addItem(modeValue0, localizer.getHintLabel(this, modeHint));
        modeGr.addItem(modeValue1, localizer.getHintLabel(this, modeHintLeft));
        modeGr.addItem(modeValue2, localizer.getHintLabel(this, modeHintRight));
        modeGr.addItem(modeValue3, localizer.getHintLabel(this, modeHintMid));
        modeGr.addItem(modeValue4, localizer.getHintLabel(this, modeHintSide));

        modeDropDown.setAdapter(modeGr);

        // Each listener gets this instance and a distinct index. The listeners are attached before
        // the stored preset is applied below.
        jointStereoRadio.setCheckedChangeListener(new CheckBoxPresetListener(this, 0));
        stereoRadio.setCheckedChangeListener(new CheckBoxPresetListener(this, 1));
        monoRadio.setCheckedChangeListener(new CheckBoxPresetListener(this, 2));

        // Bitrate slider range is 6 to 510. The default of 128 from getDefaultParams falls inside
        // it.
        bitrateBar.setMin(6);
        bitrateBar.setMax(510);
        bitrateBar.setChangeListener(new SettingChangeListener(this, 0));
        complexityBar.setMin(0);
        complexityBar.setMax(10);
        complexityBar.setChangeListener(new SettingChangeListener(this, 1));
        // Six positions, 0 to 5, one for each frame-size string that applyPresetToView recognises.
        frameSizeBar.setMin(0);
        frameSizeBar.setMax(5);
        frameSizeBar.setChangeListener(new SettingChangeListener(this, 2));
        channelsDropDown.setOnSelectionListener(new SettingChangeListener(this, 3));
        modeDropDown.setOnSelectionListener(new SettingChangeListener(this, 4));

        ParamStore store = host.getStorage();

        // Выставляем сохраненное состояние вьюшки
        HashMap preset = new HashMap();
        // One entry is read from storage for every key. A missing or malformed value makes
        // applyPresetToView fall back to restoreDefaults.
        preset.put(channelsKey, store.getParam(this, channelsKey));
        preset.put(modeKey, store.getParam(this, modeKey));
        preset.put(complexityKey, store.getParam(this, complexityKey));
        preset.put(stereoModeKey, store.getParam(this, stereoModeKey));
        preset.put(bitrateKey, store.getParam(this, bitrateKey));
        preset.put(frameSizeKey, store.getParam(this, frameSizeKey));

        applyPresetToView(preset);
    }

    @Override
    public final synchronized Pair startEncodingProcess(Uri folderUri, String fileName, int sampleRate, int bitDepth, int
            channelsCount, Map encodingParams) {
        Context cont = WorkspaceManager.getHostContext();
        DocumentFile folder = DocumentFile.fromTreeUri(cont, folderUri);

        if (folder == null || !folder.isDirectory() || !folder.canWrite()) {
            return null;
        }

        // Создание файла
        if (!fileName.toLowerCase().endsWith(".opus")) fileName += ".opus";

        Pair p = StoragePanel.createFileInTree(folderUri, fileName, "audio/opus");
        if (p == null) return null;

        // The name returned by createFileInTree replaces the requested one, because the created
        // file may carry a different name.
        fileName = (String) p.getSecond();
        Uri resultFileUri = (Uri) p.getFirst();

        ParcelFileDescriptor d = null;
        try {
            // A missing file is rethrown unchecked, so this method has no checked exception in its
            // signature.
            d = cont.getContentResolver().openFileDescriptor(resultFileUri, "rw");
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }


        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
        this.channels = channelsCount;
        // Input with more channels is capped at 2. For example, 6 source channels give a stereo
        // encoder, and putMemoryBlock then reads only channels 0 and 1.
        if (this.channels > 2) this.channels = 2;

        encoderParams = encodingParams;
        if (encoderParams == null) encoderParams = new HashMap();
        // detachFd passes ownership of the raw descriptor to OpusEnc, and the ParcelFileDescriptor
        // no longer refers to it.
        encoder = new OpusEnc(d.detachFd(), this.sampleRate, this.channels);

        encoder.setEncoderParams(encoderParams);

        // READY is set only after the wrapper exists and has its parameters, so putMemoryBlock
        // never sees a half-built encoder.
        encoderState = EncoderState.READY;

        return p;
    }

    @Override
    public final synchronized void startEncodingProcess(String fileName, int sampleRate, int bitDepth, int channelsCount, Map encodingParams) {

        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
        this.channels = channelsCount;
        if (this.channels > 2) this.channels = 2;

        this.encoderParams = encodingParams;
        if (encoderParams == null) encoderParams = new HashMap();
        encoder = new OpusEnc(fileName, this.sampleRate, this.channels);

        encoder.setEncoderParams(encoderParams);

        encoderState = EncoderState.READY;
    }

    @Override
    public final synchronized void putMemoryBlock(AudioBuffer buffer) {

        // Blocks that arrive before start or after release are dropped without error.
        if (encoderState != EncoderState.READY) {
            return;
        }

        // Interleaved layout: sample i of channel ch goes to index channels*i+ch. With 2 channels
        // and 1024 samples the array holds 2048 shorts, and sample 3 of channel 1 lands at index
        // 7.
        short[] pcmInterleaved = new short[channels * buffer.getSampleCount()];

        for (int ch = 0; ch < channels; ch++) {
            switch (bitDepth) {
                case 16:
                    for (int i = 0; i < buffer.getSampleCount(); i++) {
                        pcmInterleaved[channels * i + ch] = (short) buffer.getSample(ch, i);
                    }
                    break;
                case 32:
                    for (int i = 0; i < buffer.getSampleCount(); i++) {
                        // 32-bit samples keep their top 16 bits through an arithmetic shift. For
                        // example, 0x12345678 becomes 0x1234, and negative values keep their sign.
                        pcmInterleaved[channels * i + ch] = (short) (buffer.getSample(ch, i) >> (32 - 16));
                    }
            }
        }

        encoder.writeInterleavedShorts(pcmInterleaved);
    }

    @Override
    public final synchronized void releaseEncoder() {
        // A second call, or a call before start, does nothing. After a close the state returns to
        // NOT_INITIALIZED, so later blocks are ignored.
        switch (encoderState) {
            case NOT_INITIALIZED:
                return;
            case READY:
                encoder.close();
                encoderState = EncoderState.NOT_INITIALIZED;
        }
    }

    //  Методы AudioEncoder
    @Override
    public final EncoderState getEncoderState() {
        // Not synchronized, so it can be read while another thread is inside an encoding method.
        return encoderState;
    }

    @Override
    public final ViewGroup getParamsView() {
        return paramsScroll;
    }

    @Override
    public final Map getCurrentViewParams() {
        return paramsMap;
    }

    @Override
    public final Map getDefaultParams() {
        // A new map on every call, with every value stored as a String, as applyPresetToView and
        // restoreDefaults expect.
        HashMap defaultParams = new HashMap();

        defaultParams.put(channelsKey, channelsValue0);
        defaultParams.put(modeKey, modeValue4);

        defaultParams.put(stereoModeKey, stereoModeValue1);

        defaultParams.put(bitrateKey, "128");
        defaultParams.put(complexityKey, "10");
        defaultParams.put(frameSizeKey, String.valueOf(FRAME_DURATION_DEFAULT));
        return defaultParams;
    }

    @Override
    public final void restoreDefaults() {
        // Pushes the defaults straight into the controls and does not go through
        // applyPresetToView. This avoids its frame-size string mapping, and the preset handler
        // cannot recurse back here.
        HashMap defaultParams = (HashMap) getDefaultParams();

        if (defaultParams.containsKey(channelsKey)) {
            String val = (String) defaultParams.get(channelsKey);
            if (val.equals(channelsValue0)) channelsDropDown.selectItem(0);
            else if (val.equals(channelsValue1)) channelsDropDown.selectItem(1);
            else if (val.equals(channelsValue2)) channelsDropDown.selectItem(2);
        }

        if (defaultParams.containsKey(modeKey)) {
            String val = (String) defaultParams.get(modeKey);
            // Each matched value selects the drop-down position its item was added at in the
            // constructor.
            if (val.equals(modeValue0)) modeDropDown.selectItem(0);
            else if (val.equals(modeValue1)) modeDropDown.selectItem(1);
            else if (val.equals(modeValue2)) modeDropDown.selectItem(2);
            else if (val.equals(modeValue3)) modeDropDown.selectItem(3);
            else if (val.equals(modeValue4)) modeDropDown.selectItem(4);
        }

        if (defaultParams.containsKey(stereoModeKey)) {
            String val = (String) defaultParams.get(stereoModeKey);
            if (val.equals(stereoModeValue0)) jointStereoRadio.setChecked(true);
            else if (val.equals(stereoModeValue1)) stereoRadio.setChecked(true);
            else if (val.equals(stereoModeValue2)) monoRadio.setChecked(true);
        }

        if (defaultParams.containsKey(bitrateKey)) {
            // Numeric defaults are parsed from their String form. Frame size is set as a raw
            // slider index.
            int val = Integer.parseInt((String) defaultParams.get(bitrateKey));
            bitrateBar.setValue(val);
        }

        if (defaultParams.containsKey(complexityKey)) {
            int val = Integer.parseInt((String) defaultParams.get(complexityKey));
            complexityBar.setValue(val);
        }

        if (defaultParams.containsKey(frameSizeKey)) {
            int val = Integer.parseInt((String) defaultParams.get(frameSizeKey));
            frameSizeBar.setValue(val);
        }
    }

    @Override
    public final void applyPresetToView(Map preset) {
        // Nothing to update when the no-argument constructor was used.
        if (paramsScroll == null) return;

        try {


            if (preset.containsKey(channelsKey)) {
                String val = (String) preset.get(channelsKey);
                // Only a recognised channel value changes the selection. Any other string leaves
                // the drop-down as it was.
                if (val.equals(channelsValue2)) channelsDropDown.selectItem(2);
                else if (val.equals(channelsValue1)) channelsDropDown.selectItem(1);
                else if (val.equals(channelsValue0)) channelsDropDown.selectItem(0);
            }

            if (preset.containsKey(modeKey)) {
                String val = (String) preset.get(modeKey);
                if (val.equals(modeValue0)) modeDropDown.selectItem(0);
                else if (val.equals(modeValue1)) modeDropDown.selectItem(1);
                else if (val.equals(modeValue2)) modeDropDown.selectItem(2);
                else if (val.equals(modeValue3)) modeDropDown.selectItem(3);
                else if (val.equals(modeValue4)) modeDropDown.selectItem(4);
            }


            if (preset.containsKey(complexityKey)) {
                int val = Integer.parseInt((String) preset.get(complexityKey));
                complexityBar.setValue(val);
            }

            if (preset.containsKey(stereoModeKey)) {
                String val = (String) preset.get(stereoModeKey);
                // Unlike the other choices, an unrecognised stereo value still selects joint
                // stereo.
                if (val.equals(stereoModeValue0)) jointStereoRadio.setChecked(true);
                else if (val.equals(stereoModeValue2)) monoRadio.setChecked(true);
                else if (val.equals(stereoModeValue1)) stereoRadio.setChecked(true);
                else jointStereoRadio.setChecked(true);
            }

            if (preset.containsKey(bitrateKey)) {
                int bitrateVal = Integer.parseInt((String) preset.get(bitrateKey));
                bitrateBar.setValue(bitrateVal);
            }

            if (preset.containsKey(frameSizeKey)) {
                String val = (String) preset.get(frameSizeKey);
                // Frame-size strings map to slider positions: "2.5" to 0, "5" to 1, "10" to 2,
                // "20" to 3, "40" to 4 and "60" to 5. Other strings leave the slider unchanged.
                if (val.equals("2.5")) frameSizeBar.setValue(0);
                else if (val.equals("5")) frameSizeBar.setValue(1);
                else if (val.equals("10")) frameSizeBar.setValue(2);
                else if (val.equals("20")) frameSizeBar.setValue(3);
                else if (val.equals("40")) frameSizeBar.setValue(4);
                else if (val.equals("60")) frameSizeBar.setValue(5);
            }

        } catch (Exception e) {
            // Any failure replaces the whole view state with the defaults, including settings that
            // were applied before the failure. A null value, a non-String value or a non-numeric
            // number all cause this.
            restoreDefaults();
        }
    }

    @Override
    public final EncoderInfo getEncoderInfo() {
        String descr = StringDecoder.ds(new byte[]{});
        // The only extension reported is "opus", the same one startEncodingProcess appends to file
        // names.
        String[] exts = {"opus"};
        StringDecoder.ds(new byte[]{});
        StringDecoder.ds(new byte[]{});
        return new EncoderInfo(descr, exts);
    }

    // Метод LocalizedModule
    @Override
    public final String getModuleName() {
        // Both names come from the same method, so this encoder uses a single module name.
        return getLocalizationModuleName();
    }

    @Override
    public final String getLocalizationModuleName() {
        return StringDecoder.ds(new byte[]{});
    }

    @Override
    public final Map getDefaultLocalizedStrings() {

        // Built only on the first call and then reused for every later call and every instance.
        if (localizedStrings == null) {
            localizedStrings = new HashMap();

            HashMap messages = new HashMap();
            messages.put(labelChannels, StringDecoder.ds(new byte[]{}));

            messages.put(labelMode, StringDecoder.ds(new byte[]{}));
            messages.put(labelComplexity, StringDecoder.ds(new byte[]{}));

            messages.put(labelBitrate, StringDecoder.ds(new byte[]{}));
            messages.put(labelStereoMode, StringDecoder.ds(new byte[]{}));

            messages.put(labelFrameSize, StringDecoder.ds(new byte[]{}));
            HashMap hints = new HashMap();
            hints.put(channelsHint, StringDecoder.ds(new byte[]{}));
            hints.put(channelsHintStereo, StringDecoder.ds(new byte[]{}));
            hints.put(channelsHintMono, StringDecoder.ds(new byte[]{}));
            hints.put(modeHint, StringDecoder.ds(new byte[]{}));
            hints.put(modeHintLeft, StringDecoder.ds(new byte[]{}));
            hints.put(modeHintRight, StringDecoder.ds(new byte[]{}));
            hints.put(modeHintMid, StringDecoder.ds(new byte[]{}));
            hints.put(modeHintSide, StringDecoder.ds(new byte[]{}));
            HashMap dialogs = new HashMap();

            dialogs.put(stereoHintJoint, StringDecoder.ds(new byte[]{}));
            dialogs.put(stereoHintDual, StringDecoder.ds(new byte[]{}));
            dialogs.put(stereoHintMono, StringDecoder.ds(new byte[]{}));

            // The three groups are stored under the LocalizationManager keys that match the
            // getMessageLabel, getHintLabel and getDialogLabel lookups the constructor makes.
            localizedStrings.put(LocalizationManager.messageKey, messages);
            localizedStrings.put(LocalizationManager.hintKey, hints);
            localizedStrings.put(LocalizationManager.dialogKey, dialogs);
        }

        return localizedStrings;
    }

}
