package app.pager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import measure.SizeSpec;

/**
 * Вычислитель ширины страниц/вьюх
 */
public abstract class PageWidthCalculator {

	/** кэш размеров страниц */
	protected final SparseArray<PageSizeCache> cache = new SparseArray<>();

	/**
	 * firstHolder's adapter measures pages. lastHolder's adapter supplies the page count.
	 */
	private final AdapterHolder firstHolder, lastHolder;

	/** активная страница */
	private int position = 0;

	/** ее оффсет */
	private float offset = 0;

	protected PageWidthCalculator(final ViewGroup owner, final AdapterHolder firstAdapter, final AdapterHolder lastAdapter) {
		super();
		firstHolder = firstAdapter;
		lastHolder = lastAdapter;
	}

	public static int measureSize(final PageWidthCalculator owner, final int spec, final int index) {
		return PagerCore.measurePage(owner.firstHolder.adapter, spec, index);
	}

	/**
	 * Очистка кэша размеров вкладок
	 */
	public final void clearCache() {
		cache.clear();
	}

	/**
	 * The key is the whole width spec, mode and size, so each distinct spec gets its own cache
	 * entry.
	 */
	public int getPageWidth(final int widthMeasureSpec, final int heightMeasureSpec) {

		// ключ кэша - спек ширины
		final int compoundSpec = widthMeasureSpec;

		PageSizeCache cached = cache.get(compoundSpec);
		if (cached == null) {

			// инициализация кэша
			final int count = PagerCore.countPages(lastHolder.adapter);
			// Nothing is cached for an empty adapter, so the count is taken again on the next
			// call.
			if (count == 0) {
				return 0;
			}

			// размер, заданный устройством
			final int spec = View.MeasureSpec.getSize(widthMeasureSpec);
			// Only the size part of the spec is passed on for page measuring.
			cached = new PageSizeCache(count, new SizeSpec(spec, this));

			cache.put(compoundSpec, cached);
		}

		// переключение между стратегиями
		final int activeSize;
		// Every instance must be a StrategyAdapter, or this cast throws ClassCastException.
		switch (((StrategyAdapter) this).strategy) {
			case 0:
				// Strategy 0 follows the page under scroll. An offset below 0.01 counts as settled
				// on the current page.
				if (offset < 0.01f) {
					// итем почти отмасштабировон, берем размер активной страницы
					activeSize = cached.getSize(position);
				} else {
					final int width1 = cached.getSize(position);
					final int width2 = cached.getSize(position + 1);
					// For example, widths 100 and 200 at offset 0.25 give 125.
					activeSize = Math.round(width1 + (width2 - width1) * offset);
				}
				break;
			default:
				// Other strategies grow from page 0's size to the maximum over the first swipe and
				// stay at the maximum after that.
				if (position > 0) {
					// после первой страницы берется максимальный размер
					activeSize = cached.getMaxSize();
				} else if (offset < 0.01f) {
					// итем почти отмасштабировон, берем размер первой страницы
					activeSize = cached.getMinSize();
				} else {
					final int minWidth = cached.getMinSize();
					final int maxWidth = cached.getMaxSize();
					// For example, min 80 and max 160 at offset 0.5 give 120.
					activeSize = Math.round(minWidth + (maxWidth - minWidth) * offset);
				}
				break;
		}
		return activeSize;
	}

	/**
	 * Установка параметров скроллера для трекинга изменений размеров страниц
	 * 
	 * @param offset
	 * @param position
	 */
	public final void setScrollOffset(final float offset, final int position) {
		// The cache is not cleared. The caller must request a layout for the new size to apply.
		this.position = position;
		this.offset = offset;
	}

}
