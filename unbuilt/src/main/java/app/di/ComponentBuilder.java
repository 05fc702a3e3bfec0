/*
 * Fluent builder: each setter returns a ComponentBuilder so calls can chain before build returns
 * the AppComponent2.
 */
package app.di;

import app.core.ConversionResult;
import app.model.ContextModule;
import app.model.LocalizedModule;

import android.view.ContextThemeWrapper;

public interface ComponentBuilder {
    ComponentBuilder setCoreModule(ConversionResult coreModule);

    ComponentBuilder setNetworkModule(LocalizedModule networkModule);

    ComponentBuilder setContextModule(ContextModule contextModule);

    AppComponent2 build();

    ComponentBuilder setThemeContext(ContextThemeWrapper contextDef);

    ComponentBuilder setThemeResource(int themeRes);
}
