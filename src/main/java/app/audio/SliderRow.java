/*
 * A vertical row that places a label with 22 sp text above a MyCheckBox, both full width and
 * wrap-content height.
 */
package app.audio;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;

final class SliderRow extends LinearLayout {
    public TextView label;
    public MyCheckBox checkBox;

    public SliderRow(Context context) {
        super(context);
        this.label = new TextView(getContext());
        this.checkBox = new MyCheckBox(getContext());
        setOrientation(1);
        float density = getResources().getDisplayMetrics().density;
        addView(this.label, -1, -2);
        addView(this.checkBox, -1, -2);
        this.label.setTextSize(22.0f);
        ((ViewGroup.MarginLayoutParams) this.checkBox.getLayoutParams()).topMargin = Math.round(6.0f * density);
        this.checkBox.requestLayout();
    }
}
