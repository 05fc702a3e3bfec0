package app.audio.effect;

import android.view.View;

import app.audio.EffectFactory;
import app.audio.TimeRange;

import app.audio2.AudioBuffer;

import processing.Converter;

import java.util.Map;

/**
 * ParallelEffectRunner creates new instances through the no-argument constructor, one per thread
 * per big chunk. Settings reach those instances only through the params passed to apply.
 */
public interface EffectWorker extends Converter, EffectFactory {

    /**
     * @return default parameters
     */
    Map getDefaultParams2();

    /**
     * @return current parameters
     */
    Map getParams();

    void setParams(Map params);

    /**
     * @return name of the worker
     */
    String getName();

    /**
     * @return description of the worker (what it does)
     */
    String getDescription();

    /**
     * @return number of samples shared by neighbouring chunks
     */
    int getOverlap();

    /**
     * apply the transformation
     */
    void apply(Map params, TimeRange range, AudioBuffer audio);

    /**
     * @return UI view of the effect
     */
    View getView();

    /**
     * @return true if parallel processing of chunks is possible, false otherwise
     */
    boolean isParallelizable();

}
