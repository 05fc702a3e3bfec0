/*
 * DetailList with three localized column headers whose labels come from the host's
 * LocalizationManager. As a LocalizedModule named "LabelList" it supplies default header strings,
 * and column 1 stretches to take any spare width.
 */
package ru.syleno.audio.audioeditor.controls.tools;

import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.WorkspaceManager;

import android.content.Context;
import android.util.AttributeSet;


import strings.StringDecoder;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import ru.syleno.audio.audioeditor.MainActivity;

public class LabelList extends DetailList implements LocalizedModule {
	/**
	 * Built once by getDefaultLocalizedStrings and then returned to every caller and every
	 * instance.
	 */
	private static HashMap cachedStrings;
	private final static String firstHeaderKey = 
			StringDecoder.ds(new byte[]{});
	private final static String thirdHeaderKey = 
			StringDecoder.ds(new byte[]{});
	private WorkspaceManager host;	
	private LocalizationManager localizer;

	public LabelList(Context context, AttributeSet attrs) {		
		super(context, attrs);		
        TreeSet labels = new TreeSet();       
        if (this.host == null) {
            // The context must be MainActivity, or this cast throws.
            this.host = ((MainActivity)this.getContext()).getController();
        }
        this.localizer = this.host.getLocalizer();
        float density = this.context.getResources().getDisplayMetrics().density;
		// Headers are added in order, so the "label_title" header becomes column 1, the
		// stretchable one.
		this.addHeader(this.localizer.getHeaderLabel(this, firstHeaderKey));
		this.addHeader(this.localizer.getHeaderLabel(this, "label_title"));
		this.addHeader(this.localizer.getHeaderLabel(this, thirdHeaderKey));		
		this.table.setColumnStretchable(1, true);
        this.host.getPresetManager().getItems();
	}

	@Override
	public final Map getDefaultLocalizedStrings() {
		// The defaults are nested: the outer map has one entry under
		// LocalizationManager.headerKey, and its value maps each header key to its default text.
		if (LabelList.cachedStrings == null) {
			HashMap<String, String> strings = new HashMap<String, String>();
			strings.put(LabelList.firstHeaderKey, 
					StringDecoder.ds(new byte[]{}));
			strings.put("label_title", "Label title");
			strings.put(LabelList.thirdHeaderKey,
					StringDecoder.ds(new byte[]{}));
			LabelList.cachedStrings = new HashMap();
			LabelList.cachedStrings.put(LocalizationManager.headerKey, strings);
		}
		return LabelList.cachedStrings;
	}

	@Override
	public final String getLocalizationModuleName() {
		return "LabelList";
	}
}
