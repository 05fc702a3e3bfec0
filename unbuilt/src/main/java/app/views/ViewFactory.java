/*
 * Factory whose shared instance lives in InstanceHolder; each of its methods returns a newly built
 * object.
 */
package app.views;

import android.content.Context;

import java.util.ArrayList;

import inject.BaseFactory;

public final class ViewFactory implements BaseFactory, Target, ViewDefaults {
    public static ViewFactory getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Both arguments are ignored, and the result is a fresh factory rather than the shared one.
     */
    public ViewFactory create(ArrayList items, FactoryConfig config) {
        return new ViewFactory();
    }

    public PlaceholderView createView(Context context) {
        return new PlaceholderView();
    }

    @Override
    public Object get() {
        return new TaskActionHandler();
    }
}
