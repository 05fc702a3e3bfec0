/*
 * Writes FLAC output through a native wrapper and provides the compression-level settings panel. A
 * start method resolves the compression level from the params map and opens the wrapper, either on
 * a path or on a file created inside a document tree, then sets the state to READY. putMemoryBlock
 * interleaves each buffer's samples and passes them on, and releaseEncoder closes the wrapper. The
 * host constructor also builds the slider panel, whose listener keeps currentViewParams in step
 * with the slider.
 */
package app.audio.settings;

import app.audio.WorkspaceManager;
import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.StoragePanel;
import app.audio2.AudioBuffer;
import app.parcel.Pair;
import strings.StringDecoder;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;
import ru.syleno.wrappers.FLACWrapper;

public final class FlacEncoder extends AudioEncoder implements LocalizedModule {
    private static final String KEY_LOCALIZED_LABEL;
    public static final String KEY_COMPRESSION_LEVEL;
    /**
     * Localized defaults, built once and shared by every instance.
     */
    private static HashMap<String, HashMap<String, String>> strings;
    /**
     * Both fields are set by resolveCompression, which puts its first argument into sampleRate and
     * its second into channels. They are read when the wrapper is built.
     */
    private int channels;
    private int sampleRate;
    private EncoderInfo encoderInfo;
    /**
     * Holds the map given to the last start call, or a fresh default map when that map was null.
     */
    private Map<String, String> params;
    private FLACWrapper flacWrapper;
    private EncoderState state;
    private HashMap<String, Map<String, String>> presets;
    private WorkspaceManager host;
    /**
     * Holds the values shown in the panel. Only the host constructor creates it, so it is null for
     * instances built without a host.
     */
    private HashMap<String, String> currentViewParams;
    private LinearLayout paramsView;
    private TextView valueLabel;
    private SeekBarHorizontal compressionSlider;

    static TextView getValueLabel(FlacEncoder encoder) {
        return encoder.valueLabel;
    }

    static Map getCurrentParams(FlacEncoder encoder) {
        return encoder.currentViewParams;
    }

    /**
     * Returns the compression level. A null map is replaced by one holding 4, and a map without
     * the key also yields 4. A present but non-numeric value throws NumberFormatException.
     */
    private int resolveCompression(int i, int i2, Map<String, String> map) {
        this.sampleRate = i;
        this.channels = i2;
        this.params = map;
        if (map == null) {
            this.params = new HashMap();
            this.params.put(KEY_COMPRESSION_LEVEL, "4");
        }
        return this.params.containsKey(KEY_COMPRESSION_LEVEL) ? Integer.parseInt(this.params.get(KEY_COMPRESSION_LEVEL)) : 4;
    }

    @Override
    public final Map<String, String> getCurrentViewParams() {
        return this.currentViewParams;
    }

    @Override
    public final ViewGroup getParamsView() {
        return this.paramsView;
    }

    @Override
    public final synchronized void putMemoryBlock(AudioBuffer audioBuffer) {
        // Blocks that arrive while the encoder is not READY are dropped silently.
        if (this.state == EncoderState.READY) {
            int i = 0;
            switch (audioBuffer.getBitDepth()) {
                case 16:
                    // Samples are interleaved frame by frame: with 2 channels, frame 3 of channel
                    // 1 lands at index 7.
                    int[] iArr = new int[(audioBuffer.getSampleCount() * audioBuffer.getChannels())];
                    while (i < iArr.length / audioBuffer.getChannels()) {
                        for (int i2 = 0; i2 < audioBuffer.getChannels(); i2++) {
                            iArr[(audioBuffer.getChannels() * i) + i2] = audioBuffer.getSample(i2, i);
                        }
                        i++;
                    }
                    this.flacWrapper.putData(iArr);
                    return;
                // The wrapper is opened at 16 bits, so 32-bit samples keep only their top 16 bits;
                // 0x12345678 becomes 0x1234.
                case 32:
                    int[] iArr2 = new int[(audioBuffer.getSampleCount() * audioBuffer.getChannels())];
                    while (i < iArr2.length / audioBuffer.getChannels()) {
                        for (int i3 = 0; i3 < audioBuffer.getChannels(); i3++) {
                            iArr2[(audioBuffer.getChannels() * i) + i3] = audioBuffer.getSample(i3, i) >> 16;
                        }
                        i++;
                    }
                    this.flacWrapper.putData(iArr2);
                    return;
                // Any other bit depth is ignored and writes nothing.
                default:
                    return;
            }
        }
    }

    @Override
    public final synchronized void releaseEncoder() {
        // Only a READY encoder has an open wrapper to close. The state is reset in every case, so
        // a second call closes nothing.
        if (this.state == EncoderState.READY) {
            this.flacWrapper.close();
        }
        this.state = EncoderState.NOT_INITIALIZED;
    }

    @Override
    public final synchronized void startEncodingProcess(String str, int i, int i2, int i3, Map map) {
        int compression = resolveCompression(i, i3, map);
        this.flacWrapper = new FLACWrapper(str, i, this.channels, 16, compression);
        this.state = EncoderState.READY;
    }

    @Override
    public final Pair startEncodingProcess(Uri uri, String str, int i, int i2, int i3, Map map) {
        Context hostContext = WorkspaceManager.getHostContext();
        // The suffix check ignores case, so "Take.FLAC" is kept as it is and "take" becomes
        // "take.flac".
        if (!str.toLowerCase().endsWith(".flac")) {
            str = str.concat(".flac");
        }
        DocumentFile fromTreeUri = DocumentFile.fromTreeUri(hostContext, uri);
        // If the Uri is not a writable directory tree, the method returns null and leaves the
        // state as it was.
        if (fromTreeUri != null && fromTreeUri.isDirectory() && fromTreeUri.canWrite()) {
            Pair createdFile = StoragePanel.createFileInTree(uri, str, "audio/flac");
            if (createdFile != null) {
                String fileName = (String) createdFile.getSecond();
                try {
                    ParcelFileDescriptor descriptor = hostContext.getContentResolver().openFileDescriptor((Uri) createdFile.getFirst(), "rw");
                    int compression = resolveCompression(i, i3, map);
                    // detachFd takes the raw descriptor out of the ParcelFileDescriptor's
                    // ownership and passes it to the wrapper.
                    this.flacWrapper = new FLACWrapper(descriptor.detachFd(), this.sampleRate, this.channels, 16, compression);
                    this.state = EncoderState.READY;
                    return createdFile;
                } catch (FileNotFoundException e) {
                    this.state = EncoderState.ERROR;
                    e.printStackTrace();
                    return null;
                }
            }
            // Reached when the file could not be created in the tree.
            this.state = EncoderState.ERROR;
        }
        return null;
    }

    @Override
    public final EncoderInfo getEncoderInfo() {
        // Built once per instance and then cached.
        if (this.encoderInfo == null) {
            String name = StringDecoder.ds(new byte[]{});
            String[] extensions = {StringDecoder.ds(new byte[]{}),
            StringDecoder.ds(new byte[]{})};
            this.encoderInfo = new EncoderInfo(name, extensions);
        }
        return this.encoderInfo;
    }

    @Override
    public final EncoderState getEncoderState() {
        return this.state;
    }

    @Override
    public final void applyPresetToView(Map map) {
        // Only moves the slider. A preset without the key leaves the slider where it is.
        if (map.containsKey(KEY_COMPRESSION_LEVEL)) {
            this.compressionSlider.setValue(Integer.parseInt((String) map.get(KEY_COMPRESSION_LEVEL)));
        }
    }

    @Override
    public final String getModuleName() {
        return getLocalizationModuleName();
    }

    @Override
    public final Map<String, String> getDefaultParams() {
        HashMap hashMap = new HashMap();
        hashMap.put(KEY_COMPRESSION_LEVEL, "4");
        return hashMap;
    }

    @Override
    public final void restoreDefaults() {
        // Only instances made with a host have the panel and slider.
        if (this.paramsView != null) {
            this.compressionSlider.setValue(4);
        }
    }

    @Override
    public final String getLocalizationModuleName() {
        return StringDecoder.ds(new byte[]{});
    }

    @Override
    public final Map<String, HashMap<String, String>> getDefaultLocalizedStrings() {
        if (strings == null) {
            strings = new HashMap();
            HashMap hashMap = new HashMap();
            hashMap.put(KEY_LOCALIZED_LABEL, StringDecoder.ds(new byte[]{}));
            strings.put(LocalizationManager.messageKey, hashMap);
        }
        return strings;
    }

    static {
        KEY_COMPRESSION_LEVEL = StringDecoder.ds(new byte[]{});
        KEY_LOCALIZED_LABEL = StringDecoder.ds(new byte[]{});
    }

    /**
     * No view is built here; AudioEncoder uses this form to read getEncoderInfo.
     */
    public FlacEncoder() {
        this.state = EncoderState.NOT_INITIALIZED;
        this.presets = new HashMap();
        initPresets();
    }

    public FlacEncoder(WorkspaceManager host) {
        this.state = EncoderState.NOT_INITIALIZED;
        this.presets = new HashMap();
        this.host = host;
        initPresets();
        if (this.host != null) {
            LocalizationManager navigatorTab = this.host.getLocalizer();
            this.currentViewParams = new HashMap();
            this.currentViewParams.put(KEY_COMPRESSION_LEVEL, "4");
            this.paramsView = (LinearLayout) WorkspaceManager.inflateLayout(2131492926);
            this.valueLabel = (TextView) this.paramsView.findViewById(2131296637);
            ((TextView) this.paramsView.findViewById(2131296636)).setText(navigatorTab.getMessageLabel(this, KEY_LOCALIZED_LABEL));
            this.compressionSlider = (SeekBarHorizontal) this.paramsView.findViewById(2131296635);
            this.compressionSlider.setMin(0);
            this.compressionSlider.setMax(8);
            this.compressionSlider.setChangeListener(new SeekBarListener(this, 0));
            // The stored value is parsed before use, so a saved value that is not an integer makes
            // the constructor throw NumberFormatException.
            String savedValue = this.host.getStorage().getParam(this, KEY_COMPRESSION_LEVEL);
            int parseInt = Integer.parseInt(savedValue);
            this.currentViewParams.put(KEY_COMPRESSION_LEVEL, savedValue);
            this.compressionSlider.setValue(parseInt);
        }
    }

    /**
     * Defines three named presets at levels 0, 4 and 8: the two ends and the middle of the
     * slider's 0 to 8 range.
     */
    private void initPresets() {
        Map hashMap = new HashMap();
        hashMap.put(KEY_COMPRESSION_LEVEL, "0");
        this.presets.put("Faster", hashMap);
        hashMap = new HashMap();
        hashMap.put(KEY_COMPRESSION_LEVEL, "4");
        this.presets.put("Medium", hashMap);
        hashMap = new HashMap();
        hashMap.put(KEY_COMPRESSION_LEVEL, "8");
        this.presets.put("Max compression", hashMap);
    }
}
