/*
 * Single-line text item for ChipGroup that keeps its selected state in its own field; when
 * selected, onDraw tiles the shared selected-item bitmap through DivUtils.drawBorderTiles beneath
 * the text.
 */
package app.selector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.TextView;

import app.pkg.DivUtils;
import ru.syleno.audio.audioeditor.R;

final class ItemView extends TextView {

    private boolean selected;
    private Context context;

    public ItemView(Context context) {
        super(context);
        this.context = context;
        // Padding is 4 by 2 density-independent pixels scaled by density; at density 2.0 that is 8
        // px left and right and 4 px top and bottom.
        float scale = getResources().getDisplayMetrics().density;
        int padLeftRight = Math.round(4 * scale);
        int padTopBottom = Math.round(2 * scale);
        setTextColor(-1);
        // Only the first ItemView decodes the bitmap; later ones reuse the bitmap stored in
        // ChipGroup.
        if (ChipGroup.getSelectedBitmap() == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.chip_selected_background);
            ChipGroup.setSelectedBitmap(bitmap);
        }
        setSingleLine(true);
        setPadding(padLeftRight, padTopBottom, padLeftRight, padTopBottom);
        setTextSize(18.0F);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (this.selected) {
            Bitmap bitmap = ChipGroup.getSelectedBitmap();
            DivUtils.drawBorderTiles(this, canvas, bitmap, 2);
        }
        // Called after the tiles so the text is drawn on top.
        super.onDraw(canvas);
    }

    /**
     * Stores the flag and redraws without calling super, so View's own selected state stays
     * unchanged.
     */
    @Override
    public final void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }
}
