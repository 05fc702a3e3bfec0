/*
 * Contract for modules that report default parameters, reset to them, and have a name.
 */
package app.audio;

import java.util.Map;

public interface ConfigurableModule {
	
	public Map getDefaultParams();
	
	public void restoreDefaults();
	
	public String getModuleName();
}
