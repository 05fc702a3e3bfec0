/*
 * Draws one horizontal bar per band, each bar a row of small blocks colored green-to-red style by
 * position, with lengths taken from the levels array. While the view is attached, a DecayTask runs
 * every 50 ms. startRefresh separately schedules a SpectrumTask that reads from a SpectrumSource
 * on its own timer, which stopTimer cancels. setBandCount should be called to match the source's
 * band count first, because updateLevels ignores arrays of any other length.
 */
package ru.syleno.audio.audioconverter.controls.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;

import ru.syleno.audio.audioconverter.core.SpectrumSource;

public class SpectrumAnalyzer
  extends View
{
  private final int lowColor = Color.parseColor("");
  private Paint lowPaint;
  private final int midColor = Color.argb(255, 234, 226, 1);
  private Paint midPaint;
  private final int highColor = Color.argb(255, 208, 11, 11);
  private Paint highPaint;
  /**
   * One level per band, two bands until setBandCount replaces the array; onDraw treats 100 as a
   * full-width bar.
   */
  int[] levels = new int[2];

  private Timer timer;
  private Timer decayTimer;

  public SpectrumAnalyzer(Context context)
  {
    super(context);
    initPaints();
  }

  public SpectrumAnalyzer(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initPaints();
  }

  private void initPaints()
  {
    lowPaint = new Paint();
    midPaint = new Paint();
    highPaint = new Paint();
    lowPaint.setColor(lowColor);
    lowPaint.setStyle(Paint.Style.FILL);
    midPaint.setColor(midColor);
    midPaint.setStyle(Paint.Style.FILL);
    highPaint.setColor(highColor);
    highPaint.setStyle(Paint.Style.FILL);
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // A fresh Timer is created on every attach and cancelled on detach, so the decay task runs
    // only while the view is on screen.
    decayTimer = new Timer();
    // A Handler built with no arguments binds to the looper of the calling thread, here the thread
    // attaching the view, and is handed to the task.
    Handler handler = new Handler();

    // No initial delay, then repeated every 50 ms.
    decayTimer.schedule(new DecayTask(this, handler), 0, 50);
  }

  @Override
  protected void onDetachedFromWindow()
  {
    decayTimer.cancel();
    super.onDetachedFromWindow();
  }

  /**
   * Does nothing if startRefresh was never called; the field is not cleared, so a later
   * startRefresh simply replaces it.
   */
  public final void stopTimer() {
    if (timer != null) {
      timer.purge();
      timer.cancel();
    }
  }

  public final void setBandCount(int count) {
    // The new array is all zeros, so every bar is empty until fresh levels arrive.
    levels = new int[count];
    invalidate();
  }

  public final void startRefresh(SpectrumSource source) {
    Handler handler = new Handler();
    // The field keeps only the newest timer, so stopTimer cancels only the latest refresh started
    // here.
    timer = new Timer();
    timer.schedule(new SpectrumTask(this, handler, source), 0, 50);
  }

  public final void updateLevels(int[] newLevels)
  {
    boolean levelsChanged = false;
    // A null array or one whose length differs from the band count is dropped without any change
    // or redraw.
    if ((newLevels != null) && (newLevels.length == levels.length)) {
      // Only rising values are taken over; falling is left to the decay timer
      for (int i = 0; i < levels.length; i++) {
        if (newLevels[i] > levels[i]) {
          levelsChanged = true;
          levels[i] = newLevels[i];
        }
      }
      if (levelsChanged)
        invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    int i = getWidth() / 5;
    getHeight();
    Math.round(100.0F / i);
    // Blocks before 75% of the row's capacity use the low paint, those before 95% the mid paint,
    // the rest the high paint; for a width of 500, i is 100, so blocks 0–74 are low, 75–94 mid and
    // 95 upward high.
    int blocksInLow = Math.round(i * 75 * 0.01F);
    int blocksInMid = Math.round(i * 95 * 0.01F);
    // Rows share the height after 3 px gaps between them; a 100 px view with two bands gives (100
    // - 3) / 2 = 48 px per row.
    int rectHeight = (getHeight() - 3 * (levels.length - 1)) / levels.length;
    int y = 0;

    // Each band is a row of 3px blocks, colored by how far along the row they are
    for (int bandIdx = 0; bandIdx < levels.length; bandIdx++) {
      int x = 0;
      // Integer arithmetic: with width 500 a level of 60 gives 60 * 100 / 100 = 60 blocks, and a
      // level of 100 fills the row.
      int levelBlocks = Math.round(levels[bandIdx] * (getWidth() / 5) / 100);
      for (int blockIdx = 0; blockIdx < levelBlocks; blockIdx++) {
        Paint blockColor = midPaint;
        if (blockIdx < blocksInLow)
          blockColor = lowPaint;
        else if ((blockIdx >= blocksInLow) && (blockIdx < blocksInMid))
          blockColor = midPaint;
        else if (blockIdx >= blocksInMid) {
          blockColor = highPaint;
        }
        // Each block is 3 px wide and starts 5 px after the previous one, leaving a 2 px gap.
        canvas.drawRect(new Rect(x, y, x + 3, y + rectHeight), blockColor);
        x += 5;
      }
      // Moves down past this row and its 3 px gap.
      y += rectHeight + 3;
    }
  }
}
