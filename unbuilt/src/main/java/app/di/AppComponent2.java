/*
 * Accessor interface for application-wide objects such as storage, caches, image loading,
 * rendering, RenderScript and session state; ComponentBuilder.build returns an instance. Each
 * method returns one object of its declared type, and isReady returns a boolean flag.
 */
package app.di;

import app.cache.CacheModule;
import app.image.ImageLoader;
import app.model.ContextModule;
import app.model.ErrorCallback;
import app.model.MountState;
import app.model.ScrollableRecycler;
import app.provider.LazyObject;
import app.ref.ClickTarget;
import app.ref.ConverterTask;
import app.ref.RadioCheckListener;
import app.ref.ViewBinder;
import app.factory.TaskActionHandler;
import app.storage.StorageModule;
import app.transition.TransitionsModule;
import app.views.ViewDefaults;
import app.views.ViewRenderer;
import ui.PanelCallback;
import ui.actions.ActionHandler;

import android.renderscript.RenderScript;

public interface AppComponent2 {

    StorageModule getStorage();

    TransitionsModule getTransitions();

    CacheModule getCacheModule();

    PanelCallback getDisplayModule();

    ScrollableRecycler getPreferences();

    ErrorCallback getErrorCallback();

    ContextModule getContextModule();

    ImageLoader getImageLoader();

    boolean isReady();

    ViewBinder getViewBinder();

    /**
     * The returned builder's build produces an AppComponent, not an AppComponent2.
     */
    ModuleBuilder getModuleBuilder();

    ViewRenderer getRenderer();

    ActionHandler getMetrics();

    LazyObject getAnimationCache();

    ViewDefaults getThemeCache();

    TaskActionHandler getSettings();

    ConverterTask getAudioModule();

    RenderScript getRenderScript();

    ClickTarget getScheduler();

    RadioCheckListener getLayoutModule();

    MountState getSession();

}
