/*
 * Gives, for a view at a position in its parent, the slide distance at the start and at the end.
 */
package app.view;

import android.view.View;
import android.view.ViewGroup;

interface ViewSlideCalc {
    float startDistance(int position, View view, ViewGroup parent);

    float endDistance(int position, View view, ViewGroup parent);
}
