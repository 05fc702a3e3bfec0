/*
 * Builds a PanelCallback from nineteen providers each time get() is called. The constructor only
 * stores the providers, so nothing is created until get() runs. get() then calls every provider
 * once, from provider1 to provider19, casts each result to the type PanelCallback expects at that
 * position, and passes the results on in the same order. A provider wired to the wrong type fails
 * with ClassCastException at get() time, not at construction.
 */
package app.ref;

import app.factory.DivViewCreator;
import app.scroll.ScrollHelper;
import app.view.ViewHelper;
import app.wiring.BackgroundFactory;
import app.wiring.CacheFactory;
import app.wiring.DetailFactory;
import app.wiring.DialogFactory;
import app.wiring.Easing;
import app.wiring.LayoutFactory;
import app.wiring.PatternModel;
import app.wiring.ReminderFactory;
import app.wiring.ResourceFactory;
import app.wiring.RestartTask;
import app.wiring.ScrollFactory;
import app.wiring.SyncFactory;
import app.wiring.TimerFactory;
import app.wiring.ViewModelFactory;
import app.wiring.ViewNode;
import div.extensions.ExtensionDispatcher;
import inject.BaseFactory;

public final class RootComponentFactory implements BaseFactory {
    /**
     * Stores the providers in argument order; get() relies on position N feeding the Nth
     * PanelCallback parameter, so the caller must pass them in that order.
     */
    public RootComponentFactory(DivViewCreator provider1, DivViewCreator provider2,
                                DivViewCreator provider3, DivViewCreator provider4, DivViewCreator provider5,
                                DivViewCreator provider6, DivViewCreator provider7, DivViewCreator provider8,
                                DivViewCreator provider9, DivViewCreator provider10, DivViewCreator provider11,
                                DivViewCreator provider12, DivViewCreator provider13, DivViewCreator provider14,
                                DivViewCreator provider15, DivViewCreator provider16, DivViewCreator provider17,
                                DivViewCreator provider18, DivViewCreator provider19) {
        this.provider1 = provider1;
        this.provider2 = provider2;
        this.provider3 = provider3;
        this.provider4 = provider4;
        this.provider5 = provider5;
        this.provider6 = provider6;
        this.provider7 = provider7;
        this.provider8 = provider8;
        this.provider9 = provider9;
        this.provider10 = provider10;
        this.provider11 = provider11;
        this.provider12 = provider12;
        this.provider13 = provider13;
        this.provider14 = provider14;
        this.provider15 = provider15;
        this.provider16 = provider16;
        this.provider17 = provider17;
        this.provider18 = provider18;
        this.provider19 = provider19;
    }

    /**
     * Each call runs every provider again, so how many PanelCallback objects and dependencies
     * exist depends on how often get() is called and on what the providers return.
     */
    @Override
    public final Object get() {
        // Providers are called strictly one after another before construction. Any side effects of
        // earlier providers happen first, and an exception in one provider stops the ones after
        // it.
        ActionClickListener actionClickListener = (ActionClickListener) provider1.get();
        ReminderFactory reminderFactory = (ReminderFactory) provider2.get();
        LayoutFactory layoutFactory = (LayoutFactory) provider3.get();
        ViewModelFactory viewModelFactory = (ViewModelFactory) provider4.get();
        DetailFactory detailFactory = (DetailFactory) provider5.get();
        RestartTask restartTask = (RestartTask) provider6.get();
        Easing easing = (Easing) provider7.get();
        ScrollHelper scrollHelper = (ScrollHelper) provider8.get();
        ResourceFactory resourceFactory = (ResourceFactory) provider9.get();
        ViewHelper viewHelper = (ViewHelper) provider10.get();
        BackgroundFactory backgroundFactory = (BackgroundFactory) provider11.get();
        PatternModel patternModel = (PatternModel) provider12.get();
        TimerFactory timerFactory = (TimerFactory) provider13.get();
        ScrollFactory scrollFactory = (ScrollFactory) provider14.get();
        CacheFactory cacheFactory = (CacheFactory) provider15.get();
        SyncFactory syncFactory = (SyncFactory) provider16.get();
        DialogFactory dialogFactory = (DialogFactory) provider17.get();
        ExtensionDispatcher extensionDispatcher = (ExtensionDispatcher) provider18.get();
        ViewNode viewNode = (ViewNode) provider19.get();
        // Arguments follow provider order one to one. Reordering either list without the other
        // feeds the wrong object to a parameter, which the casts above catch only when the types
        // differ.
        return new PanelCallback(actionClickListener, reminderFactory, layoutFactory, viewModelFactory,
                detailFactory, restartTask, easing, scrollHelper, resourceFactory, viewHelper,
                backgroundFactory, patternModel, timerFactory
                , scrollFactory, cacheFactory, syncFactory, dialogFactory, extensionDispatcher, viewNode);
    }

    /**
     * Provider fields are read only in get() and never reassigned after construction.
     */
    private final DivViewCreator provider1;

    private final DivViewCreator provider2;

    private final DivViewCreator provider3;

    private final DivViewCreator provider4;

    private final DivViewCreator provider5;

    private final DivViewCreator provider6;

    private final DivViewCreator provider7;

    private final DivViewCreator provider8;

    private final DivViewCreator provider9;

    private final DivViewCreator provider10;

    private final DivViewCreator provider11;

    private final DivViewCreator provider12;

    private final DivViewCreator provider13;

    private final DivViewCreator provider14;

    private final DivViewCreator provider15;

    private final DivViewCreator provider16;

    private final DivViewCreator provider17;

    private final DivViewCreator provider18;

    private final DivViewCreator provider19;

}
