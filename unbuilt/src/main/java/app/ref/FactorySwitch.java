/*
 * Builds one of three object kinds on every get() call, chosen by the index fixed at construction.
 * All four providers are read in order. Index 0 yields a ViewBuilder, index 1 yields a
 * ScreenPresenter, and any other value yields a ListPresenter. Each provider result is cast to the
 * type the chosen constructor expects at that position. The providers must therefore be wired to
 * match the index, or get() throws ClassCastException.
 */
package app.ref;

import android.content.Context;

import app.factory.DivViewCreator;
import app.list.ListPresenter;
import app.nav.NavigationFactory;
import app.nav.Navigator;
import app.nav.Router;
import app.nav.RouteTable;
import app.wiring.ServiceHelper;
import div.extensions.ExtensionDispatcher;
import inject.BaseFactory;
import layout.precreate.FixedPreCreationProfile;
import layout.precreate.ViewFactory;

public final class FactorySwitch implements BaseFactory {

  /**
   * Fixed at construction; selects which branch of get() runs on every call.
   */
  public final int index;

  private final DivViewCreator provider1;

  private final DivViewCreator provider2;

  private final DivViewCreator provider3;

  private final DivViewCreator provider4;

  public FactorySwitch(
          DivViewCreator provider1, DivViewCreator provider2, DivViewCreator provider3,
          DivViewCreator provider4, int index) {
    this.index = index;
    this.provider1 = provider1;
    this.provider2 = provider2;
    this.provider3 = provider3;
    this.provider4 = provider4;
  }

  /** Returns the object instance selected by the index, built from the providers */
  @Override
  public final Object get() {
    int index = this.index;
    DivViewCreator provider1 = this.provider1;
    DivViewCreator provider2 = this.provider2;
    DivViewCreator provider3 = this.provider3;
    DivViewCreator provider4 = this.provider4;
    switch (index) {
      case 0:
        // Provider order matches the ViewBuilder parameter order: context, view factory, click
        // listener, pre-creation profile.
        return new ViewBuilder(
                ((Context) provider1.get()),
                ((ViewFactory) provider2.get()),
                ((ActionClickListener) provider3.get()),
                ((FixedPreCreationProfile) provider4.get()));

      case 1:
        return new ScreenPresenter(
                ((NavigationFactory) provider1.get()),
                ((RouteTable) provider2.get()),
                ((Navigator) provider3.get()),
                ((ServiceHelper) provider4.get()));

      // Reached for any index other than 0 or 1, negatives included. The third provider is still
      // called and its result passed to a_2.y, but it is not given to the ListPresenter.
      default: {
        DivView divView = (DivView) provider1.get();
        Router router = (Router) provider2.get();
        androidx.activity.result.a_2.y(provider3.get());
        ExtensionDispatcher dispatcher = (ExtensionDispatcher) provider4.get();
        return new ListPresenter(divView, router, dispatcher);
      }
    }
  }
}
