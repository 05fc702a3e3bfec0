/*
 * Writes PCM WAV files from incoming audio buffers and provides the settings panel that picks the
 * target sample rate and bit depth. The constructor builds the panel and preselects values either
 * from stored parameters or from the last selected session. A start method opens the output,
 * writes a 44-byte RIFF header with placeholder sizes and sets the state to READY. putMemoryBlock
 * then resamples each chunk when the rates differ, appends little-endian samples and counts the
 * bytes, and releaseEncoder flushes and patches both size fields from that count. The streams,
 * resampler and counter are instance state shared by these synchronized methods, so calls must run
 * in the order start, put, release.
 */
package app.audio.settings;

import app.audio.AudioSession;
import app.audio.ConverterLoader;
import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.ParamStore;
import app.audio.StoragePanel;
import app.audio.WorkspaceManager;
import app.audio2.AudioBuffer;
import app.audio2.SampleInputStream;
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

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.std.MyRadioButton;
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DropDownList;
import ru.syleno.wrappers.SpeexResampler;

/**
 * Implements LocalizedModule so that the label keys below are resolved through the localizer, with
 * this instance passed as the module.
 */
public final class BitDepthSettings extends AudioEncoder implements LocalizedModule {

    /**
     * Public, static and non-final, so these keys can be reassigned from outside; the constructor
     * uses them for ParamStore lookups and writeWavHeader uses them to read the params map.
     */
    public static String sampleRateKey = StringDecoder.ds(new byte[]{});
    public static String bitDepthKey = StringDecoder.ds(new byte[]{});
    /**
     * Keys for the three text labels; they are resolved with getMessageLabel and given default
     * texts under messageKey in getDefaultLocalizedStrings.
     */
    private static final String labelKey1 = StringDecoder.ds(new byte[]{});
    private static final String labelKey2 = StringDecoder.ds(new byte[]{});
    private static final String labelKey3 = StringDecoder.ds(new byte[]{});
    /**
     * Keys for the four radio captions; they are resolved with getDialogLabel and grouped under
     * dialogKey in getDefaultLocalizedStrings.
     */
    private static final String bitsKey8 = StringDecoder.ds(new byte[]{});
    private static final String bitsKey16 = StringDecoder.ds(new byte[]{});
    private static final String bitsKey24 = StringDecoder.ds(new byte[]{});
    private static final String bitsKey32 = StringDecoder.ds(new byte[]{});

    /**
     * Static lazy cache shared by all instances; it is built on the first call to
     * getDefaultLocalizedStrings and reused after that.
     */
    private static HashMap localizedStrings;
    private WorkspaceManager host;
    /**
     * Created empty by the constructor; this class never adds entries itself, and the same map is
     * handed out by getCurrentViewParams and viewParamsOf.
     */
    private HashMap viewParams;
    private ParamStore settings;
    private LocalizationManager localizer;
    private ScrollView paramsLayout;
    private DropDownList sampleRateList;
    private MyRadioButton radio8;
    private MyRadioButton radio16;
    private MyRadioButton radio24;
    private MyRadioButton radio32;
    /**
     * Created only in writeWavHeader, when the requested output rate differs from the source rate;
     * putMemoryBlock uses it only when a chunk's rate differs from the output rate.
     */
    private SpeexResampler resampler;
    private Map params;
    /**
     * The output format that writeWavHeader sets from its arguments, with values found in params
     * taking precedence; putMemoryBlock converts every chunk to this depth.
     */
    private int bitDepth;
    private int channels;
    private int sampleRate;
    /**
     * Starts as NOT_INITIALIZED, becomes READY after a successful start and ERROR after an open or
     * write failure; putMemoryBlock ignores chunks unless the state is READY.
     */
    private EncoderState encoderState = EncoderState.NOT_INITIALIZED;
    /**
     * Kept so that releaseEncoder can pass the header values to patchHeaders.
     */
    private EncoderStats wavHeader;
    /**
     * Wraps a buffer over fileStream; patchHeaders seeks fileStream's channel directly, so
     * dataStream must be flushed before each seek or the buffered bytes would land at the wrong
     * offset.
     */
    private DataOutputStream dataStream;
    private FileOutputStream fileStream;
    private ParcelFileDescriptor descriptor = null;
    /**
     * Serves as the BufferedOutputStream size on the Uri path and as the frame count behind the
     * placeholder header sizes; for 16-bit stereo the placeholder dataSize is 2*2*8192 = 32768.
     */
    private int bufferSize = 8192;
    /**
     * Running total of sample bytes after the header; each chunk adds its sample count times the
     * output bytes per sample, so 1000 samples at 16 bits add 2000.
     */
    private int bytesWritten = 0;


    /**
     * Leaves host, settings and views unset, so only methods that do not touch them, such as
     * getDefaultParams or getEncoderInfo, work on an instance built this way.
     */
    public BitDepthSettings() {
    }

    public BitDepthSettings(WorkspaceManager workspaceManager) {

        host = workspaceManager;
        viewParams = new HashMap();
        settings = host.getStorage();
        localizer = host.getLocalizer();

        // The inflated layout is placed inside a ScrollView so the panel can scroll; getParamsView
        // returns this wrapper.
        paramsLayout = new ScrollView(WorkspaceManager.getHostContext());
        LinearLayout inflatedView = (LinearLayout) WorkspaceManager.inflateLayout(R.layout.params_bit_depth_settings);
        paramsLayout.addView(inflatedView);
        sampleRateList = (DropDownList) inflatedView.findViewById(R.id.comboSampleRate);
        radio8 = (MyRadioButton) inflatedView.findViewById(R.id.radio8);
        radio16 = (MyRadioButton) inflatedView.findViewById(R.id.radio16);
        radio24 = (MyRadioButton) inflatedView.findViewById(R.id.radio24);
        radio32 = (MyRadioButton) inflatedView.findViewById(R.id.radio32);

        // The insertion order fixes the list indexes 0 to 9 that selectItem uses below; the stored
        // sample rate parameter is one of these indexes, so index 4 is the 44.1 entry.
        ChipGroup sampleRateModel = new ChipGroup();
        String hzKey = localizer.getString(LocalizationManager.defaultKeyS);

        // The first argument is the item value and the second is the display text, which gets the
        // localized unit suffix.
        sampleRateModel.addItem("8000", "8 " + hzKey);
        sampleRateModel.addItem("11025", "11 " + hzKey);
        sampleRateModel.addItem("16000", "16 " + hzKey);
        sampleRateModel.addItem("22050", "22 " + hzKey);
        sampleRateModel.addItem("44100", "44.1 " + hzKey);
        sampleRateModel.addItem("48000", "48 " + hzKey);
        sampleRateModel.addItem("88200", "88.2 " + hzKey);
        sampleRateModel.addItem("96000", "96 " + hzKey);
        sampleRateModel.addItem("", "176.4 " + hzKey);
        sampleRateModel.addItem("", "192 " + hzKey);

        sampleRateList.setAdapter(sampleRateModel);
        // The selection list and the radios report to listeners built with fixed indexes; radio
        // indexes 0 to 3 correspond to 8, 16, 24 and 32 bits.
        sampleRateList.setOnSelectionListener(new SeekBarListener(this, 2));
        radio8.setCheckedChangeListener(new BitDepthListener(this, 0));
        radio16.setCheckedChangeListener(new BitDepthListener(this, 1));
        radio24.setCheckedChangeListener(new BitDepthListener(this, 2));
        radio32.setCheckedChangeListener(new BitDepthListener(this, 3));

        TextView label1 = (TextView) inflatedView.findViewById(R.id.textView1);
        TextView label2 = (TextView) inflatedView.findViewById(R.id.textView2);
        TextView label3 = (TextView) inflatedView.findViewById(R.id.textView3);
        label1.setText(localizer.getMessageLabel(this, labelKey1));
        label2.setText(localizer.getMessageLabel(this, labelKey2));
        label3.setText(localizer.getMessageLabel(this, labelKey3));
        radio8.setText(localizer.getDialogLabel(this, bitsKey8));
        radio16.setText(localizer.getDialogLabel(this, bitsKey16));
        radio24.setText(localizer.getDialogLabel(this, bitsKey24));
        radio32.setText(localizer.getDialogLabel(this, bitsKey32));

        // Stored parameters drive the initial selection when ConverterLoader reports availability
        // or when there is no usable session (null, or a sample rate of zero or less); otherwise
        // the session's format is used.
        AudioSession lastSelectedSession = host.getPresetManager().getLastSelectedSession();
        if (ConverterLoader.isAvailable()
            || lastSelectedSession == null || lastSelectedSession.getSampleRate() <= 0) {
            try {
                String value;
                // The stored value is parsed as a list index, so "4" selects 44.1; a non-numeric
                // value throws NumberFormatException, and the catch below then resets to the
                // defaults.
                value = settings.getParam(this, sampleRateKey);
                if (value != null)
                    sampleRateList.selectItem(Integer.parseInt(value));
                value = settings.getParam(this, bitDepthKey);
                // A missing value leaves the radios as inflated, while an unrecognised value falls
                // back to 16 bits.
                if (value != null) {
                    if (value.equals("8"))
                        radio8.setChecked(true);
                    else if (value.equals("16"))
                        radio16.setChecked(true);
                    else if (value.equals("24"))
                        radio24.setChecked(true);
                    else if (value.equals("32"))
                        radio32.setChecked(true);
                    else radio16.setChecked(true);
                }
            } catch (Exception e) {
                // Any exception from parsing or selecting resets the panel to 16 bits and list
                // index 4.
                restoreDefaults();
            }
        } else {
            // This branch takes the initial selection from the last selected session instead of
            // from stored parameters.
            switch (lastSelectedSession.getBitDepth()) {
                case 8:
                    break;
                case 16:
                    radio16.setChecked(true);
                    break;
                case 24:
                    break;
                case 32:
                    radio32.setChecked(true);
                    break;
            }
            switch (lastSelectedSession.getChannels()) {
                case 8000:
                    sampleRateList.selectItem(0);
                    break;
                case 11025:
                    sampleRateList.selectItem(1);
                    break;
                case 16000:
                    sampleRateList.selectItem(2);
                    break;
                case 22050:
                    sampleRateList.selectItem(3);
                    break;
                case 44100:
                    sampleRateList.selectItem(4);
                    break;
                case 48000:
                    sampleRateList.selectItem(5);
                    break;
                case 88200:
                    sampleRateList.selectItem(6);
                    break;
                case 96000:
                    sampleRateList.selectItem(7);
                    break;
                case 176400:
                    sampleRateList.selectItem(8);
                    break;
                case 192000:
                    sampleRateList.selectItem(9);
                    break;
            }
        }
    }

    /**
     * Package-level static access to another instance's view params map.
     */
    static Map viewParamsOf(BitDepthSettings caller) {
        return caller.viewParams;
    }

    /**
     * Ignores the given map, so presets are not applied to the controls here.
     */
    @Override
    public final void applyPresetToView(Map m) {
    }

    @Override
    public final Map getCurrentViewParams() {
        return viewParams;
    }

    @Override
    public final Map getDefaultLocalizedStrings() {
        // Builds a two-level map once, with messageKey mapping the label keys to texts and
        // dialogKey mapping the radio keys to texts, then returns the cached result on later
        // calls.
        if (localizedStrings == null) {
            HashMap entry = new HashMap<String, String>();
            String messageLabel1 = StringDecoder.ds(new byte[]{});
            entry.put(labelKey1, messageLabel1);
            String messageLabel2 = StringDecoder.ds(new byte[]{});
            entry.put(labelKey2, messageLabel2);
            String messageLabel3 = StringDecoder.ds(new byte[]{});
            entry.put(labelKey3, messageLabel3);
            HashMap dialogEntry = new HashMap();
            String radioLabel8 = StringDecoder.ds(new byte[]{});
            dialogEntry.put(bitsKey8, radioLabel8);
            String radioLabel16 = StringDecoder.ds(new byte[]{});
            dialogEntry.put(bitsKey16, radioLabel16);
            String radioLabel24 = StringDecoder.ds(new byte[]{});
            dialogEntry.put(bitsKey24, radioLabel24);
            String radioLabel32 = StringDecoder.ds(new byte[]{});
            dialogEntry.put(bitsKey32, radioLabel32);
            localizedStrings = new HashMap();
            localizedStrings.put(LocalizationManager.messageKey, entry);
            localizedStrings.put(LocalizationManager.dialogKey, dialogEntry);
        }
        return localizedStrings;
    }

    @Override
    public final Map getDefaultParams() {
        Map entry = new HashMap<String, String>();
        entry.put(bitDepthKey, "16");
        entry.put(sampleRateKey, "4");
        return entry;
    }

    @Override
    public final EncoderInfo getEncoderInfo() {
        String moduleName = StringDecoder.ds(new byte[]{});
        String[] fileExTags = new String[]{"wav"};
        String tabName1 = StringDecoder.ds(new byte[]{});
        String tabName2 = StringDecoder.ds(new byte[]{});
        // The EncoderInfo holds the module name and "wav" as its only file extension.
        EncoderInfo info = new EncoderInfo(moduleName, fileExTags);
        return info;
    }

    @Override
    public final EncoderState getEncoderState() {
        return encoderState;
    }

    @Override
    public final String getLocalizationModuleName() {
        return StringDecoder.ds(new byte[]{});
    }

    @Override
    public final String getModuleName() {
        // The module name is the same string as the localization module name.
        return getLocalizationModuleName();
    }

    @Override
    public final ViewGroup getParamsView() {
        return paramsLayout;
    }

    @Override
    public final synchronized void putMemoryBlock(AudioBuffer chunk) {
        if (encoderState == EncoderState.READY) {
            Object resamplingResult = null;
            if (sampleRate != chunk.getSampleRate()) {
                switch (chunk.getBitDepth()) {
                    case 16:
                        // Interleaved layout puts channel j of frame i at index i*channels + j, so
                        // in stereo the right sample of frame 3 lands at index 7.
                        short[] shortArr = new short[chunk.getSampleCount() * chunk.getChannels()];
                        for (int i = 0; i < chunk.getSampleCount(); i++) {
                            for (int j = 0; j < chunk.getChannels(); j++) {
                                shortArr[i * chunk.getChannels() + j] = (short) chunk.getSample(j, i);
                            }
                        }
                        resamplingResult = resampler.resampleInterleavedShort(shortArr);
                        break;
                    case 32:
                        short[] buf2byte = new short[chunk.getSampleCount() * chunk.getChannels()];
                        for (int i = 0; i < chunk.getSampleCount(); i++) {
                            for (int j = 0; j < chunk.getChannels(); j++) {
                                // Shifting right by 16 keeps the upper half for the 16-bit
                                // resampler; 0x12345678 becomes 0x1234.
                                buf2byte[i * chunk.getChannels() + j] = (short) (chunk.getSample(j, i) >> 16);
                            }
                        }
                        short[] buf2byte_res = resampler.resampleInterleavedShort(buf2byte);
                        // The resampled shorts are widened back to full int scale; 0x1234 becomes
                        // 0x12340000, with the low 16 bits now zero.
                        resamplingResult = new int[buf2byte_res.length];
                        for (int i = 0; i < buf2byte_res.length; i++) {
                            ((int[]) resamplingResult)[i] = buf2byte_res[i] << 16;
                        }
                        break;
                }
            } else {
                // At matching rates the samples are read without conversion; the casts below
                // expect short[] for 16-bit chunks and int[] for 32-bit chunks.
                SampleInputStream inStream = new SampleInputStream(chunk, null, 0, chunk.getSampleCount());
                resamplingResult = inStream.readSamples();
            }
            try {
                // The outer switch picks the output depth and the inner switch picks the chunk
                // depth; a chunk depth other than 16 or 32 writes nothing and adds nothing to
                // bytesWritten.
                switch (bitDepth) {
                    case 8:
                        switch (chunk.getBitDepth()) {
                            case 16:
                                for (int i = 0; i < ((short[]) resamplingResult).length; i++)
                                    dataStream.writeByte((((short[]) resamplingResult)[i] >> 8) + 128);
                                bytesWritten += ((short[]) resamplingResult).length;
                                break;
                            case 32:
                                for (int i = 0; i < ((int[]) resamplingResult).length; i++)
                                    dataStream.writeByte((((int[]) resamplingResult)[i] >> 24) + 128);
                                bytesWritten += ((int[]) resamplingResult).length;
                                break;
                        }
                        break;
                    case 16:
                        switch (chunk.getBitDepth()) {
                            case 16:
                                for (int i = 0; i < ((short[]) resamplingResult).length; i++)
                                    dataStream.writeShort(Short.reverseBytes(((short[]) resamplingResult)[i]));
                                bytesWritten += ((short[]) resamplingResult).length * 2;
                                break;
                            case 32:
                                for (int i = 0; i < ((int[]) resamplingResult).length; i++)
                                    dataStream.writeShort(Short.reverseBytes((short) (((int[]) resamplingResult)[i] >> 16)));
                                bytesWritten += ((int[]) resamplingResult).length * 2;
                                break;
                        }
                        break;
                    case 24:
                        // A single three-byte array is reused for every sample and written in
                        // little-endian order.
                        byte[] b = new byte[3];
                        switch (chunk.getBitDepth()) {
                            case 16:
                                for (int i = 0; i < ((short[]) resamplingResult).length; i++) {
                                    // b[0] stays at its initial zero in this branch, so the 16-bit
                                    // value is scaled up by 8 bits; 0x1234 is written as 00 34 12,
                                    // which is 0x123400.
                                    b[1] = (byte) (((short[]) resamplingResult)[i] & 0x00FF);
                                    b[2] = (byte) ((((short[]) resamplingResult)[i] & 0xFF00) >>> 8);
                                    dataStream.write(b);
                                }
                                bytesWritten += ((short[]) resamplingResult).length * 3;
                                break;
                            case 32:
                                for (int i = 0; i < ((int[]) resamplingResult).length; i++) {
                                    // The lowest byte is dropped; 0x12345678 is written as 56 34
                                    // 12.
                                    b[0] = (byte) ((((int[]) resamplingResult)[i] & 0x0000FF00) >>> 8);
                                    b[1] = (byte) ((((int[]) resamplingResult)[i] & 0x00FF0000) >>> 16);
                                    b[2] = (byte) ((((int[]) resamplingResult)[i] & 0xFF000000) >>> 24);
                                    dataStream.write(b);
                                }
                                bytesWritten += ((int[]) resamplingResult).length * 3;
                                break;
                        }
                        break;
                    case 32:
                        switch (chunk.getBitDepth()) {
                            case 16:
                                for (int i = 0; i < ((short[]) resamplingResult).length; i++)
                                    dataStream.writeInt(Integer.reverseBytes(((short[]) resamplingResult)[i] << 16));
                                bytesWritten += ((short[]) resamplingResult).length * 4;
                                break;
                            case 32:
                                for (int i = 0; i < ((int[]) resamplingResult).length; i++)
                                    dataStream.writeInt(Integer.reverseBytes(((int[]) resamplingResult)[i]));
                                bytesWritten += ((int[]) resamplingResult).length * 4;
                                break;
                        }
                        break;
                }
            } catch (IOException e) {
                // Once the state is ERROR, putMemoryBlock skips all later chunks.
                encoderState = EncoderState.ERROR;
                e.printStackTrace();
            }
        }
    }

    @Override
    public final synchronized void releaseEncoder() {
        try {
            if (dataStream != null) {
                dataStream.flush();
                patchHeaders(wavHeader, bytesWritten);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void restoreDefaults() {
            // Sets 16 bits and list index 4 (44.1), matching getDefaultParams.
            radio16.setChecked(true);
            sampleRateList.selectItem(4);
    }

    @Override
    public final synchronized Pair startEncodingProcess(Uri rootFolder, String outputFileName,
                                                 int sampleRate, int bitDepth, int channels, Map params) {
        try {
            Context context = WorkspaceManager.getHostContext();
            // The check ignores case, so "Take.WAV" is kept unchanged and "take" becomes
            // "take.wav".
            if (!outputFileName.toLowerCase().endsWith(".wav"))
                outputFileName += ".wav";
            Pair paramsPair = StoragePanel.createFileInTree(rootFolder, outputFileName, "audio/wav");
            if (paramsPair != null) {
                outputFileName = (String) paramsPair.getSecond();
                // The descriptor is opened in "rw" mode because patchHeaders later seeks back into
                // the header.
                descriptor = context.getContentResolver().openFileDescriptor((Uri) paramsPair.getFirst(), "rw");
                fileStream = new FileOutputStream(descriptor.getFileDescriptor());
                dataStream = new DataOutputStream(new BufferedOutputStream(fileStream, bufferSize));
                wavHeader = writeWavHeader(sampleRate, bitDepth, channels, params, dataStream);
                encoderState = EncoderState.READY;
                return paramsPair;
            } else {
                encoderState = EncoderState.ERROR;
                new FileNotFoundException("Can not create file " + outputFileName + ""
                                        + rootFolder.getPath());
            }
        } catch (FileNotFoundException e) {
            encoderState = EncoderState.ERROR;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final synchronized void startEncodingProcess(String fullPath, int datarate, int bitdepth,
                                                        int channels, Map config) {
        try {
            fileStream = new FileOutputStream(fullPath);
            dataStream = new DataOutputStream(new BufferedOutputStream(fileStream));
            wavHeader = writeWavHeader(datarate, bitdepth, channels, config, dataStream);
            encoderState = EncoderState.READY;
        } catch (FileNotFoundException e) {
            encoderState = EncoderState.ERROR;
            e.printStackTrace();
        }
    }

    /**
     * Stores the output format, lets values in params override the sample rate and depth, creates
     * a resampler when the rate changes, and writes the 44-byte header. For example, a source at
     * 48000 with a params rate of "44100" outputs at 44100 through a 48000-to-44100 resampler.
     */
    private EncoderStats writeWavHeader(int sampleRate, int bitDepth, int channels, Map params,
                                        DataOutputStream stream) {
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
        this.channels = channels;
        this.params = params;
        if (this.params == null)
            this.params = new HashMap();
        if (this.params.containsKey(sampleRateKey)) {
            this.sampleRate = Integer.parseInt((String) this.params.get(sampleRateKey));
        }
        if (this.params.containsKey(bitDepthKey)) {
            this.bitDepth = Integer.parseInt((String) this.params.get(bitDepthKey));
        }
        if (this.sampleRate != sampleRate) {
            // The arguments are the channel count, the source rate passed in and the resolved
            // output rate.
            resampler = new SpeexResampler(channels, sampleRate, this.sampleRate, 7);
        }
        EncoderStats header = new EncoderStats();
        header.channels = this.channels;
        header.sampleRate = this.sampleRate;
        // For each depth, byteRate = rate * channels * bytes and blockAlign = channels * bytes;
        // 44100 Hz stereo at 16 bits gives 176400 and 4. The sizes are placeholders that
        // patchHeaders replaces later.
        switch (this.bitDepth) {
            case 8:
                header.bitsPerSample = 8;
                header.byteRate = (long) this.sampleRate * this.channels;
                header.blockAlign = this.channels;
                // The RIFF size is 36 plus the data size, covering the WAVE tag (4 bytes), the fmt
                // chunk (24 bytes) and the data chunk header (8 bytes).
                header.riffSize = 36 + this.channels * bufferSize;
                header.dataSize = this.channels * bufferSize;
                break;
            case 16:
                header.bitsPerSample = 16;
                header.byteRate = (long) this.sampleRate * this.channels * 2;
                header.blockAlign = this.channels * 2;
                header.riffSize = 36 + this.channels * 2 * bufferSize;
                header.dataSize = this.channels * 2 * bufferSize;
                break;
            case 24:
                header.bitsPerSample = 24;
                header.byteRate = (long) this.sampleRate * this.channels * 3;
                header.blockAlign = this.channels * 3;
                header.riffSize = 36 + this.channels * 3 * bufferSize;
                header.dataSize = this.channels * 3 * bufferSize;
                break;
            case 32:
                header.bitsPerSample = 32;
                header.byteRate = (long) this.sampleRate * this.channels * 4;
                header.blockAlign = this.channels * 4;
                header.riffSize = 36 + this.channels * 4 * bufferSize;
                header.dataSize = this.channels * 4 * bufferSize;
                break;
        }
        header.format = 1163280727L; //WAVE
        header.audioFormat = 1;
        header.fmtId = 544501094L; //fmt tag
        header.fmtSize = 16L; //fmt chunk size
        header.dataId = 1635017060L; //data id
        try {
            // Each field is byte-reversed to little-endian and written in header order, 44 bytes
            // in total, so sample data starts at offset 44.
            stream.writeInt(Integer.reverseBytes(1179011410)); //RIFF
            stream.writeInt(Integer.reverseBytes((int) header.riffSize));
            stream.writeInt(Integer.reverseBytes((int) header.format));
            stream.writeInt(Integer.reverseBytes((int) header.fmtId));
            stream.writeInt(Integer.reverseBytes((int) header.fmtSize));
            stream.writeShort(Short.reverseBytes((short) header.audioFormat));
            stream.writeShort(Short.reverseBytes((short) header.channels));
            stream.writeInt(Integer.reverseBytes(header.sampleRate));
            stream.writeInt(Integer.reverseBytes((int) header.byteRate));
            stream.writeShort(Short.reverseBytes((short) header.blockAlign));
            stream.writeShort(Short.reverseBytes((short) header.bitsPerSample));
            stream.writeInt(Integer.reverseBytes((int) header.dataId));
            stream.writeInt(Integer.reverseBytes((int) header.dataSize));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return header;
    }

    /**
     * dataIndex is the byte count of the sample data. For 10000 bytes, the RIFF size field becomes
     * 10036 and the data size field becomes 10000.
     */
    private void patchHeaders(EncoderStats wavHeader, int dataIndex) {
        int bytesPerChunk = wavHeader.bitsPerSample / 8;
        /** Размер заголовка равен, если и только если
         *  data chunk следует сразу за fmt chunk*/
        long size = dataIndex + 36;
        /** Размер данных в теле audio chunk*/
        long size2 = dataIndex;
        try {
            // Seeks the channel to offset 4, where the RIFF size field sits.
            fileStream.getChannel().position(4);
            dataStream.writeInt(Integer.reverseBytes((int) size));
            // Flushing before the next seek pushes the field out at the current position; after
            // the four bytes the position is 8, and adding 32 reaches offset 40, the data size
            // field.
            dataStream.flush();
            fileStream.getChannel().position(fileStream.getChannel().position() + 32);
            dataStream.writeInt(Integer.reverseBytes((int) size2));
            dataStream.flush();
            // Closes the file stream once both fields have been written.
            fileStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
