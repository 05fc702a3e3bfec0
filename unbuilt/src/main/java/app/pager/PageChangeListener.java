/*
 * Keeps a PagerCore's size strategy and tab selection in step with its ViewPager. Scroll callbacks
 * feed the position and offset into the strategy and request layout, so the view's width can
 * change during a swipe. When scrolling settles, the offset resets to the current page and the
 * matching tab is selected unless skipScrollUpdate is set; the flag is then cleared. The last
 * scroll state is kept so onPageSelected can tell a jump without animation from a swipe.
 */
package app.pager;

import androidx.viewpager.widget.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
	final PagerCore pager;

	int scrollState;

	PageChangeListener(PagerCore pager) {
		super();
		this.pager = pager;
		scrollState = ViewPager.SCROLL_STATE_IDLE;
	}

	/**
	 * A zero offset makes the strategy size the view as exactly this page.
	 */
	private void resetScrollTo(final int position) {
		if (pager.strategy != null && pager.view != null) {
			pager.strategy.setScrollOffset(0f, position);
			pager.view.requestLayout();
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// скролл завершен - сброс смещения на текущую страницу
			final int currentItem = pager.viewPager.getCurrentItem();
			resetScrollTo(currentItem);

			if (!pager.skipScrollUpdate) {
				// актуализация выбранной вкладки
				final TabList adapter1 = (TabPagerAdapter) pager.tabs;
				// Selects only on mismatch, so a tab that already matches the page is not
				// reselected.
				if (adapter1.getCurrentIndex() != currentItem) {
					final TabItem currentTab = adapter1.getTab(currentItem);
					if (currentTab != null) {
						currentTab.select();
					}
				}
			}
			// skipScrollUpdate is one-shot and covers a single settle.
			pager.skipScrollUpdate = false;
		}
	}

	@Override
	public final void onPageScrolled(final int position, final float offset, int offsetPixels) {
		if (scrollState != ViewPager.SCROLL_STATE_IDLE
			&& pager.view != null
			&& pager.strategy != null) {

			boolean needLayout;
			switch (pager.strategy.strategy) {
				// Strategy 0 interpolates between neighbouring page sizes, so every scroll frame
				// can change the width.
				case 0:
					needLayout = true;
					break;
				default:
					// Other strategies use the maximum from page 1 on. Layout is needed only at
					// position 0, or at 1 with no offset, and only when the smallest and largest
					// sizes differ. For example, position 2 skips layout.
					if (pager.strategy.cache.size() == 0) {
						// нет кэша - надо
						needLayout = true;
					} else if (!(position == 0 || position == 1 && offset <= 0)) {
						// далеко убежали
						needLayout = false;
					} else {
						// текущая страница
						final int index = pager.strategy.cache.size() - 1;
						// Checks the entry with the highest width-spec key.
						final PageSizeCache current = pager.strategy.cache.valueAt(index);
						needLayout = current.getMinSize() != current.getMaxSize();
					}
					break;
			}
			if (needLayout) {
				// сохраняем размеры
				pager.strategy.setScrollOffset(offset, position);

				// запрос на перерисовку вью
				if (pager.view.isInLayout()) {
					// A layout request made during a layout pass is posted so it runs after the
					// pass.
					pager.view.post(pager.view::requestLayout);
				} else {
					pager.view.requestLayout();
				}
			}

		}
		if (pager.skipScrollUpdate) {
			// ничего не предпринимаем
			return;
		}

		pager.tabs.getClass();
	}

	@Override
	public final void onPageSelected(int position) {
		// Without a strategy, only the pager's own layout is redone.
		if (pager.strategy == null) {
			// стратегии нет - просто перекладка пейджера
			pager.viewPager.requestLayout();
		} else if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			// скролл без анимации (если прокручиваем анимацию, то ничего не предпринимаем)
			resetScrollTo(position);
		}
	}
}
