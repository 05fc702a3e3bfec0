/*
 * Table row that draws its own selection highlight. select and deselect flip a flag and
 * invalidate, and onDraw paints an accent-coloured rounded rectangle, inset 1 dp on each side,
 * while the flag is set. A row given an icon through loadIcon also paints it as border tiles under
 * the highlight.
 */
package ru.syleno.audio.audioeditor.controls.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TableRow;

import app.pkg.DivUtils;
import ru.syleno.audio.audioeditor.R;

public final class SelectableRow extends TableRow {

	private Bitmap icon;
	private int iconAlign;
	private float inset;
	/**
	 * This flag is separate from View's built-in selected state; isSelected is overridden to
	 * report it.
	 */
	private boolean selected;
	private Paint highlightPaint;
	private int highlightColor;
	final DetailList owner;

	public SelectableRow(DetailList list, Context context) {		
		super(context);
		this.owner = list;
		// 1 dp of horizontal inset, e.g. 2 px at density 2.
		this.inset = list.density * 1;
		this.highlightColor = DivUtils
		.getColorCompat(this.getResources(), R.color.accentColor);		
		this.highlightPaint = new Paint();
		this.highlightPaint.setAntiAlias(true);
		this.highlightPaint.setStyle(Paint.Style.FILL);
		this.highlightPaint.setColor(this.highlightColor);
		this.selected = false;
		if (DetailList.getRowIcon() == null) {
			DetailList.setRowIcon(BitmapFactory.decodeResource(list.context.getResources(), R.drawable.detail_row_icon));
		}
		// TableRow skips onDraw by default; this lets the highlight be painted.
		this.setWillNotDraw(false);
	}

	public final void deselect() {
		this.selected = false;
		this.invalidate();
	}

	@Override
	public final boolean isSelected() {
		return this.selected;
	}

	public final void select() {
		this.selected = true;
		this.invalidate();
	}

	/**
	 * Decodes the icon only once per row, then sets the tile alignment that onDraw uses;
	 * DetailList calls this for its header row.
	 */
	public final void loadIcon() {
		if(icon == null)
		{
			this.icon = BitmapFactory.decodeResource(this.owner.table.getContext().getResources(), R.drawable.selectable_row_icon);
		}
		this.iconAlign = 2;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		if (this.icon != null) {
			DivUtils.drawBorderTiles(this, canvas, this.icon, this.iconAlign);
		}
		if (this.selected) {
			// The corner radius is 2 dp. Children are drawn after onDraw, so cell contents appear
			// over the highlight.
			canvas.drawRoundRect(this.inset, 0, (float) this.getWidth() - this.inset, (float) this.getHeight(),
					2 * owner.density, 2 * owner.density, this.highlightPaint);
		}
		super.onDraw(canvas);
	}
}
