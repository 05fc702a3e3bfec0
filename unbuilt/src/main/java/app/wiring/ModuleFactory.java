/*
 * Builds one of four objects chosen by type: 0 gives an ActionBinder, 1 an ActionFactory, 2 an
 * ItemFactory and any other value a FontFactory. Each get() call reads its dependencies from the
 * six sources given to the constructor and returns a new instance, so nothing is cached here. The
 * casts fix what each source must yield for the chosen type. A wrong type throws
 * ClassCastException, and a null from a source read as Boolean throws NullPointerException when it
 * is unboxed.
 */
package app.wiring;

import app.navigation.Navigator;
import app.navigation.Router;
import app.ref.Session;
import app.scheduling.Scheduler;
import app.typeface.TypefaceSet;
import errorview.Logger2;
import ui.actions.DivPatchApplier;
import ui.actions.PatchCache;

public final class ModuleFactory implements E1.c_2 {
    private final F1.a_2 firstProvider;
    private final F1.a_2 fifthProvider;
    private final F1.a_2 fourthProvider;
    private final F1.a_2 secondProvider;
    private final F1.a_2 sixthProvider;
    /**
     * Fixed at construction, so one instance always builds the same kind of object.
     */
    public final int type;
    private final F1.a_2 thirdProvider;

    public ModuleFactory(F1.a_2 firstProvider, F1.a_2 secondProvider, F1.a_2 thirdProvider, F1.a_2 fourthProvider, F1.a_2 fifthProvider, F1.a_2 sixthProvider, int type) {
        this.type = type;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
        this.fifthProvider = fifthProvider;
        this.sixthProvider = sixthProvider;
    }

    @Override
    public final Object get() {
        int type = this.type;
        F1.a_2 fifthProvider = this.fifthProvider;
        F1.a_2 thirdProvider = this.thirdProvider;
        F1.a_2 secondProvider = this.secondProvider;
        F1.a_2 sixthProvider = this.sixthProvider;
        F1.a_2 fourthProvider = this.fourthProvider;
        F1.a_2 firstProvider = this.firstProvider;
        switch (type) {
            case 0:
                return new ActionBinder((Navigator) firstProvider.get(), (Router) secondProvider.get(), (ServiceTask) thirdProvider.get(), ((Boolean) fourthProvider.get()).booleanValue(), ((Boolean) fifthProvider.get()).booleanValue(), ((Boolean) sixthProvider.get()).booleanValue());
            case 1:
                // The second and fifth sources are handed over unread, which leaves their lookup
                // to the ActionFactory.
                return new ActionFactory((AppComponent) firstProvider.get(), secondProvider, (DivPatchApplier) thirdProvider.get(), (PatchCache) fourthProvider.get(), fifthProvider, (Logger2) sixthProvider.get());
            case 2:
                // The third source goes in unread; the other five are resolved now.
                return new ItemFactory((AppComponent) firstProvider.get(), (Session) secondProvider.get(), thirdProvider, (PatchCache) fourthProvider.get(), (ActionBinder) fifthProvider.get(), (ViewNode) sixthProvider.get());
            default:
                return new FontFactory((AppComponent) firstProvider.get(), (Router) secondProvider.get(), (TypefaceSet) thirdProvider.get(), (Scheduler) fourthProvider.get(), (Logger2) fifthProvider.get(), ((Boolean) sixthProvider.get()).booleanValue());
        }
    }
}
