/*
 * Draws a waveform on a GraphView in one of two modes, chosen by zoom, the number of samples per
 * pixel column. Below 200 it traces a line through the highest sample at each column's position.
 * At 200 or more it draws one vertical min-to-max line per column into a cached bitmap, which is
 * rebuilt only while needsRedraw is set and copied to the canvas on every draw. Both modes read
 * peak pairs from the inherited audioSource, start at the inherited position, advance it by zoom
 * per column and map amplitudes to rows through toY.
 */
package app.waveform;

import app.audio.AudioSession;
import app.audio.effect.SpectralEffect;
import app.pkg.DivUtils;

import ru.syleno.audio.audioeditor.controls.graph.GraphView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import ru.syleno.audio.audioeditor.R;

public final class BarGraphView extends GraphView {

    private int color1;

    private int color2;

    /**
     * Stroke paint used for both the traced line and the per-column lines.
     */
    private Paint paint;

    private Paint fillPaint3;

    /**
     * Holds the bar-mode drawing between redraws; it is allocated at the canvas size on each
     * rebuild.
     */
    private Bitmap bitmapCache;

    public BarGraphView(final Context context) {
        super(context);
        color1 = DivUtils.getColorCompat(getResources(), R.color.waveformColor);
        color2 = DivUtils.getColorCompat(getResources(), R.color.waveformColor);
        paint = new Paint();
        paint.setStrokeWidth(2.0F);
        paint.setColor(color1);
        paint.setStyle(Paint.Style.STROKE);
        this.fillPaint3 = new Paint();
        fillPaint3.setStrokeWidth(1.0F);
        fillPaint3.setColor(color2);
        fillPaint3.setStyle(Paint.Style.FILL_AND_STROKE);
        invalidate();
    }

    /**
     * Maps an amplitude to a pixel row: the center row plus the value scaled so that the bit
     * depth's peak reaches half the height. With height 200 and the 16-bit peak 32767, value 16383
     * gives 100 + int(100 / 32767 * 16383) = 100 + 49 = 149, so larger values land further down
     * the view.
     */
    private int toY(final double value) {
        // Uses 16 when no peakEditor is set, and otherwise the bit depth reported by audioSource.
        int bitDepth = super.peakEditor == null ? 16 : super.audioSource.getBitDepth();
        int offset = this.getHeight() / 2;
        double peak;
        switch(bitDepth) {
            case 16:
                peak = 32767.0D;
                break;
            case 56:
                peak = 2.147483647E9D;
                break;
            default:
                // The peaks from getSamples are on the 16-bit scale at every bit depth.
                peak = 32767.0D;
                break;
        }

        return offset + (int)((double)offset / peak * value);
    }

    @Override
    public final void drawExtras(final Canvas canvas) {
        long centerY = (long) (getHeight() / 2);
        long position = super.position;
        long endX = super.zoom;
        // Below 200 samples per column each column reads one position; otherwise each column
        // summarises many positions into a min/max line.
        if (endX < 200L) {
            Path positivePath = new Path();
            positivePath.moveTo(0.0F, (float) centerY);

            // Each column reads the peak pair at position, then moves position on by zoom samples.
            for(int x = 0; x < getWidth(); ++x) {
                // peaks holds the lowest and the highest sample near position; the path follows
                // the highest.
                short[] peaks = super.audioSource.getSamples(0, position);
                // Missing peaks draw at the center row.
                double sampleValue = peaks == null ? 0 : peaks[1];
                double value = 0;
                int yVal = (int)(SpectralEffect.decibelsToGain(value) * sampleValue);
                positivePath.lineTo((float)x, (float)this.toY(yVal));

                position += endX;
            }

            canvas.drawPath(positivePath, this.paint);

        } else {
            // The bitmap is rebuilt only when needsRedraw is set; otherwise the earlier drawing is
            // reused below.
            if (super.needsRedraw) {
                new Path().moveTo(0.0F, (float) centerY);
                this.bitmapCache = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas bitmapCanvas = new Canvas(this.bitmapCache);

                for(int x = 0; x < this.getWidth(); ++x) {
                    // stepSize is 8% of zoom, so each column takes about 13 reads: zoom 1000 gives
                    // step 80 and j = 0, 80, ..., 960. Since zoom is at least 200 here, the step
                    // is at least 16 and never 0.
                    int stepSize = Math.round(endX * 0.08F);
                    // Both extremes start at 0, so each line always reaches the center row even
                    // when every sample is positive or every sample is negative.
                    double minVal = 0.0D;
                    double maxVal = 0.0D;

                    for(int j = 0; (long)j < endX; j += stepSize) {
                        long samplePosition = (long)j + position;
                        // When getSampleRate() returns 2 the else branch reads two channels; any
                        // other value reads channel 0 only.
                        if (super.audioSource.getSampleRate() != 2) {
                            // peaks holds the lowest and the highest sample near samplePosition.
                            short[] peaks = super.audioSource.getSamples(0, samplePosition);
                            double value = 0;
                            double low = peaks == null ? 0 : SpectralEffect.decibelsToGain(value) * peaks[0];
                            double high = peaks == null ? 0 : SpectralEffect.decibelsToGain(value) * peaks[1];
                            if (high > maxVal) {
                                maxVal = high;
                            }

                            if (low < minVal) {
                                minVal = low;
                            }
                        } else {
                            AudioSession source = super.audioSource;
                            double[] samples;
                            if (source != null && source.getSampleRate() > 0) {
                                int channels = source.getSampleRate();
                                // Each channel gives its lowest and its highest sample near
                                // samplePosition.
                                samples = new double[channels * 2];
                                // Positions at or past getLength() leave every entry at 0.
                                if (samplePosition < source.getLength()) {
                                    for (int ch = 0; ch < channels; ch++) {
                                        short[] peaks = super.audioSource.getSamples(ch, samplePosition);
                                        if (peaks != null) {
                                            samples[ch * 2] = peaks[0];
                                            samples[ch * 2 + 1] = peaks[1];
                                        }
                                    }
                                }
                            } else {
                                samples = null;
                            }
                            double value = 0;
                            // This branch runs only when getSampleRate() returned 2, so samples
                            // has four entries: channel 0 low and high, then channel 1 low and
                            // high.
                            double leftLow = samples[0] * SpectralEffect.decibelsToGain(value);
                            double leftHigh = samples[1] * SpectralEffect.decibelsToGain(value);
                            double rightLow = SpectralEffect.decibelsToGain(value) * samples[2];
                            double rightHigh = SpectralEffect.decibelsToGain(value) * samples[3];
                            // The extremes of both channels merge into one line for the column.
                            if (leftHigh > maxVal) {
                                maxVal = leftHigh;
                            }

                            if (rightHigh > maxVal) {
                                maxVal = rightHigh;
                            }

                            if (leftLow < minVal) {
                                minVal = leftLow;
                            }

                            if (rightLow < minVal) {
                                minVal = rightLow;
                            }
                        }
                    }

                    float y1 = (float)this.toY(maxVal);
                    float y2 = (float)this.toY(minVal);
                    // One vertical line per column joins the rows of the two extremes.
                    bitmapCanvas.drawLine((float)x, y1, (float)x, y2, this.paint);
                    position += endX;
                }

                // Clearing the flag makes later draws reuse bitmapCache until needsRedraw is set
                // again.
                super.needsRedraw = false;
            }

            canvas.drawBitmap(this.bitmapCache, 0.0F, 0.0F, (Paint)null);

        }
    }

    /**
     * Reports one row, where SpectrogramView and WaveformView report 2.
     */
    @Override
    public final int getRowCount() {
        return 1;
    }

}
