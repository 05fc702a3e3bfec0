/*
 * Vertical LinearLayout that stacks a ruler row above one row per audio channel, each row holding
 * a ValueAxisView and a PeakView subclass that draws that channel's envelope. init adds the ruler
 * row as child 0. setWaveform then inserts channel i's row at child i + 1 in the current edit
 * style, and its removal loop relies on that order. The view range, selection, zoom, scroll and
 * max offset live here and are pushed to every track when they change. refresh and layoutRows
 * redraw the ruler and tracks and resize the rows, and the color getters give the ruler and tracks
 * one shared palette.
 */
package ru.syleno.audio.audioconverter.controls.graph;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.syleno.audio.audioconverter.model.Marker;
import ru.syleno.audio.audioconverter.model.SampleRange;
import ru.syleno.audio.audioconverter.model.WaveData;

// Набор графических контролов для редактирования "огибающей" звука.
public class PeakEditor extends LinearLayout
{
	/**
	 * Raw list of PeakView, one per channel in channel order; index 0 is the reference track for
	 * getPointValues, getWaveform and layoutRows.
	 */
	List peaks; // набор вертикальных графических представлений,
	// в соответствии с количеством отображаемых каналов.
	private int labelColor; // цвет осевых подписей
	private int guideColor; // цвет осевых линий
	private int lineColor; // цвет изображения огибающей
	private int highlightColor; // Цвет подсвченной разметки
	private int strokeColor; // цвет, которым закрашиваются "пики"
	private int fillColor; // цвет, которым закрашиваются "долины"
	private int cursorColor; // цвет текущего курсора
	private Context context; // ссылка на текущий контекст приложения
	private int editMode; // режим редактирования
	private RulerView ruler; // "линейка" над дорожками
	private List markers; // Разметка текущей огибающей
	/**
	 * Set by clampScroll to the requested scroll, capped at the longest channel's last sample
	 * index, and then handed to every track.
	 */
	private int maxOffset; // максимальное смещение, которое может возникнуть
										 // в процессе скроллирования. Вычисляется из ограничений,
										 // наложенных размером сэмпла.
	private SampleRange viewRange; // диапазон отображения

	private WaveData waveform; // Сэмпл, по которому отображается огибающая.

	/**
	 * Starts at 1000 in init, but setWaveform replaces it through setZoomLevel, which never stores
	 * less than 1.
	 */
	private int zoom; // текущий масштаб

	/**
	 * Evaluated during field initialization, before the constructor body runs init, so the dp
	 * sizes there (33 for the ruler, 30 for the label) can use it.
	 */
	float density = getResources().getDisplayMetrics().density;
	/**
	 * Left empty by init, so the filled-style branch of setWaveform fails its length check and
	 * does not change the zoom.
	 */
	private int zoomLevels[]; // массив уровней зумирования
	private SampleRange selection; // диапазон текущей подсветки

	/**
	 * Last value given to setScrollPosition; clampScroll compares the max offset against it.
	 */
	private int scrollX;

	/**
	 * Used as a 1-based index into GraphSwitchMaps.unitCases and copied to every track and value
	 * axis it creates.
	 */
	private int unitMode = AxisUnit.DEFAULT; // текущий формат счисления на осях.

	private TextView label;

	public PeakEditor(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	public PeakEditor(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * setWaveform calls this just after adding a track, so every new value axis starts with the
	 * first channel's values; layoutRows reassigns each axis from its own track later.
	 */
	private float[][] getPointValues()
	{
		if (peaks != null && peaks.size() > 0)
		{
			return ((PeakView) peaks.get(0))
					.getValues();
		} else
		{
			return null;
		}
	}

	private void init()
	{
		this.zoom = 1000;
		PeakEditorController gl = new PeakEditorController(
				this.context, this);
		setOrientation(LinearLayout.VERTICAL);
		peaks = new ArrayList();
		this.selection = new SampleRange(0, 0);
		this.editMode = PeakStyle.DEFAULT;
		this.lineColor = Color.BLACK;
		this.labelColor = Color.argb(255, 90, 90, 90);
		Color.parseColor("");
		Color.argb(210, 35, 107, 125);
		this.fillColor = Color.argb(70, 190, 180, 12);
		this.strokeColor = Color.argb(220, 190, 180, 12);
		this.cursorColor = Color.argb(255, 0, 255, 0);
		this.highlightColor = Color.parseColor("");
		this.guideColor = Color.parseColor("#efefefef");
		this.markers = new ArrayList();
		this.setBackgroundColor(Color.BLACK);

		this.zoomLevels = new int[0];

		// Clearing first makes the ruler row added below child 0, the position that setWaveform's
		// removeViewAt(1) and addView(row, i + 1) assume.
		removeAllViews();
		peaks.clear();

		this.ruler = new RulerView(this.context, this);

		// The ruler is 33 dp high; layoutRows subtracts the same 33 dp when it gives the first
		// track the rest of the height.
		ruler.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Math.round(33 * density)));
		this.label = new TextView(this.context);
		label.setTextSize(12);

		LinearLayout ruler_row = new LinearLayout(this.context);
		ruler_row.setOrientation(LinearLayout.HORIZONTAL);

		label.setTextColor(this.labelColor);
		label.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM);
		label.setBackgroundColor(Color.BLACK);

		ruler_row.addView(label);
		ruler_row.addView(this.ruler);

		// The label column is 30 dp wide; clampScroll subtracts the same 30 dp from the width to
		// get the visible track width.
		label.setLayoutParams(new LinearLayout.LayoutParams(Math
				.round(30 * density), LayoutParams.MATCH_PARENT));
		addView(ruler_row);

		// The lookup is 1-based, so unitMode must be at least 1 and within the table, or an index
		// exception is thrown.
		switch (GraphSwitchMaps.unitCases[unitMode - 1]) {
		case 1:
			label.setText("");
			break;
		case 2:
			label.setText("");
			break;
		default:
			break;
		}
	}

	// Пересчитать диапазон подсветки по значениям отображения

	private void refresh()
	{

		// 1. Пересчет разметки на ruler.
		this.ruler.invalidate();

		// 2. Нотификация перерисовки всех дорожек.
		for (PeakView p : (List<PeakView>)this.peaks)
		{
			// getViewRange returns null until setZoom, setViewEnd or setViewRange has created a
			// range, so tracks can receive null here; the selection object itself is shared with
			// every track.
			p.setViewRange(this.getViewRange());
			p.setSelection(this.selection);
			p.invalidate();
		}

		// Row sizes are recomputed after every redraw so that the value axes pick up the tracks'
		// current values.
		layoutRows();

	}

	private void layoutRows()
	{

		if (this.peaks.size() > 0)
		{
			// The first track's layout mode decides the layout for all rows.
			PeakView firstPeak = (PeakView) this.peaks.get(0);
			// 1: первая дорожка занимает всю высоту под линейкой,
			// 2: дорожки делят высоту поровну.
			switch (GraphSwitchMaps.layoutCases[firstPeak.getLayoutMode() - 1])
			{
			case 1:
				// Height left under the ruler, for example 600 px at density 2 gives 600 − 66 =
				// 534 px; only the first row is resized, and other rows keep their params.
				int height = this.getMeasuredHeight() - Math.round(33 * density);
				PeakView peak = (PeakView) this.peaks.get(0);
				LinearLayout peak_row = (LinearLayout) peak.getParent();
				peak_row.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, height));
				ValueAxisView peak_values = (ValueAxisView) peak_row
						.getChildAt(0);
				peak_values.setValues(peak.getValues());
				peak.invalidate();
				break;
			case 2:
				for (PeakView op : (List<PeakView>) this.peaks)
				{
					LinearLayout lll = (LinearLayout) op.getParent();
					lll.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, 0));
					((LinearLayout.LayoutParams) (lll.getLayoutParams())).weight = 1;
					op.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					lll.requestLayout();
					ValueAxisView pv = (ValueAxisView) lll
							.getChildAt(0);
					pv.setValues(op.getValues());
					op.invalidate();
				}

				break;
			default:
				break;
			}
		}

	}

	// вернуть границы текущего окна-зума
	public SampleRange getViewRange()
	{
		return this.viewRange != null ? this.viewRange.copy() : null;
	}

	// установить начало диапазона отображения
	public void setZoom(int zoom)
	{
		// With no range yet, this builds one from the given start to the waveform's last sample,
		// for example 1000..44099 for 44100 samples; it needs setWaveform to have stored a
		// waveform first.
		if (this.viewRange == null)
		{
			this.viewRange = new SampleRange(zoom, this.waveform.getLength() - 1);
		} else
		{
			this.viewRange.setStart(zoom);
		}
		this.refresh();
	}

	// присвоить экземпляр данных для отображения в PeakEditor. Требуется для
	// правильного
	// отображения информации и установки размера огибающей, в зависимости от
	// количества каналов.
	// Метод пересчитывает все графические структуры.
	public void setWaveform(WaveData wf)
	{
		// удаляем исходные чайлды

		int peakNum = this.peaks.size();

		// Removing index 0 from the list and child 1 peakNum times clears every channel row,
		// because each removal shifts the next row into index 1 while the ruler stays at 0. A
		// shorter child list just ends in a swallowed exception.
		for (int i = 0; i < peakNum; i++)
		{
			try {
				this.peaks.remove(0);
				this.removeViewAt(1);
			} catch (IndexOutOfBoundsException x) {
			}
		}
		this.markers.clear();
		for (PeakView old : (List<PeakView>)this.peaks)
		{
			old.values = null;
		}
		this.invalidate();
		// When wf is null, the rows are only cleared and the waveform field keeps its previous
		// value.
		if (wf != null)
		{
			for (int i = 0; i < wf.getChannelCount(); i++)
			{
				// editMode is 1-based like unitMode; cases 1, 2 and 3 build contour, bar and
				// filled tracks, each row being a value axis followed by the track.
				switch (GraphSwitchMaps.styleCases[editMode - 1])
				{
				case 1:
				{

					ContourPeakView peak = new ContourPeakView(this.context);
					// The list was emptied above, so add(i, …) and the plain add calls in the
					// other cases all put channel i at index i.
					this.peaks.add(i, peak);
					peak.setData(wf);

					peak.setChannel(i);
					peak.setUnitMode(unitMode);
					peak.setListener(new ContourViewListener(this,
							peak));
					peak.setListener(new ContourViewObserver(this, peak));
					peak.setListener(new ContourViewHandler(this, peak));

					LinearLayout peak_row = new LinearLayout(this.context);

					ValueAxisView peak_value = new ValueAxisView(
							this.context);
					peak.setValueAxis(peak_value);
					peak_value.setUnitMode(unitMode);
					peak_value.setValues(this.getPointValues());

					peak_row.setOrientation(LinearLayout.HORIZONTAL);
					peak_row.addView(peak_value);
					peak_row.addView(peak);
					this.addView(peak_row, i + 1);
					// The zoom is reset for each channel, to 10000 for contour tracks and 3 for
					// bar tracks.
					this.setZoomLevel(10000);
					peak.invalidate();

					break;
				}
				case 2:
				{

					BarPeakView bar = new BarPeakView(this.context);
					this.peaks.add(bar);
					bar.setData(wf);
					bar.setChannel(i);
					bar.setUnitMode(unitMode);
					bar.setListener(new BarViewListener(this, bar));
					bar.setListener(new BarViewObserver(this, bar));
					bar.setListener(new BarViewHandler(this, bar));

					LinearLayout bar_row = new LinearLayout(this.context);
					ValueAxisView bar_value = new ValueAxisView(
							this.context);
					bar.setValueAxis(bar_value);
					bar_value.setUnitMode(unitMode);
					bar_value.setValues(this.getPointValues());

					bar_row.setOrientation(LinearLayout.HORIZONTAL);
					bar_row.addView(bar_value);
					bar_row.addView(bar);
					this.addView(bar_row, i + 1);
					this.setZoomLevel(3);
					bar.invalidate();
					break;
				}
				case 3:
				{

					FilledPeakView peak = new FilledPeakView(
							this.context);
					this.peaks.add(peak);
					peak.setData(wf);
					peak.setChannel(i);

					peak.setUnitMode(unitMode);
					peak.setListener(new FilledViewListener(this,
							peak));
					peak.setListener(new FilledViewObserver(this, peak));
					peak.setListener(new FilledViewHandler(this, peak));

					LinearLayout peak_row = new LinearLayout(this.context);

					ValueAxisView peak_value = new ValueAxisView(
							this.context);
					peak.setValueAxis(peak_value);
					peak_value.setUnitMode(unitMode);
					peak_value.setValues(this.getPointValues());

					peak.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

					peak_row.setOrientation(LinearLayout.HORIZONTAL);
					peak_row.addView(peak_value);
					peak_row.addView(peak);
					peak_row.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					this.addView(peak_row, i + 1);
					if (3 < this.zoomLevels.length)
					{
						this.setZoomLevel(this.zoomLevels[3]);
					}

					break;
				}
				default:
					break;
				}

			}
			// Stored only when wf is not null; setZoom later reads its length to build a default
			// view range.
			this.waveform = wf;
		}
		this.invalidate();
		this.layoutRows();
	}

	// clear selection
	public void clearSelection(SampleRange range)
	{
		// The argument is ignored. After this call getSelectionStart and getSelectionEnd
		// dereference null, and refresh hands null to the tracks.
		this.selection = null;
		for (PeakView p : (List<PeakView>)this.peaks)
		{
			p.setSelection((SampleRange) null);
		}
	}

	// Возвращает метки, попадающие в заданный диапазон.
	public Marker[] getMarkersInRange(int start, int end)
	{
		List markerList = new ArrayList();
		for (Marker m : (List<Marker>)this.markers)
		{
			// Both ends are inclusive: with markers at 100, 200 and 300, the range 100..200
			// returns 100 and 200.
			if (m.getPosition() >= start && m.getPosition() <= end)
			{
				markerList.add(m);
			}
		}

		return (Marker[]) markerList
				.toArray(new Marker[markerList.size()]);
	}

	public int getViewStart()
	{
		// −1 means no view range has been set yet; getViewEnd uses the same convention.
		return this.viewRange
				!= null ? this.viewRange.getStart() : -1;
	}

	public void setViewEnd(int end)
	{
		if (this.viewRange == null)
		{
			// With no range yet, the range starts at sample 0.
			this.viewRange = new SampleRange(0, end);
		} else
		{
			this.viewRange.setEnd(end);
		}
		this.refresh();
	}

	public void setViewRange(SampleRange range)
	{
		// Stores the caller's object as given, and getViewRange later hands out copies of it.
		this.viewRange = range;
		this.refresh();
	}

	public int getViewEnd()
	{
		return this.viewRange != null ? this.viewRange.getEnd() : -1;
	}

	
	public void setScrollPosition(int scrollX)
	{
		this.scrollX = scrollX;

		this.ruler.invalidate();
		for (PeakView p : (List<PeakView>)this.peaks)
		{
			p.setScroll(scrollX, false);
		}
	}

	public SampleRange getSelectionRange()
	{
		return this.selection;
	}

	// Считает размер
	// внутреннего окна по каждому каналу
	// и на основании соотношения с шириной текущего оконного фрейма
	// устанавливает максимальный возможный сдвиг.
	public void clampScroll(int newScroll)
	{
		// Caps the requested scroll at the last sample of the longest channel: for 44100 samples,
		// a request of 50000 becomes 44099.
		int max = 0;

		for (PeakView p : (List<PeakView>)this.peaks)
		{
			max = Math.max(max, p.getData().getLength() - 1);

		}

		int alteredScroll = newScroll <= max ? newScroll : max;
		this.maxOffset = alteredScroll;

		// Jumps when the offset lies past the visible span, which is (width − 30 dp) × zoom +
		// scrollX. For example, (530 − 60) × 3 + 0 = 1410 is less than 44099, so the scroll moves
		// to 44099.
		if (this.maxOffset > Math.round(
				(this.getWidth() - (30 * this.density)) * this.zoom)
				+ this.scrollX)
		{
			this.setScrollPosition(this.maxOffset);
		}

		// An offset behind the current scroll pulls the scroll back to it.
		if (this.maxOffset < this.scrollX)
		{
			this.setScrollPosition(this.maxOffset);

		}

		this.ruler.invalidate();

		if (this.peaks.size() > 0)
		{
			for (PeakView p : (List<PeakView>)this.peaks)
			{
				p.setMaxOffset(this.maxOffset, false);
			}
		}
	}

	public int getCursorColor()
	{

		return this.cursorColor;

	}

	public WaveData getWaveform(int channel)
	{
		// The channel argument is ignored: the first track's data is returned, or null when there
		// are no tracks, because the exception is swallowed.
		WaveData result = null;
		try
		{
			result = ((PeakView) this.peaks.get(0))
					.getData();
		} catch (Exception x)
		{

		}
		return result;
	}

	public int getHighlightColor()
	{
		return this.highlightColor;
	}

	// Зум окна
	public void setZoomLevel(int steps)
	{
		// Non-positive steps become 1, so 0 or −5 both give zoom 1.
		steps = steps > 0 ? steps : 1;
		this.zoom = steps;

		this.ruler.invalidate();

		if (this.peaks.size() > 0)
		{
			for (PeakView p : (List<PeakView>)this.peaks)
			{
				p.setZoom(steps, false);
			}
		}
	}

	public int getScrollPosition()
	{
		return this.scrollX;
	}

	public int getSelectionEnd()
	{
		return this.selection.getEnd();
	}

	public int getSelectionStart()
	{
		return this.selection.getStart();
	}

	public int getMaxOffset()
	{
		return this.maxOffset;
	}

	public int getStrokeColor()
	{
		return this.strokeColor;
	}

	public int getFillColor()
	{
		return this.fillColor;
	}

	public int getLineColor()
	{
		return this.lineColor;
	}

	public int getLabelColor()
	{
		return this.labelColor;
	}

	public int getGuideColor()
	{
		return this.guideColor;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// getHeight is 0 before the first layout pass, so rows are sized here only then, using the
		// measured height that super.onMeasure has just set.
		int height = this.getHeight();
		if (height <= 0)
		{
			this.layoutRows();
		}
	}

	

	public int getZoom()
	{
		return this.zoom;
	}

}
