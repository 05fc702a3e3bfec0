package app.pager;

import android.content.Context;
import android.view.MotionEvent;

import androidx.customview.widget.ViewDragHelper;

import java.util.LinkedHashSet;
import java.util.Set;

import gesture.GestureCallback;
import tabbar.PagerGestureCallback;
import touch.TouchHelper;

/**
 * ViewPager с расширенными возможностями:
 * <ul>
 * <li>перетаскивание от границ вьюхи при отключенной паджинации
 * <li>фактическая возможность отключения переключения слайдов
 * <li>блокировка свайпов на заданных страницах
 * </ul>
 */
public final class SwipeViewPager extends BasePager {

	public SwipeViewPager(Context context) {
		super(context);
	}

	//////////////////////////////////////////////////////////////////////
	// обработка нажатий
	//////////////////////////////////////////////////////////////////////

	/**
	 * Обработчик нажатий
	 */
	private final TouchHelper touchHandler = new TouchHelper(this);

	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs the normal dispatch first, so the touch helper sees each event after the pager and
		// its children have handled it.
		final boolean res = super.dispatchTouchEvent(ev);
		touchHandler.handleTouchEvent(ev);
		return res;
	}

	//////////////////////////////////////////////////////////////////////
	// перетаскивание по границе вьюхи
	//////////////////////////////////////////////////////////////////////

	private ViewDragHelper dragHelper;

	/**
	 * Включение и выключение паджинации; при выключении включается перетаскивание по границе вьюхи
	 *
	 * @param paging включение паджинации
	 */
	public final void setPagingEnabled(final boolean paging) {
		pagingEnabled = paging;
		if (!paging) {
			// A new helper is made on every call with false. Enabling paging again keeps the old
			// helper, but shouldIntercept ignores it while pagingEnabled is true.
			dragHelper = ViewDragHelper.create(this, new DragCallback(this));
			dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT | ViewDragHelper.EDGE_RIGHT);
		}
	}

	/**
	 * Set by DragCallback when an edge drag starts. Cleared on every ACTION_DOWN while paging is
	 * off, and on every event while paging is on.
	 */
	boolean dragInProgress = false;

	//////////////////////////////////////////////////////////////////////
	// перехват обработки нажатий на страницу
	//////////////////////////////////////////////////////////////////////

	/** Страницы, при выборе которых пейджер не обрабатывает свайпы */
	private Set allowedPages;

	/**
	 * Задание страниц, при выборе которых обработка свайпов пейджером блокируется
	 *
	 * @param pages набор страниц (для отключения блокировки достаточно передать пустой набор)
	 */
	public final void setAllowedPages(final LinkedHashSet pages) {
		// Stored as passed. contains receives the boxed current item, so the set must hold Integer
		// page indexes. A null set leaves pageBlocked at its last value.
		allowedPages = pages;
	}

	/** Флаг, показывающий, что обработка событий пейджером должна быть заблокирована (текущая страница входит в набор) */
	private boolean pageBlocked = false;

	/**
	 * Установка возможности перелистывания
	 *
	 * @param swipeEnable
	 */
	public final void setSwipeEnabled(final boolean swipeEnable) {
		swipeEnabled = swipeEnable;
	}

	/** Флаг возможности прокручивать слайды */
	private boolean swipeEnabled = true;

	/** Флаг перелистывания */
	private boolean pagingEnabled = true;

	/**
	 * Определяет, возможно ли текущее событие нажатия/интерсепта
	 * <p>
	 * Если перелистывание блокировано, то все скроллы/свайпы должны перехватываться родительской вьюхой
	 */
	private boolean shouldIntercept(final MotionEvent ev) {
		// Swipes reach the ViewPager only when no edge drag is running, the current page is not
		// blocked and swiping is enabled.
		if (pagingEnabled) {
			// пейджинация включена - обрабатывать свайпы обычным образом
			dragInProgress = false;
		} else if (dragHelper != null) {
			// если не пейджинация, то разрешаем перетаскивание только за границу вьюхи

			final boolean start = ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN);
			// Reset before the helper sees this event, so an edge start in the same ACTION_DOWN
			// can set the flag again.
			if (start) {
				// начало работы - сбрасываем предыдущие флаги перетаскиваний
				dragInProgress = false;
			}
			// May call DragCallback.onEdgeDragStarted, which sets dragInProgress.
			dragHelper.processTouchEvent(ev);
		}
		// перехват касаний и флинга
		if (allowedPages != null) {
			// флаг блокировки
			pageBlocked = swipeEnabled && allowedPages.contains(getCurrentItem());
		}

		boolean result = dragInProgress || pageBlocked || !swipeEnabled ? false : true;
		return result;
	}

	@Override
	public final boolean onInterceptTouchEvent(final MotionEvent ev) {
		// The listener sees every intercept call, including ones the pager then declines.
		if (interceptListener != null) {
			((PagerGestureCallback) interceptListener).onIntercept(this, ev);
		}

		// транслируем в стандартный обработчик
		return shouldIntercept(ev) ? super.onInterceptTouchEvent(ev) : false;
	}

	/** Перехватчик нажатий */
	private GestureCallback interceptListener;

	public final void setScrollListener(final PagerGestureCallback interceptListener) {
		this.interceptListener = interceptListener;
	}

	/**
	 * Also passes through shouldIntercept, so the drag helper receives events from both the
	 * intercept and touch paths.
	 */
	@Override
	public final boolean onTouchEvent(final MotionEvent ev) {
		// транслируем в стандартный обработчик
		return shouldIntercept(ev) ? super.onTouchEvent(ev) : false;
	}

	@Override
	protected final void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		// Tells the touch helper about every scroll position change.
		touchHandler.onScrolled();
	}

}
