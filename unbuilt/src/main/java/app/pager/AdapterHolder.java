/*
 * Carries a PagerCore reference so page-width code can reach it.
 */
package app.pager;

public final class AdapterHolder {
	public final PagerCore adapter;

	public AdapterHolder(final PagerCore owner) {
		super();
		this.adapter = owner;
	}
}
