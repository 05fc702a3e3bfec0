/*
 * Caches one channel's waveform as a bitmap of vertical min-to-max lines, one per pixel column of
 * the target WaveformView. draw rebuilds the bitmap only while dirty, reading peak pairs from the
 * AudioSession from startPosition and stepping by duration, then copies it to the given canvas on
 * every call. invalidate, invalidateCache and setChannel set dirty; setData swaps the source
 * without setting it.
 */
package app.waveform;

import app.audio.AudioSession;
import app.audio.effect.SpectralEffect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

final class WaveformCache {
    /**
     * Reused while it matches the target's size and recreated after a resize.
     */
    private Bitmap bitmap;

    /**
     * Starts true so the first draw always renders, and stays false after a rebuild until
     * something marks it again.
     */
    private boolean dirty;

    /**
     * Value passed to decibelsToGain, set through setChannel; the channel number used for reading
     * samples is index.
     */
    private int channel = 0;

    private long lastPosition = 0;

    private WaveformView target;

    private AudioSession  data;

    /**
     * Channel number passed to getSamples.
     */
    private int index;

    private int color;

    private Paint paint;

    public WaveformCache(AudioSession data, int channel, int color, WaveformView target) {
        dirty = true;
        this.index = channel;
        this.data = data;
        lastPosition = 0;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(2.0f);
        this.color = color;
        paint.setColor(this.color);
        this.target = target;
    }

    public static void invalidateCache(WaveformCache cache) {
        cache.dirty = true;
    }

    public final void draw(Canvas canvas, long startPosition, long duration) {
        if(dirty) {
            if (bitmap == null || bitmap.getWidth() != target.getWidth() || bitmap.getHeight() != target.getHeight()) {
                bitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // Erasing to 0 clears a reused bitmap to transparent so old columns do not show
            // through.
            bitmap.eraseColor(0);

            Canvas canvas1 = new Canvas(bitmap);

            long position = startPosition;

            for(int i = 0; i < canvas1.getWidth(); ++i) {
                short[] peaks = this.data.getSamples(this.index, position - lastPosition);

                if (peaks != null) {

                    int newPeak1 = (int) ((double) peaks[0] * SpectralEffect.decibelsToGain((double) this.channel));
                    // Maps a 16-bit peak to a row with the center at half the height and 32767 at
                    // the top: with height 200, peak 16383 gives 100 - int(16383 * 100 / 32767) =
                    // 100 - 49 = 51.
                    short drawPeaks1 = (short) (target.getHeight() / 2 - (int) ((double) newPeak1 * ((double) (target.getHeight() / 2) / 32767.0D)));
                    int newPeak2 = (int) ((double) peaks[1] * SpectralEffect.decibelsToGain(this.channel));
                    short drawPeaks2 = (short) (target.getHeight() / 2 - (int) ((double) newPeak2 * ((double) (target.getHeight() / 2) / 32767.0D)));

                    canvas1.drawLine((float) i, (float) drawPeaks1, (float) i, (float) drawPeaks2, paint);

                    position += duration;
                }
            }

            dirty = false;
        }

        if(bitmap != null) {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, (Paint) null);
        }
    }

    public final void invalidate() {
        dirty = true;
    }

    /**
     * dirty is left unchanged, so callers mark the cache themselves, as WaveformView.setSource
     * does.
     */
    public final void setData(AudioSession src, int channel) {
        this.data = src;
        this.index = channel;
    }

    public final void setChannel(int s) {
        channel = s;
        dirty = true;
    }
}
