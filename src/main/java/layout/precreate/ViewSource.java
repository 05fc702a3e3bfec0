package layout.precreate;

import android.view.View;

/**
 * A view source which provides View instances.
 * @see ViewFactory#bind(String, ViewSource, int)
 */
public interface ViewSource {
    View getView();
}
