/*
 * Stacks a 33dp TimeRulerView header above a 100dp WaveformView in a vertical LinearLayout, both
 * constructed with this mixer. The waveform gets three separate PeakMenuListener instances as its
 * scroll, zoom and position hosts and starts at zoom 300. setPosition, invalidate and
 * setOnClickListener forward to the child views, and the static getters expose the mixer's arrays
 * and header to other classes in the package.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.WaveformBuilder;
import strings.StringDecoder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class VisualMixer extends LinearLayout implements LocalizedModule {
	private TimeRulerView header;
	private WaveformView controls;
	/**
	 * Two-element defaults: channels start null, volumes at 1 and levels at 0. The getters return
	 * these arrays themselves, so writes through them change this mixer.
	 */
	private WaveformBuilder[] channels = new WaveformBuilder[2];
	private float density;
	private Context context;
	private float[] volumes = new float[] {1f, 1f};
	private int[] levels = new int[] {0, 0};
	private int maxValue = 200;

	/**
	* Возвращает значения громкости
	*/
	static float[] getVolumes(VisualMixer value) {
		return value.volumes;
	}

	/**
	* Возвращает массив WaveformBuilder
	*/
	static WaveformBuilder[] getChannels(VisualMixer value) {
		return value.channels;
	}

	/**
	* Возвращает максимальное значение
	*/
	static int getMaxValue(VisualMixer value) {
		return value.maxValue;
	}

	/**
	* Возвращает текущий уровень
	*/
	static int[] getLevels(VisualMixer value) {
		return value.levels;
	}

	/**
	* Возвращает рисунок для контроля времени
	*/
	static TimeRulerView getHeader(VisualMixer value) {
		return value.header;
	}

	/**
	* Задает текущую позицию
	*
	* @param value текущая позиция аудио
	*/
	public final void setPosition(int value) {
		// Both children get the position so that the ruler and the waveform stay in step.
		header.setPlayPosition(value);
		controls.setPlayPosition(value);
	}

	public VisualMixer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		density = this.context.getResources().getDisplayMetrics().density;
		header = new TimeRulerView(this.context, this);
		header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(33 * density)));

		controls = new WaveformView(this.context, this);
		controls.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(100 * density)));
		controls.setScrollHost(new PeakMenuListener(this));
		controls.setZoomHost(new PeakMenuListener(this));
		controls.setPositionHost(new PeakMenuListener(this));
		controls.setZoom(3 * 100);
		setOrientation(LinearLayout.VERTICAL);
		
		addView(header);
		addView(controls);
	}

	@Override
	public final void invalidate() {
		// A redraw request on the mixer also redraws both children.
		super.invalidate();
		header.invalidate();
		controls.invalidate();
	}

	@Override
	public final void setOnClickListener(final OnClickListener listener) {
		super.setOnClickListener(listener);
		// The check covers calls made before the constructor assigns controls.
		if (controls != null) controls.setOnClickListener(listener);
	}

	/**
	 * Static, so all instances share one map, which is built once.
	 */
	private static HashMap localizedStrings;
	private static final String firstKey = StringDecoder.ds(new byte[]{});
	private static final String secondKey = StringDecoder.ds(new byte[]{});

	@Override
	public final Map getDefaultLocalizedStrings() {
        // Built on the first call; the returned map holds one entry, under
        // LocalizationManager.headerKey, with the key-to-text map.
        if (localizedStrings == null) {
            localizedStrings = new HashMap();
            final HashMap localizedStringsMessages = new HashMap();

			final String firstText = StringDecoder.ds(new byte[]{});
			localizedStringsMessages.put(firstKey, firstText);
			final String secondText = StringDecoder.ds(new byte[]{});
			localizedStringsMessages.put(secondKey, secondText);
			// The outer map is recreated here, so it contains only the entry added next.
			localizedStrings = new HashMap();

            localizedStrings.put(LocalizationManager.headerKey, localizedStringsMessages);
        }
        return localizedStrings;
    }

    @Override
	public final String getLocalizationModuleName() {
		return StringDecoder.ds(new byte[]{});
	}
}
