/*
 * Contract for modules that supply default localized strings under a module name.
 */
package app.audio;

import java.util.Map;

public interface LocalizedModule {
	
	public Map getDefaultLocalizedStrings();
	
	public String getLocalizationModuleName();
}
