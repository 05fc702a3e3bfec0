/*
 * Looks up views by tag and binds a ViewSource with a capacity under a tag.
 */
package layout.precreate;

import android.view.View;

public interface ViewFactory {
    View findView(String tag);

    void bind(String tag, ViewSource viewSource, int capacity);
}
