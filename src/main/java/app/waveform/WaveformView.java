/*
 * Draws one channel of the audio source as a waveform on a GraphView, choosing a mode from zoom,
 * the number of samples per pixel column. Below 200 it decodes the visible range into an
 * AudioBuffer and traces a path through one sample per column; otherwise it hands drawing to a
 * WaveformCache, which keeps a bitmap of min-to-max lines. needsRedraw, setPosition, setSource and
 * setGain all mark that cache dirty so its bitmap is rebuilt on the next draw, and volume is the
 * gain passed to decibelsToGain in both modes.
 */
package app.waveform;

import app.audio.AudioSession;
import app.audio.TimeRange;
import app.audio.effect.SpectralEffect;
import app.audio2.AudioBuffer;
import app.pkg.DivUtils;

import ru.syleno.audio.audioeditor.controls.graph.GraphView;
import ru.syleno.audio.audioeditor.controls.graph.PeakEditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import ru.syleno.audio.audioeditor.R;

public final class WaveformView extends GraphView {

    private int color1;

    private int color2;

    /**
     * Created on first need by setPeakEditor or by a bar-mode drawExtras.
     */
    private WaveformCache cache;

    /**
     * Gain given to setGain and passed to decibelsToGain in path mode; the cache receives the same
     * value.
     */
    private int volume;

    private Paint paint;

    private Paint fillPaint2;

    public WaveformView(final Context context) {
        super(context);
        color1 = DivUtils.getColorCompat(getResources(), R.color.waveformColor);
        color2 = DivUtils.getColorCompat(getResources(), R.color.waveformColor);
        paint = new Paint();
        paint.setStrokeWidth(2.0F);
        paint.setColor(color1);
        paint.setStyle(Paint.Style.STROKE);
        this.fillPaint2 = new Paint();
        fillPaint2.setStrokeWidth(1.0F);
        fillPaint2.setColor(color2);
        fillPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint2.setAlpha(90);
        invalidate();
    }

    @Override
    protected final void drawExtras(final Canvas canvas) {
        long centerY = (long) (getHeight() / 2);
        long position = super.position;
        long duration = super.zoom;
        if (duration < 200L) {
            Path path = new Path();
            long skip;
            path.moveTo(0.0F, (float) centerY);
            // Sample position just past the last column; if it is not above 0 the whole view lies
            // before the audio and nothing is drawn.
            long endPosition = duration * (long) getWidth() + position;
            // For a negative start, skip is the first column whose sample is at or after 0.
            if (position < 0L) {
                // Ceiling division: position -250 with duration 100 gives (250 + 99) / 100 = 3,
                // and column 3 reads sample 50 while column 2 would read -50.
                skip = (-1L * position + duration - 1L) / duration;
            } else {
                skip = 0L;
            }

            if (endPosition > 0L) {
                // The decoded range covers width * duration samples starting at position, so
                // getSample takes an offset from position, i * duration for column i.
                AudioBuffer audioBuffer = audioSource.decodeRange(new TimeRange(position, (long) getWidth() * duration + position));
                if (audioBuffer != null) {
                    // Columns before skip are left out, so the path runs straight from its start
                    // at the center to the first column in range.
                    for (long i = skip; i < getWidth(); ++i) {
                        double sample = audioBuffer.getSample(state, (int) (i * duration));
                        int pox1 = (int) (SpectralEffect.decibelsToGain(volume) * sample);

                        int offset = getHeight() / 2;
                        // Scales so that getMaxValue() reaches half the height; since y = offset -
                        // pox2, positive samples rise above the center.
                        int pox2 = (int) (pox1 * ((double) offset / audioSource.getMaxValue()));
                        path.lineTo((float) i, (float) (offset - pox2));

                    }
                }
                // With no buffer the path holds only its start point.
                canvas.drawPath(path, paint);
            }
        } else {
            if (cache == null) {
                cache = new WaveformCache(audioSource, state,color1, this);
            }

            // needsRedraw is passed on as the cache's dirty flag and cleared here, so the cache
            // decides when its bitmap is redrawn.
            if (needsRedraw) {
                WaveformCache.invalidateCache(cache);
                needsRedraw = false;
            }

            cache.draw(canvas, position, duration);
        }
    }

    @Override
    public final void setPeakEditor(final PeakEditor peakEditor) {
        super.setPeakEditor(peakEditor);

        if (cache == null)
        {
            cache = new WaveformCache(audioSource, state, color1, this);
        }
    }

    @Override
    public final long getZoom() {
        return super.zoom;
    }

    @Override
    public final int getRowCount() {
        return 2;
    }

    /**
     * Moving the window makes every cached column stale, so the cache is marked dirty before the
     * position changes.
     */
    @Override
    public final void setPosition(final long position, final boolean moveIndicator) {
        if(cache != null) {
            cache.invalidate();
        }

        super.setPosition(position, moveIndicator);
    }

    /**
     * Accepts a channel only from 0 to getSampleRate() - 1 and only once a peak editor is set;
     * otherwise it just invalidates the view. For example, with getSampleRate() 2, channel 1 is
     * taken and channel 2 is ignored.
     */
    public final void setSource(final AudioSession data, final int channel) {
        if (super.peakEditor != null && data != null && channel < data.getSampleRate() && channel >= 0) {
            if (super.peakEditor != null && channel >= 0 && channel < data.getSampleRate()) {
                audioSource = data;
                state = channel;
                invalidate();
            }
            // setData leaves the dirty flag alone, so marking the cache here makes the next
            // bar-mode draw use the new source.
            cache.invalidate();
            cache.setData(data, channel);
        }
        invalidate();
    }

    /**
     * The same value reaches the cache through setChannel, which also marks it dirty.
     */
    public final void setGain(final int s) {
        this.volume = s;

        if(cache != null) {
            cache.setChannel(s);
            cache.invalidate();
        }

        invalidate();
    }
}
