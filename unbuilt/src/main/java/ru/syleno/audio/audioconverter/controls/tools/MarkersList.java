/*
 * A DetailList with three header columns whose titles are looked up through
 * ControlParams.getLocalizedString, using three static keys. As a Localizable, it also supplies
 * its own translations: a map keyed by ControlParams.LANGUAGE that leads to a key-to-text map.
 * This map is built on the first request and then shared by all instances.
 */
package ru.syleno.audio.audioconverter.controls.tools;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import ru.syleno.audio.audioconverter.core.AppController;
import ru.syleno.audio.audioconverter.core.ControlParams;
import ru.syleno.audio.audioconverter.core.Localizable;
import ru.syleno.audio.audioconverter.util.StringDecoder;

public class MarkersList extends DetailList implements Localizable {

    /**
     * The keys are decoded once, at class load. The same strings serve as lookup keys in the
     * constructor and as map keys in getTranslations, so the two must stay identical.
     */
    private static final String key1;
    private static final String key2;
    private static final String key3;
    static {
        key1 = StringDecoder.ds(new byte[] {});
        key2 = StringDecoder.ds(new byte[] {});
        key3 = StringDecoder.ds(new byte[] {});
    }
    private static Map cache;

    private ControlParams controlParams;
    private AppController appController;

    public MarkersList(AppController appController) {
        super(appController.getContext());
        this.appController = appController;
        controlParams = this.appController.getControlParams();
        new LinkedList();
        float density = context.getResources().getDisplayMetrics().density;
        addHeaderCell(controlParams.getLocalizedString(this, key1));
        addHeaderCell(controlParams.getLocalizedString(this, key2));
        addHeaderCell(controlParams.getLocalizedString(this, key3));
        // Column index 1, the second header cell, takes up any leftover table width.
        setColumnStretchable(1, true);
    }

    @Override
    public final Map getTranslations() {
        // The cache is filled lazily and never rebuilt, so every later call and every instance
        // gets the same map object.
        if (cache == null) {
            Map translationMap = new HashMap();
            translationMap.put(key1, StringDecoder.ds(new byte[]{}));
            translationMap.put(key2, StringDecoder.ds(new byte[]{}));
            translationMap.put(key3, StringDecoder.ds(new byte[]{}));
            cache = new HashMap();
            cache.put(ControlParams.LANGUAGE, translationMap);
        }
        return cache;
    }

    @Override
    public final String getLocalizationId() {
        // The id is decoded again on every call instead of being cached.
        return StringDecoder.ds(new byte[] {});
    }
}
