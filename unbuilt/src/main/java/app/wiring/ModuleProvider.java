/*
 * Builds one of seven objects chosen by type: 0 gives a RestartTask, 1 an Easing, 2 a
 * DetailFactory, 3 a CacheFactory, 4 a SyncFactory, 5 a ReminderFactory and any other value a
 * DialogFactory. Each get() call reads its dependencies from the four sources given to the
 * constructor and returns a new instance. For the chosen branch, each source must yield the type
 * its cast names, or ClassCastException follows.
 */
package app.wiring;

import app.navigation.Navigator;
import app.ref.Model;
import app.ref.Repository;
import app.scheduling.Clock;
import app.scheduling.Scheduler;
import app.store.Store;
import app.views.Analytics;
import errorview.Logger2;
import ui.actions.DivPatchApplier;
import ui.actions.PatchCache;

public final class ModuleProvider implements E1.c_2 {
    private final F1.a_2 firstProvider;
    private final F1.a_2 fourthProvider;
    private final F1.a_2 secondProvider;
    /**
     * Fixed at construction; values 0 to 5 pick a named branch and every other value falls through
     * to DialogFactory.
     */
    public final int type;
    private final F1.a_2 thirdProvider;

    public ModuleProvider(F1.a_2 firstProvider, F1.a_2 secondProvider, F1.a_2 thirdProvider, F1.a_2 fourthProvider, int type) {
        this.type = type;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
    }

    @Override
    public final Object get() {
        int type = this.type;
        F1.a_2 fourthProvider = this.fourthProvider;
        F1.a_2 thirdProvider = this.thirdProvider;
        F1.a_2 secondProvider = this.secondProvider;
        F1.a_2 firstProvider = this.firstProvider;
        switch (type) {
            case 0:
                return new RestartTask((AppComponent) firstProvider.get(), (Store) secondProvider.get(), (Repository) thirdProvider.get(), (Logger2) fourthProvider.get());
            case 1:
                // The fourth source is passed unread, so Easing resolves it itself.
                return new Easing((AppComponent) firstProvider.get(), (DivPatchApplier) secondProvider.get(), (PatchCache) thirdProvider.get(), fourthProvider);
            case 2:
                return new DetailFactory((AppComponent) firstProvider.get(), (Store) secondProvider.get(), (Repository) thirdProvider.get(), (Logger2) fourthProvider.get());
            case 3:
                return new CacheFactory((AppComponent) firstProvider.get(), (Model) secondProvider.get(), (Clock) thirdProvider.get(), (Logger2) fourthProvider.get());
            case 4:
                return new SyncFactory((AppComponent) firstProvider.get(), (Model) secondProvider.get(), (Clock) thirdProvider.get(), (Logger2) fourthProvider.get());
            case 5:
                // The fourth source is unboxed here, so it must not yield null.
                return new ReminderFactory((AppComponent) firstProvider.get(), (Model) secondProvider.get(), (Store) thirdProvider.get(), ((Boolean) fourthProvider.get()).booleanValue());
            default:
                return new DialogFactory((AppComponent) firstProvider.get(), (Scheduler) secondProvider.get(), (Navigator) thirdProvider.get(), (Analytics) fourthProvider.get());
        }
    }
}
