/*
 * Fluent builder that takes a Context and a ContextConfig, then builds an AppComponent.
 */
package app.di;

import app.model.ContextConfig;

import android.content.Context;

public interface ContextBuilder {

    ContextBuilder setContext(Context context);

    ContextBuilder setConfig(ContextConfig config);

    AppComponent build();

}
