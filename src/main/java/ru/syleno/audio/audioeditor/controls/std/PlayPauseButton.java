/*
 * An image button for playback or recording, drawn from one of eight shared bitmaps stretched to
 * fill the view. The styleable mode attribute picks the alternate image set, and a state field
 * with four values tracks idle, pressed and playing. A touch down enters a pressed state. A touch
 * up completes the press, notifies the PlaybackListener and runs the click listener, while cancel
 * undoes the press. setState and reset let callers set the state from outside.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;


import ui.controls.PlaybackListener;
import ui.controls.PlaybackState;
import ru.syleno.audio.audioeditor.R;

import java.io.Serializable;

public class PlayPauseButton extends View implements Serializable
{
	private static final int NORMAL = 1;
	private static final int PRESSED_TO_PLAY = 2;
	private static final int PLAYING = 3;
	private static final int PRESSED_TO_PAUSE = 4;

	private int state;
	/**
	 * Decoded by the first instance and shared. Indices 0-3 follow the play and pause resources
	 * and 4-7 the mic resources, in the order listed below.
	 */
	private static Bitmap[] frames;
	private Paint paint = new Paint();
	private int scale;
	private boolean alternate;
	private PlaybackListener listener;

	

	public final void setListener(PlaybackListener l)
	{
		listener = l;
	}

	public PlayPauseButton(Context ctx, AttributeSet attr)
	{
		super(ctx, attr);
		TypedArray arr = ctx.obtainStyledAttributes(attr, R.styleable.PlayPauseButton);

		alternate = arr.getBoolean(R.styleable.PlayPauseButton_mode, false);
		arr.recycle();
		
		paint.setAntiAlias(true);
		state = NORMAL;

		// Density is truncated to an int, so a density of 1.5 gives a scale of 1 and 2.75 gives 2.
		scale = (int)getResources().getDisplayMetrics().density;

		if (frames == null)
		{
			frames = new Bitmap[] {
				BitmapFactory.decodeResource(getResources(), R.drawable.play),
				BitmapFactory.decodeResource(getResources(), R.drawable.play_pressed),
				BitmapFactory.decodeResource(getResources(), R.drawable.pause),
				BitmapFactory.decodeResource(getResources(), R.drawable.pause_pressed),

				BitmapFactory.decodeResource(getResources(), R.drawable.mic),
				BitmapFactory.decodeResource(getResources(), R.drawable.mic_pressed),
				BitmapFactory.decodeResource(getResources(), R.drawable.mic_recording),
				BitmapFactory.decodeResource(getResources(), R.drawable.mic_recording_pressed)};
		}

		// The requested size is the first frame's pixel size times that scale; for example, a 48
		// px frame at scale 2 becomes 96 px.
		this.setLayoutParams(new ViewGroup.LayoutParams(frames[0].getWidth() * scale, frames[0].getHeight() * scale));

	}

	

	public final void setState(int newState)
	{
		if (newState == 0)
			throw null;
		// Maps 1 to PLAYING and 2 or 3 to NORMAL; other values leave the state as it is but still
		// redraw.
		switch (newState - 1)
		{
			case 0: state = PLAYING; break;
			case 1: state = NORMAL; break;
			case 2: state = NORMAL; break;
		}
		this.invalidate();
	}

	public final void reset()
	{
		state = NORMAL;
		this.invalidate();
	}



	@Override
	protected final void onDraw(Canvas p1)
	{
		if (isEnabled())
		{
			// While enabled, the idle and pressed-to-play states use the play or mic pair chosen
			// by alternate. The playing and pressed-to-pause images are the same in both modes.
			switch ((state - 1))
			{

				case 0:
					if (!alternate)
					{
						p1.drawBitmap(frames[0], null, new Rect(0, 0, getWidth(), getHeight()), paint);
					} else {
						p1.drawBitmap(frames[4], null, new Rect(0, 0, getWidth(), getHeight()), paint);
					}
					break;
				case 1:
					if (!alternate)
					{
						p1.drawBitmap(frames[1], null, new Rect(0, 0, getWidth(), getHeight()), paint);
					} else {
						p1.drawBitmap(frames[5], null, new Rect(0, 0, getWidth(), getHeight()), paint);
					}
					break;
				case 2:	
					p1.drawBitmap(frames[2], null, new Rect(0, 0, getWidth(), getHeight()), paint);
					break;
				case 3:
					p1.drawBitmap(frames[3], null, new Rect(0, 0, getWidth(), getHeight()), paint);
					break;

			}
		} else {
			// When disabled the state is ignored: alternate mode shows frame 6 and the other mode
			// frame 7.
			if (alternate)
				p1.drawBitmap(frames[6], null, new Rect(0, 0, getWidth(), getHeight()), paint);
			else
				p1.drawBitmap(frames[7], null, new Rect(0, 0, getWidth(), getHeight()), paint);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent p1)
	{
		// Returning false lets a disabled button pass touches on to its parent.
		if (!isEnabled())
			return false;
		switch (p1.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// A down changes only NORMAL or PLAYING; from a pressed state it just redraws.
				switch ((state - 1))
				{
					case 0: state = PRESSED_TO_PLAY; break;
					case 2: state = PRESSED_TO_PAUSE; break;
				}
				invalidate();
				break;

			case MotionEvent.ACTION_UP:
				switch ((state - 1))
				{
					// Finishing a press on play moves to PLAYING and reports PAUSE. Finishing a
					// press on pause returns to NORMAL and reports RECORDING in alternate mode, or
					// PLAY otherwise. In both cases the PlaybackListener is told before the click
					// listener runs.
					case 1:
						state = PLAYING;
						if (listener!=null) listener.onStateChanged(PlaybackState.PAUSE);
						callOnClick();
						break;
					case 3:
						state = NORMAL;
						boolean alt = alternate;
						if (listener!=null)
						{
							if (alt) listener.onStateChanged(PlaybackState.RECORDING);
							else listener.onStateChanged(PlaybackState.PLAY);
						}
						callOnClick();
						break;
				}
				invalidate();
				break;

			case MotionEvent.ACTION_CANCEL:
				// Cancel drops the press and returns to the state the press started from.
				switch ((state - 1))
				{
					case 1: state = NORMAL; break;
					case 3: state = PLAYING; break;
				}
				invalidate();
				break;
		}
		return true;
	}

}
