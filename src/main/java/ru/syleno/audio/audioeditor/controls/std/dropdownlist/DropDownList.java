/*
 * Drop-down selector: a horizontal row holding a single-line label and an arrow button over a
 * painted rounded background. setAdapter places the option view in a ScrollView inside a
 * PopupWindow and attaches one DropDownClickListener to the label, the arrow and the control, so a
 * click opens or closes the popup. Closing the popup runs DropDownDismissListener, which reports
 * the selection and shows its text. The listener classes read private fields through the static
 * package accessors. Selection can also be set directly with selectItem or setDisplayText.
 */
package ru.syleno.audio.audioeditor.controls.std.dropdownlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;


import app.selector.ChipGroup;
import app.selector.ItemSink;
import app.pkg.DivUtils;

import ru.syleno.audio.audioeditor.controls.std.Button;
import ru.syleno.audio.audioeditor.R;

public class DropDownList extends LinearLayout {

	/**
	 * The option view shown in the popup; it is cast to LinearLayout and View, so it must be both.
	 * Most getters use it without a null check and need setAdapter to have run first.
	 */
	private ChipGroup adapter;
	private Button arrowButton;
	private int arrowIcon;
	private int buttonSize;
	private Context context;
	private float density;
	private int minHeight;
	private int minWidth;
	private Paint paint;
	private int pressedTextColor;
	private ScrollView popupScroll;
	private ItemSink selectionListener;
	private TextView textView;

	public DropDownList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.pressedTextColor = DivUtils
				.getColorCompat(this.getResources(), R.color.accentColor);
		this.context = context;
		this.setOrientation(HORIZONTAL);
		this.density = context.getResources().getDisplayMetrics().density;
		// Arrow button side and the control's fixed height: 26 dp, e.g. 52 px at density 2.
		this.buttonSize = Math.round(26 * this.density);
		this.paint = new Paint();
		this.paint.setColor(DivUtils
				.getColorCompat(this.getResources(), R.color.controlUnchecked));
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.FILL);
		this.arrowButton = new Button(this.context);
		this.arrowButton.setLayoutType(1);
		// LinearLayout skips onDraw by default; without this the rounded background would not be
		// painted.
		this.setWillNotDraw(false);
		this.arrowIcon = R.drawable.dropdown_arrow_down;
		this.arrowButton.setIconResource(arrowIcon);
		// Raw pixel floors, not scaled by density, that the click listener applies to the popup
		// height and width.
		this.minHeight = 30;
		this.minWidth = 300;
		this.textView = new TextView(this.context);
		this.textView.setText("");
		// -1 has every ARGB bit set, which is opaque white; the touch listener restores this same
		// value.
		this.textView.setTextColor(-1);
		this.textView.setTextSize(15);
		this.textView.setClickable(true);
		// The touch listener recolours the label while it is pressed and turns a release into
		// performClick, which reaches the click listener that setAdapter installs.
		this.textView.setOnTouchListener(new DropDownTouchListener(this));
		// Width 0 combined with weight 1 below makes the label fill whatever space the arrow
		// button leaves; -2 is WRAP_CONTENT height.
		this.addView(this.textView, 0, -2);
		this.addView(this.arrowButton, this.buttonSize, this.buttonSize);
		LayoutParams textParams = (LayoutParams) this.textView
				.getLayoutParams();
		textParams.leftMargin = Math.round(3 * this.density);
		textParams.weight = 1f;
		textParams.gravity = Gravity.CENTER_VERTICAL;
		this.textView.setSingleLine(true);
		this.textView.requestLayout();
	}

	/**
	 * Package-level accessors that let the listener classes read this control's private state.
	 */
	static Context contextOf(DropDownList list) {
		return list.context;
	}

	static ChipGroup adapterOf(DropDownList list) {
		return list.adapter;
	}

	static float densityOf(DropDownList list) {
		return list.density;
	}

	static int minHeightOf(DropDownList list) {
		return list.minHeight;
	}

	static int minWidthOf(DropDownList list) {
		return list.minWidth;
	}

	static ItemSink listenerOf(DropDownList list) {
		return list.selectionListener;
	}

	static int pressedTextColorOf(DropDownList list) {
		return list.pressedTextColor;
	}

	static TextView textViewOf(DropDownList list) {
		return list.textView;
	}

	/**
	 * The selected value comes from the adapter's index, not from the label text.
	 */
	public final Object getSelectedItem() {
		return this.adapter.getValue(this.adapter.getSelectedIndex());
	}

	public final Object getItem(int index) {
		return this.adapter.getValue(index);
	}

	public final ChipGroup getAdapter() {
		return this.adapter;
	}

	public final int getCount() {
		return this.adapter.getCount();
	}

	/**
	 * The only text getter that tolerates a missing adapter; it returns an empty string in that
	 * case.
	 */
	public final String getSelectedText() {
		if (this.adapter != null) {
			return this.adapter.getSelectedText();
		}
		return "";
	}

	/**
	 * Each call builds a fresh popup and scroll container and replaces the click listener on the
	 * label, the arrow and the control. The adapter must not already have a parent, because
	 * ScrollView.addView rejects a child that has one.
	 */
	public final void setAdapter(ChipGroup adapter) {
		this.adapter = adapter;
		PopupWindow popupMenu = new PopupWindow(this.context);
		this.popupScroll = new ScrollView(this.context);
		this.popupScroll.addView((LinearLayout) this.adapter);
		popupMenu.setContentView(this.popupScroll);
		// A touch outside closes the popup, which runs the dismiss listener and commits the
		// selection.
		popupMenu.setOutsideTouchable(true);
		popupMenu.setOnDismissListener(new DropDownDismissListener(this));
		((View) this.adapter).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		DropDownClickListener clickListener = new DropDownClickListener(this,
				popupMenu);
		this.arrowButton.setOnClickListener(clickListener);
		this.textView.setOnClickListener(clickListener);
		this.setOnClickListener(clickListener);
	}

	/**
	 * Unlike setDisplayText, this selects by index and notifies the selection listener; it does
	 * nothing when there is no adapter.
	 */
	public final void selectItem(int n) {
		if (this.adapter == null) {
			return;
		}
		this.textView.setText(this.adapter.getItemText(n));
		this.adapter.select(n);
		if (this.selectionListener != null) {
			String text = this.adapter.getItemText(n);
			this.selectionListener.put2(this.adapter.getValue(n), text);
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// A disabled control draws its background at alpha 40 of 255.
		if (this.isEnabled()) {
			this.paint.setAlpha(255);
		} else {
			this.paint.setAlpha(40);
		}
		// The corner radius is 5 dp.
		canvas.drawRoundRect(0, 0, this.getWidth(), this.getHeight(),
				5 * this.density, 5 * this.density, this.paint);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass measures the children first. The control then takes the full width
		// offered by the spec and a height of exactly buttonSize, whatever the measure mode.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				this.buttonSize);
	}

	public final void setOnSelectionListener(ItemSink selectionListener) {
		this.selectionListener = selectionListener;
	}

	public final void updateArrowIcon() {
		switch ((2 - 1)) {
		case 0: {
			this.arrowIcon = R.drawable.dropdown_arrow_down;
			break;
		}
		case 1: {
			this.arrowIcon = R.drawable.dropdown_arrow_up;
		}
		}
		this.arrowButton.setIconResource(this.arrowIcon);
	}

	/**
	 * Moves the adapter selection to the matching text when an adapter exists; the selection
	 * listener is not notified.
	 */
	public final void setDisplayText(String string) {
		if (this.adapter != null) {
			this.adapter.selectByText(string);
		}
		this.textView.setText(string);
	}

	@Override
	public final void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.arrowButton.setEnabled(enabled);
		this.arrowButton.invalidate();
		this.textView.setEnabled(enabled);
		// The label drops to half opacity when disabled; invalidate then redraws the background at
		// its disabled alpha.
		if (enabled) {
			this.textView.setAlpha(1.0f);
		} else {
			this.textView.setAlpha(0.5f);
		}
		this.invalidate();
	}

}
