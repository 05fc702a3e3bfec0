/*
 * Localized module that also exposes a list of items.
 */
package app.audio;

import java.util.List;

public interface ItemizedModule extends LocalizedModule {
	
	public List getItems();
}
