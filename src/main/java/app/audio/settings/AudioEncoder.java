/*
 * Base type for the audio encoders, plus a small registry over them. The static array fixes the
 * known encoder classes. Each lookup instantiates every one of them through its no-argument
 * constructor only to read its EncoderInfo name, builds a name-to-class map, and then creates the
 * requested class. A caller starts an encoding process, either into a tree Uri or onto a path,
 * then passes AudioBuffer blocks through putMemoryBlock while getEncoderState reports READY, and
 * finishes with releaseEncoder.
 */
package app.audio.settings;

import app.audio.WorkspaceManager;
import app.audio.ConfigurableModule;
import app.audio2.AudioBuffer;
import app.parcel.Pair;

import android.net.Uri;
import android.view.ViewGroup;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public abstract class AudioEncoder implements ConfigurableModule {

    /**
     * Order matters for getAvailableEncodersInfo, whose result follows this array index for index.
     */
    private static Class<? extends AudioEncoder>[] availableEncoders = new Class[]{BitDepthSettings.class, Mp3EncoderPanel.class, BitrateSettings.class, FlacEncoder.class, OpusEncoder.class, GaldaLioEncoder.class};

    public abstract void applyPresetToView(Map map);

    public abstract Map getCurrentViewParams();

    public abstract EncoderInfo getEncoderInfo();

    public abstract EncoderState getEncoderState();

    public abstract ViewGroup getParamsView();

    public abstract void putMemoryBlock(AudioBuffer audioBuffer);

    public abstract void releaseEncoder();

    public abstract Pair startEncodingProcess(Uri uri, String str, int i, int i2, int i3, Map map) throws FileNotFoundException;

    public abstract void startEncodingProcess(String str, int i, int i2, int i3, Map map);

    /**
     * The map is rebuilt on every call. A class whose no-argument constructor fails is left out.
     * When two classes report the same name, the later one in the array replaces the earlier.
     */
    private static HashMap buildEncoderMap() {
        HashMap hashMap = new HashMap();
        int i = 0;
        while (true) {
            Class<? extends AudioEncoder>[] encoders = availableEncoders;
            if (i >= encoders.length) {
                return hashMap;
            }
            try {
                hashMap.put(encoders[i].newInstance().getEncoderInfo().getName(), availableEncoders[i]);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            i++;
        }
    }

    /**
     * A slot stays null where instantiation failed, so callers must allow for null entries.
     */
    public static EncoderInfo[] getAvailableEncodersInfo() {
        Class<? extends AudioEncoder>[] encoders = availableEncoders;
        EncoderInfo[] encoderInfoArr = new EncoderInfo[encoders.length];
        for (int i = 0; i < encoders.length; i++) {
            try {
                encoderInfoArr[i] = encoders[i].newInstance().getEncoderInfo();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return encoderInfoArr;
    }

    /**
     * A name missing from the map gives a null class, so the call throws NullPointerException,
     * which these catches do not handle. Reflection failures return null.
     */
    public static AudioEncoder createEncoderByName(String str) {
        HashMap encoderMap = buildEncoderMap();
        try {
            return (AudioEncoder) ((Class) encoderMap.get(str)).newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Needs a public constructor taking WorkspaceManager. A missing constructor, or one that
     * throws, is caught and gives null.
     */
    public static AudioEncoder createEncoderByName(String str, WorkspaceManager appContext) {
        HashMap encoderMap = buildEncoderMap();
        try {
            return (AudioEncoder) ((Class) encoderMap.get(str)).getConstructor(WorkspaceManager.class).newInstance(appContext);
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }
    }
}
