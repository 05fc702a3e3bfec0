/*
 * Implements BaseFactory.get by building one of five object types, chosen by kind, from five
 * DivViewCreator providers fixed at construction. Each get call asks the providers for their
 * values in order, casts them to the types the chosen constructor needs, and returns a newly
 * constructed object. Kind 0 gives a TaskActionHandler, 1 an ActionBinder, 2 an AppComponent, 3 a
 * PatternModel, and any other value a ScheduledJob.
 */
package app.factory;

import config.Dependency;
import config.Options;
import config.Settings;

import editor.ExportTask;
import editor.AppComponent;
import editor.PatternModel;
import editor.EditorWorkspace;

import state.MountState;
import state.EditState;
import state.ErrorCallback;
import state.Navigator;
import state.ModuleInfo;
import state.LocalizationManager;

import app.provider.LazyObject;

import errorview.Logger2;

import ui.actions.PatchCache;

import div.extensions.ExtensionDispatcher;

import creator.DivViewCreator;

import prefs.Preferences;

import binding.ActionBinder;

import jobs.ScheduledJob;

import inject.BaseFactory;

public final class SwitchingProvider implements BaseFactory {

    /**
     * Selects the branch in get; for example, 7 and -1 both fall through to the default
     * ScheduledJob branch.
     */
    public final int kind;
    private final DivViewCreator firstProvider;
    private final DivViewCreator secondProvider;
    private final DivViewCreator thirdProvider;
    private final DivViewCreator fourthProvider;
    private final DivViewCreator fifthProvider;

    public SwitchingProvider(DivViewCreator firstProvider, DivViewCreator secondProvider, DivViewCreator thirdProvider, DivViewCreator fourthProvider, DivViewCreator fifthProvider, int kind) {
        this.kind = kind;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
        this.fifthProvider = fifthProvider;
    }

    /**
     * The casts are checked only when they run, so a provider returning another type throws
     * ClassCastException at the matching line.
     */
    @Override
    public final Object get() {
        DivViewCreator firstProvider = this.firstProvider;
        int kind = this.kind;
        DivViewCreator thirdProvider = this.thirdProvider;
        DivViewCreator fifthProvider = this.fifthProvider;
        DivViewCreator fourthProvider = this.fourthProvider;
        DivViewCreator secondProvider = this.secondProvider;
        // Provider values are fetched left to right, so any side effects of their get calls happen
        // in that order.
        switch (kind) {
            case 0: {
                Preferences prefs = (Preferences) firstProvider.get();
                Navigator navigator = (Navigator) secondProvider.get();
                Logger2 logger = (Logger2) thirdProvider.get();
                ErrorCallback errorCallback = (ErrorCallback) fourthProvider.get();
                LazyObject lazy = (LazyObject) fifthProvider.get();
                TaskActionHandler handler = new TaskActionHandler(prefs, navigator, logger, errorCallback, lazy);
                return handler;
            }
            // The first provider itself, not its value, goes to ActionBinder, so this branch does
            // not call it.
            case 1: {
                EditState editState = (EditState) secondProvider.get();
                Options options = (Options) thirdProvider.get();
                MountState mountState = (MountState) fourthProvider.get();
                Logger2 logger = (Logger2) fifthProvider.get();
                ActionBinder binder = new ActionBinder(firstProvider, editState, options, mountState, logger);
                return binder;
            }
            case 2: {
                ExportTask exportTask = (ExportTask) firstProvider.get();
                ActionBinder binder = (ActionBinder) secondProvider.get();
                ExtensionDispatcher dispatcher = (ExtensionDispatcher) thirdProvider.get();
                EditorWorkspace workspace = (EditorWorkspace) fourthProvider.get();
                Settings settings = (Settings) fifthProvider.get();
                AppComponent uiComponent = new AppComponent(exportTask, binder, dispatcher, workspace, settings);
                return uiComponent;
            }
            case 3: {
                AppComponent component = (AppComponent) firstProvider.get();
                LocalizationManager resolver = (LocalizationManager) secondProvider.get();
                ModuleInfo moduleInfo = (ModuleInfo) thirdProvider.get();
                // The fourth provider's value goes to a_2.y and is not passed to PatternModel.
                androidx.activity.result.a_2.y(fourthProvider.get());
                ExtensionDispatcher dispatcher = (ExtensionDispatcher) fifthProvider.get();
                PatternModel model = new PatternModel(component, resolver, moduleInfo, dispatcher);
                return model;
            }
            default:
                AppComponent component = (AppComponent) firstProvider.get();
                Dependency dependency = (Dependency) secondProvider.get();
                // The third provider is passed uncalled, as in kind 1.
                DivViewCreator thirdCopy = this.thirdProvider;
                PatchCache cache = (PatchCache) fourthProvider.get();
                // Unboxes a Float, so a null value throws NullPointerException.
                float scale = (float)(Float)fifthProvider.get();
                ScheduledJob job = new ScheduledJob(component, dependency, thirdCopy, cache, scale);
                return job;
        }
    }
}
