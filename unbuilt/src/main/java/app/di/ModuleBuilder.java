/*
 * Builder that takes a DivView through setModule and builds an AppComponent.
 */
package app.di;

import app.ref.DivView;

public interface ModuleBuilder {

    AppComponent build();

    ModuleBuilder setModule(DivView module);

}
