/*
 * Creates a view on demand by switching on an index fixed at construction. Indexes 0 to 16 call
 * the matching static ViewBuilder.createViewN method with the target cast to ViewBuilder. Any
 * other index treats the target as a ViewHelper. The target is held as a plain Object, so its real
 * type must agree with the index, or getView throws ClassCastException.
 */
package app.ref;

import android.view.View;

import app.view.ViewHelper;
import layout.precreate.ViewSource;

public final class ViewSwitch implements ViewSource {

  /**
   * Chooses the factory method; only values from 0 to 16 use ViewBuilder.
   */
  public final int index;

  /**
   * Passed to the chosen static method as its only argument; it must be a ViewBuilder for indexes
   * 0 to 16 and a ViewHelper otherwise.
   */
  public final Object target;

  public ViewSwitch(int index, Object target) {
    this.index = index;
    this.target = target;
  }

  /** Creates the view selected by the index from the target */
  @Override
  public final View getView() {
    int index = this.index;
    Object target = this.target;
    switch (index) {
      case 0:
        return ViewBuilder.createView0((ViewBuilder) target);
      case 1:
        return ViewBuilder.createView1((ViewBuilder) target);
      case 2:
        return ViewBuilder.createView2((ViewBuilder) target);
      case 3:
        return ViewBuilder.createView3((ViewBuilder) target);
      case 4:
        return ViewBuilder.createView4((ViewBuilder) target);
      case 5:
        return ViewBuilder.createView5((ViewBuilder) target);
      case 6:
        return ViewBuilder.createView6((ViewBuilder) target);
      case 7:
        return ViewBuilder.createView7((ViewBuilder) target);
      case 8:
        return ViewBuilder.createView8((ViewBuilder) target);
      case 9:
        return ViewBuilder.createView9((ViewBuilder) target);
      case 10:
        return ViewBuilder.createView10((ViewBuilder) target);
      case 11:
        return ViewBuilder.createView11((ViewBuilder) target);
      case 12:
        return ViewBuilder.createView12((ViewBuilder) target);
      case 13:
        return ViewBuilder.createView13((ViewBuilder) target);
      case 14:
        return ViewBuilder.createView14((ViewBuilder) target);
      case 15:
        return ViewBuilder.createView15((ViewBuilder) target);
      case 16:
        return ViewBuilder.createView16((ViewBuilder) target);
      // Reached by any index outside 0 to 16, including negatives, so a mistyped index silently
      // falls through to ViewHelper.
      default:
        return ViewHelper.getView((ViewHelper) target);
    }
  }
}
