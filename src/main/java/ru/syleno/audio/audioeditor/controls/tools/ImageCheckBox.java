/*
 * Checkbox for DetailList that paints the shared checkbox icon as border tiles beneath its normal
 * rendering. It decodes that bitmap into DetailList's static field the first time one is built.
 */
package ru.syleno.audio.audioeditor.controls.tools;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import app.pkg.DivUtils;

import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.R;

final class ImageCheckBox extends MyCheckBox {

	public ImageCheckBox(DetailList list, Context context) {
		super(context);
		if (DetailList.getCheckBoxIcon() == null) {
			DetailList.setCheckBoxIcon(BitmapFactory.decodeResource(list.context.getResources(), R.drawable.list_check_icon));
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// The tiles are drawn first so the checkbox drawn by super.onDraw stays on top.
		DivUtils.drawBorderTiles(this, canvas,  DetailList.getCheckBoxIcon(), 2);
		super.onDraw(canvas);
	}
}
