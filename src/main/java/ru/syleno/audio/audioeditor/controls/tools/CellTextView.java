/*
 * Header cell for a DetailList. It paints the shared header icon as border tiles under its text
 * and loads that bitmap into DetailList's static field the first time a cell is built.
 */
package ru.syleno.audio.audioeditor.controls.tools;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.TextView;

import app.pkg.DivUtils;
import ru.syleno.audio.audioeditor.R;

final class CellTextView extends TextView {

	public CellTextView(DetailList list, Context context) {		
		super(context);
		if (DetailList.getHeaderIcon() == null) {
			DetailList.setHeaderIcon(BitmapFactory.decodeResource(list.context.getResources(), R.drawable.list_check_icon));
		}
		// -16777216 is 0xFF000000, opaque black as an ARGB int.
		this.setTextColor(-16777216);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// The tiles are drawn first so the text drawn by super.onDraw lands on top.
		DivUtils.drawBorderTiles(this, canvas,  DetailList.getHeaderIcon(), 3);
		super.onDraw(canvas);
	}
}
