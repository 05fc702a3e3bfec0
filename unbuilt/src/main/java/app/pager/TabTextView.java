package app.pager;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;

import app.help.FormatUtils;
import app.typeface.TypefaceSet;

/**
 * Вью для вкладки
 */
public final class TabTextView extends AppCompatTextView {
	/** стиль по умолчанию */
	public static final int DEFAULT_STYLE = 0;

	/** Текущий айтем */
	private TabItem item;

	public TabTextView(final Context context) {
		this(context, DEFAULT_STYLE);
	}

	public TabTextView(final Context context, final int style) {
		super(context, null, 0);

		// стили
		setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
		setClickable(true);

		// формат текста
		setMaxLines(1);
		setSingleLine(true);

		// заглушка для клика (выбор вкладки выполняется в performClick)
		setOnClickListener(new NoOpClickListener());
	}

	/**
	 * 0 means no explicit weight, so the font set's medium typeface is used.
	 */
	private int normalWeight;

	public final void setNormalWeight(final int normalWeight) {
		this.normalWeight = normalWeight;
	}

	private int selectedWeight;

	public final void setSelectedWeight(final int selectedWeight) {
		this.selectedWeight = selectedWeight;
	}

	private TypefaceSet fontConfig;

	private int textAppearance;

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The typeface is chosen before measuring, so the width reflects the weight for the
		// current selection state.
		final Paint paint = getPaint();
		if (paint != null) {
			{
				// Установка "жирности" шрифта
				// OPTIMIZE сделать обработку/обновление в отдельном методе, который будет вызывваться только при смене выделения

				final Typeface medium;
				// The selected weight applies when selected and the normal weight otherwise. A
				// zero weight for the current state falls through to fontConfig.getMedium().
				typeface:
				if (fontConfig != null) {
					if (selected) {
						if (selectedWeight != 0) {
							medium = FormatUtils.resolveTypeface(selectedWeight, fontConfig);
							break typeface;
						}
					} else if (normalWeight != 0) {
						medium = FormatUtils.resolveTypeface(normalWeight, fontConfig);
						break typeface;
					}

					// настроечная или среняя из базовых
					medium = fontConfig.getMedium();
				} else {
					medium = null;
				}

				// With no font set, or a null result, the paint keeps its current typeface.
				if (medium != null) {
					paint.setTypeface(medium);
				}
			}
		}
		if (!ellipsizeEnabled) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {

			final int maxAvailableWidth = View.MeasureSpec.getSize(widthMeasureSpec);
			final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
			final int maxAvailable = maxWidthProvider.getMaxWidth();
			// Caps the width when the spec is UNSPECIFIED or wider than the provider's limit. For
			// example, a limit of 200 and EXACTLY 300 becomes AT_MOST 200.
			if (maxAvailable > 0 && (widthMode == MeasureSpec.UNSPECIFIED || maxAvailableWidth > maxAvailable)) {
				// ограничение максимальной ширины
				widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxAvailable, View.MeasureSpec.AT_MOST);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			final Layout layout = getLayout();
			if (layout != null && layout.getEllipsisCount(0) > 0) {
				if (item != null) {
					final CharSequence text = item.getTitle();
					if (text != null) {

						final TextPaint textPaint = layout.getPaint();
						if (textPaint != null) {

							final TransformationMethod binding = getTransformationMethod();
							// The transformation is applied before shortening, so the measured
							// text matches what is drawn.
							final CharSequence fullTitleText = binding != null ? binding.getTransformation(text, this) : text;

							if (fullTitleText != null) {

								// Room for the dots is taken off the line width. For example, a
								// line max of 180 with dots of 12 leaves 168 px for the shortened
								// text.
								final float dotsSize = textPaint.measureText("...");

								// максимальное значение
								final int maxSize = (int) layout.getLineMax(0);

								// усекание строки
								final CharSequence shortTitleText = TextUtils.ellipsize(fullTitleText, textPaint, maxSize - dotsSize, TextUtils.TruncateAt.END);

								// Measured again so the final size matches the shortened text.
								setText(shortTitleText);
								super.onMeasure(widthMeasureSpec, heightMeasureSpec);
							}
						}
					}
				}
			}
		}
	}

	/** Слушатель вкладки */
	private SelectionListener selectionListener;

	/** Состояние выбранности */
	private boolean selected;

	/** Флаг изменения стиля текста по выбранности */
	private boolean selectedStyleEnabled;

	/**
	 * Установка флага изменения стиля текста по выбранности
	 * 
	 * @param enabled
	 */
	final void setSelectedStyleEnabled(final boolean enabled) {
		selectedStyleEnabled = enabled;
	}

	/** Политика обработки на превышение максимальной ширины */
	private MaxWidthProvider maxWidthProvider = new UnlimitedWidth();

	/** Флаг обрезания заголовка при превышении максимальной ширины */
	private boolean ellipsizeEnabled;

	/**
	 * Установка флага обрезания заголовка при превышении максимальной ширины
	 * 
	 * @param enabled
	 */
	final void setEllipsizeEnabled(final boolean enabled) {
		this.ellipsizeEnabled = enabled;
		// Keeps the class's own ellipsize flag and TextView's ellipsize mode in step.
		setEllipsize(enabled ? TextUtils.TruncateAt.END : null);
	}
	
	/**
	 * Установка слушателя вкладки
	 * 
	 * @param listener
	 */
	final void setSelectionListener(SelectionListener listener) {
		this.selectionListener = listener;
	}

	/**
	 * Установка провайдера максимальной ширины
	 * 
	 * @param provider
	 */
	public final void setMaxWidthProvider(final MaxWidthProvider provider) {
		this.maxWidthProvider = provider;
	}

	/**
	 * Установка/удаление итема, которому соответствует текущая вью
	 * 
	 * @param item
	 */
	final void setItem(TabItem item) {
		// Setting the same item reference again does not refresh the text. Call updateText when
		// only the title changes.
		if (item != this.item) {
			this.item = item;
			updateText();
		}
	}

	/**
	 * Обновление текста по айтему
	 */
	final void updateText() {
		// A null item clears the text.
		final CharSequence text = item == null ? null : item.getTitle();
		setText(text);

		if (selectionListener != null) {
			final SelectionListener dummy = selectionListener;
			dummy.owner.getClass();
		}
	}

	/**
	 * Установка стиля для текущей вкладки
	 * <p>
	 * Если вкладка не выбрана, стиль текста применяется сразу
	 *
	 * @param config набор шрифтов с опеределенными значениями веса
	 * @param ta стиль
	 *
	 */
	final void setTextStyle(TypefaceSet config, int ta) {
		fontConfig = config;
		textAppearance = ta;

		// When the tab is selected, the appearance is applied later, in setSelected, once the tab
		// is deselected.
		if (!isSelected()) {
			// применение стиля перед выбором
			setTextAppearance(getContext(), textAppearance);
		}
	}

	@Override
	public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		// Reported as ActionBar.Tab so accessibility services treat this view as a tab.
		event.setClassName(ActionBar.Tab.class.getName());
	}

	@Override
	public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(ActionBar.Tab.class.getName());
	}

	@Override
	public final boolean performClick() {
		final boolean result = super.performClick();

		if (item != null) {

			// вызов обработчика выбора вкладки
			item.select();

			// Reports the click as handled whenever an item is attached, whatever super returned.
			return true;
		}
		return result;
	}

	@Override
	public final void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		// A disabled tab is drawn at 20% opacity.
		setAlpha(enabled ? 1 : 0.2f);
	}

	/**
	 * Установка состояния выбранности вкладки
	 * <p>
	 * Если меняется фактически (состояние до/после не совпадают), то отправляется событие доступности о выборе
	 *
	 * @param selected
	 */
	@Override
	public final void setSelected(final boolean selected) {
		// Must be read before super.setSelected, which updates isSelected.
		final boolean wasSelected = isSelected();
		final boolean changed = wasSelected != selected;

		super.setSelected(selected);

		final boolean styleChanged;
		final boolean needUpdateLayout;
		if (changed) {
			// The field tracks the last value passed here, apart from the View state. A layout is
			// requested when it differs, because onMeasure picks the typeface from it.
			needUpdateLayout = this.selected != selected;
			// Reapplied only when the state has just changed to deselected and selected styling is
			// on.
			styleChanged = selectedStyleEnabled && !isSelected();
		} else {
			needUpdateLayout = this.selected != selected;
			styleChanged = false;
		}

		this.selected = selected;

		if (needUpdateLayout) {
			requestLayout();
		}
		if (styleChanged) {
			setTextAppearance(getContext(), textAppearance);
		}

		// отправка события выбора
		if (changed && selected) {
			// Sent only on a real change to selected, not on repeated calls.
			sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
		}
	}
}
