/*
 * Attaches one fragment lifecycle callback, wrapping the listener, to the support FragmentManager
 * of each FragmentActivity passed in, and detaches it on unsubscribe. Other activities are
 * ignored.
 */
package lifecycle;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.yandex.metrica.uiaccessor.FragmentLifecycleCallback;

public final class FragmentSubscriber implements ActivitySubscriber {

    private final FragmentAttachListener listener;

    private FragmentLifecycleCallback callback;

    public FragmentSubscriber(FragmentAttachListener listener) {
        this.listener = listener;
    }

    @Override
    public final void subscribe(Activity activity) {
        if (activity instanceof FragmentActivity) {
            if (callback == null) {
                // Created once, with the first FragmentActivity seen, and reused for later ones.
                callback = new FragmentLifecycleCallback(listener, activity);
            }

            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();

            // Removing before adding keeps a repeated subscribe from registering the callback
            // twice on the same manager.
            manager.unregisterFragmentLifecycleCallbacks(callback);
            // true also delivers events for child fragments.
            manager.registerFragmentLifecycleCallbacks(callback, true);
        }
    }

    @Override
    public final void unsubscribe(Activity activity) {
        // Does nothing before the first subscribe, while callback is still null.
        if (activity instanceof FragmentActivity && callback != null) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .unregisterFragmentLifecycleCallbacks(callback);
        }
    }

}
