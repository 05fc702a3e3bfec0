/*
 * Builds a new MountState on each get() from the objects of three of its four providers: an
 * AudioPlayer, a ModuleInfo and an ExtensionDispatcher. The value from mapProvider is fetched and
 * passed to androidx.activity.result.a_2.y, and its result is not kept.
 */
package app.di;

import app.creator.DivViewCreator;
import app.model.ModuleInfo;
import app.model.MountState;
import app.ref.AudioPlayer;
import div.extensions.ExtensionDispatcher;
import inject.BaseFactory;

public final class ComponentFactory implements BaseFactory {

    private final DivViewCreator audioPlayerProvider;

    private final DivViewCreator moduleInfoProvider;

    private final DivViewCreator mapProvider;

    private final DivViewCreator extensionDispatcherProvider;

    public ComponentFactory(final DivViewCreator audioPlayerProvider,
                            final DivViewCreator moduleInfoProvider,
                            final DivViewCreator mapProvider,
                            final DivViewCreator extensionDispatcherProvider) {
        this.audioPlayerProvider = audioPlayerProvider;
        this.moduleInfoProvider = moduleInfoProvider;
        this.mapProvider = mapProvider;
        this.extensionDispatcherProvider = extensionDispatcherProvider;
    }

    @Override
    public final Object get() {
        // Providers are read in constructor order; a provider that returns some other type makes
        // its cast throw ClassCastException.
        AudioPlayer audioPlayer = (AudioPlayer) audioPlayerProvider.get();
        ModuleInfo moduleInfo = (ModuleInfo) moduleInfoProvider.get();
        androidx.activity.result.a_2.y(mapProvider.get());
        ExtensionDispatcher extensionDispatcher = (ExtensionDispatcher) extensionDispatcherProvider.get();
        return new MountState(audioPlayer, moduleInfo, extensionDispatcher);
    }

}
