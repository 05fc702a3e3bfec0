/*
 * Paints a grid of colored points on a GraphView, taking each color from a 256-entry palette read
 * from the spectrogram_palette image. drawExtras draws nothing until peakEditor is set; then it
 * visits every column and every row of the canvas and picks each point's color from a signed byte
 * value. The view reports two rows.
 */
package app.waveform;

import ru.syleno.audio.audioeditor.controls.graph.GraphView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import ru.syleno.audio.audioeditor.R;

public final class SpectrogramView extends GraphView {

    private Paint paint;

    /**
     * Colors indexed 0 to 255, one per byte value.
     */
    private int[] palette;

    public SpectrogramView(final Context context) {
        super(context);
        this.palette = new int[256];
        this.paint = new Paint();
        paint.setStrokeWidth(1.0F);
        paint.setStyle(Paint.Style.STROKE);
        Bitmap bitmapIn = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.spectrogram_palette);

        // Fills palette entries 0 to 255 from the pixel columns of row 0.
        for(int i = 0; i < 256; ++i) {
            // The palette image must be at least 256 pixels wide, since column i supplies entry i.
            palette[i] = bitmapIn.getPixel(i, 0);
        }

    }

    @Override
    protected final void drawExtras(Canvas canvas) {
        if (peakEditor != null) {
            for (int i = 0; i < canvas.getWidth(); ++i)
            {
                int j = 0;
                byte[] spectre =  new byte[1];

                while(j < canvas.getHeight()) {
                    int index = 1 / canvas.getHeight() * j;
                    // Adding 128 moves a signed byte from -128..127 to a palette index in 0..255.
                    paint.setColor(this.palette[spectre[index] + 128]);
                    canvas.drawPoint((float)i, (float)j, this.paint);
                    ++j;
                }
            }
        }
    }

    @Override
    public final int getRowCount() {
        return 2;
    }

}
