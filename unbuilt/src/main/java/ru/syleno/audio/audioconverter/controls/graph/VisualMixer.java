/*
 * A vertical LinearLayout that stacks a MixerHeader 33 dp tall above a MixerFader 100 dp tall,
 * both full width, built in every constructor once the screen density is known. The fader's
 * position, gain and reset callbacks go through listener objects that are given this mixer, and
 * setPosition pushes one position into both children. As a Localizable it supplies a title and a
 * parameter map stored under ControlParams.VISUAL_MIXER. invalidate and setOnClickListener are
 * forwarded to the children so they repaint and respond along with the mixer.
 */
package ru.syleno.audio.audioconverter.controls.graph;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioconverter.core.ControlParams;
import ru.syleno.audio.audioconverter.core.Localizable;
import ru.syleno.audio.audioconverter.core.MixerChannel;
import ru.syleno.audio.audioconverter.util.StringDecoder;

public class VisualMixer extends LinearLayout implements Localizable {
    static final String nameKey = StringDecoder.ds(new byte[]{});
    static final String valueKey = StringDecoder.ds(new byte[]{});
    /**
     * Static, so every mixer shares the one map built on the first getParams call.
     */
    private static Map paramCache;
    private Context context;
    private float density;
    MixerHeader header;
    private MixerFader fader;
    /**
     * Two-element, package-private arrays reachable by classes in this package; gains start at
     * unity.
     */
    MixerChannel[] listeners = new MixerChannel[2];
    float[] gains = {1.0F, 1.0F};
    int[] positions = new int[2];
    int maxValue = 200;

    public VisualMixer(Context context) {
        super(context);
        this.context = context;
        // Density converts the dp heights in setupChildren into pixels.
        density = context.getResources().getDisplayMetrics().density;
        setupChildren();
    }

    public VisualMixer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        setupChildren();
    }

    public VisualMixer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        setupChildren();
    }

    private void setupChildren() {
        header = new MixerHeader(this, context);
        // -1 is MATCH_PARENT; with density 2.0 the header is round(66.0) = 66 px tall.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, Math.round(33.0F *
                density));
        header.setLayoutParams(layoutParams);
        fader = new MixerFader(context, this);
        layoutParams = new LinearLayout.LayoutParams(-1, Math.round(100.0F * density));
        fader.setLayoutParams(layoutParams);
        // Each listener is given this mixer, so fader events flow back into this object.
        fader.setPositionListener(new PositionListener(this));
        fader.setGainListener(new GainListener(this));
        fader.setResetListener(new ResetListener(this));
        fader.setMaxValue(300);

        // 1 is VERTICAL, placing the header above the fader in the order they are added.
        setOrientation(1);
        addView(header);
        addView(fader);
    }

    public final void setPosition(int position) {
        header.setPosition(position);
        fader.setPosition(position);
    }

    @Override
    public final Map getParams() {
        // Built lazily on the first call and returned unchanged afterwards; there is no locking
        // around the check.
        if (paramCache == null) {
            paramCache = new HashMap();
            Map localHashMap = new HashMap();
            localHashMap.put(nameKey,
                    StringDecoder.ds(new byte[]{}));
            localHashMap.put(valueKey,
                    StringDecoder.ds(new byte[]{}));
            paramCache = new HashMap();
            paramCache.put(ControlParams.VISUAL_MIXER, localHashMap);
        }
        return paramCache;
    }

    @Override
    public final String getTitle() {
        return StringDecoder.ds(new byte[]{});
    }

    @Override
    public void invalidate() {
        // Forwarded to both children so a single call repaints header and fader together.
        super.invalidate();
        header.invalidate();
        fader.invalidate();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        // fader is null until setupChildren runs, so a call arriving before that sets only the
        // mixer's own listener.
        if (fader != null) fader.setOnClickListener(listener);
    }
}
