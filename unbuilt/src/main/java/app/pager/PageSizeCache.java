package app.pager;

import measure.SizeSpec;

/** Класс для хранения размера страниц */
final class PageSizeCache {
    /** количество страниц */
    private final int pageCount;

    /** источник размера */
    private final SizeSpec sizeSource;

    /** кэш размеров страниц */
    private int[] sizeCache;

    /** закэшированный размер первой страницы */
    private int cachedMin = -1;

    /** закэшированное максимальное значение */
    private int cachedMax = -1;

    /**
     * The per-page array starts zeroed, which getSize treats as unmeasured.
     */
    PageSizeCache(int pages, SizeSpec sizeData) {
        super();
        pageCount = pages;
        sizeSource = sizeData;
        sizeCache = new int[pageCount];
    }

    final int getMinSize() {
        if (cachedMin < 0) {
            // Page 0 is measured against the spec's size; -1 means not yet measured.
            cachedMin = PageWidthCalculator.measureSize((PageWidthCalculator) sizeSource.source, sizeSource.size, 0);
        }
        return cachedMin;
    }

    /**
     * Scans pages 1 onward against the first page's size and stores the result once. For example,
     * sizes 80, 120, 100 give 120.
     */
    final int getMaxSize() {
        if (cachedMax < 0) {
            int cache = getMinSize();
            for (int i = 1; i < pageCount; i++) {
                cache = Math.max(cache, PageWidthCalculator.measureSize((PageWidthCalculator) sizeSource.source, sizeSource.size, i));
            }
            cachedMax = cache;
        }
        return cachedMax;
    }

    /**
     * Any cached size of zero or below is remeasured on each call, so a page measuring 0 is never
     * cached.
     */
    final int getSize(final int index) {
        final int size;
        if (pageCount == 0) {
            size = 0;
        } else if (index < 0) {
            size = getSize(0);
        } else if (index >= pageCount) {
            size = getSize(pageCount - 1);
        } else {
            // реальный индекс
            if (sizeCache[index] <= 0) {
                // инициализация
                sizeCache[index] = PageWidthCalculator.measureSize((PageWidthCalculator) sizeSource.source, sizeSource.size, index);
            }
            size = sizeCache[index];
        }
        return size;
    }
}
