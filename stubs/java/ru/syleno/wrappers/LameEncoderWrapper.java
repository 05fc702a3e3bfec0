package ru.syleno.wrappers;

// Stands in for the maker's native LAME wrapper (ru.syleno.wrappers.LameEncoderWrapper), which the
// first commit calls but does not hold. Only the members Mp3EncoderPanel calls; the MP3 frames come
// from de.sciss:jump3r (a Java port of LAME). Its encoder takes bitrate, channel mode, quality and
// VBR on/off and the output sample rate: an ABR request is encoded at the ABR bitrate, and lowpass
// and highpass are kept but left to the encoder's own choice.

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.VBRTag;

public final class LameEncoderWrapper {

    public enum VbrMode { VBR_OFF, VBR_DEFAULT, VBR_ABR }

    public enum StereoMode { STEREO, JOINT_STEREO, MONO }

    private final int sampleRate;
    private final int channels;
    private int bitrate = 128;
    private VbrMode vbrMode = VbrMode.VBR_OFF;
    private int vbrQuality = 4;
    private int abrValue = 128;
    private int encoderQuality = LameEncoder.QUALITY_MIDDLE;
    private int outputSampleRate;
    private StereoMode stereoMode;
    private int lowpass;
    private int highpass;
    private LameEncoder encoder;

    /** The input is 16-bit interleaved stereo at sampleRate; channels is the source's count. */
    public LameEncoderWrapper(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public void setBitrate(int kbps) { this.bitrate = kbps; }

    public void setVbrMode(VbrMode mode) { this.vbrMode = mode; }

    public void setVbrQuality(int quality) { this.vbrQuality = quality; }

    public void setAbrValue(int kbps) { this.abrValue = kbps; }

    public void setEncoderQuality(int quality) { this.encoderQuality = quality; }

    public void setOutputSampleRate(int rate) { this.outputSampleRate = rate; }

    public void setStereoMode(StereoMode mode) { this.stereoMode = mode; }

    public void setLowpass(int hz) { this.lowpass = hz; }

    public void setHighpass(int hz) { this.highpass = hz; }

    public void startEncoding() {
        AudioFormat source = new AudioFormat(sampleRate, 16, 2, true, false);
        int channelMode = LameEncoder.CHANNEL_MODE_AUTO;
        if (stereoMode == StereoMode.MONO) {
            channelMode = LameEncoder.CHANNEL_MODE_MONO;
        } else if (stereoMode == StereoMode.STEREO) {
            channelMode = LameEncoder.CHANNEL_MODE_STEREO;
        } else if (stereoMode == StereoMode.JOINT_STEREO) {
            channelMode = LameEncoder.CHANNEL_MODE_JOINT_STEREO;
        }
        boolean vbr = vbrMode == VbrMode.VBR_DEFAULT;
        int rate = vbrMode == VbrMode.VBR_ABR ? abrValue : bitrate;
        int quality = vbr ? vbrQuality : encoderQuality;
        encoder = new LameEncoder(source, rate, channelMode, quality, vbr);
        if (outputSampleRate > 0) {
            // the target format carries the output sample rate: LAME resamples to it
            encoder.setFormat(source, new AudioFormat(outputSampleRate, 16, 2, true, false));
        }
    }

    /** nsamples frames of interleaved stereo; returns the MP3 bytes made so far, or null on failure. */
    public byte[] encodeInterleaved(short[] samples, int nsamples) {
        byte[] pcm = new byte[nsamples * 4];
        for (int i = 0; i < nsamples * 2; i++) {
            pcm[2 * i] = (byte) samples[i];
            pcm[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        byte[] out = new byte[encoder.getMP3BufferSize()];
        int chunk = encoder.getPCMBufferSize();
        java.io.ByteArrayOutputStream result = new java.io.ByteArrayOutputStream();
        for (int offset = 0; offset < pcm.length; offset += chunk) {
            int length = Math.min(chunk, pcm.length - offset);
            int written = encoder.encodeBuffer(pcm, offset, length, out);
            if (written < 0) {
                return null;
            }
            result.write(out, 0, written);
        }
        return result.toByteArray();
    }

    /** The last frames. */
    public byte[] flush() {
        byte[] out = new byte[encoder.getMP3BufferSize()];
        int written = encoder.encodeFinish(out);
        byte[] result = new byte[Math.max(0, written)];
        System.arraycopy(out, 0, result, 0, result.length);
        return result;
    }

    /**
     * The LAME tag frame (frame count, encoder delay and padding) that takes the place of the empty
     * first frame once the stream is flushed. jump3r's LameEncoder keeps its flags and tag writer
     * to itself: they are reached by reflection.
     */
    public byte[] getLametagFrame() {
        try {
            java.lang.reflect.Field flags = LameEncoder.class.getDeclaredField("gfp");
            java.lang.reflect.Field tag = LameEncoder.class.getDeclaredField("vbr");
            flags.setAccessible(true);
            tag.setAccessible(true);
            byte[] frame = new byte[VBRTag.MAXFRAMESIZE];
            int size = ((VBRTag) tag.get(encoder)).getLameTagFrame((LameGlobalFlags) flags.get(encoder), frame);
            return java.util.Arrays.copyOf(frame, Math.max(0, size));
        } catch (ReflectiveOperationException e) {
            return new byte[0];
        }
    }

    public void close() {
        if (encoder != null) {
            encoder.close();
        }
    }
}
