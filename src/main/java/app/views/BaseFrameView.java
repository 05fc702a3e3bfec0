package app.views;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameView extends FrameLayout {
    /**
     * Always passes a null AttributeSet, so no XML attributes reach this view.
     */
    public BaseFrameView(Context context) {
        // Third argument is the default style attribute resource id.
        super(context, null, 2130903369);
    }
}
