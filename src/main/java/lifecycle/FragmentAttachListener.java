/*
 * Callback taking an Activity; FragmentSubscriber hands it to the fragment lifecycle callback it
 * registers.
 */
package lifecycle;

import android.app.Activity;

public interface FragmentAttachListener {

    void fragmentAttached(Activity activity);

}
