/*
 * Long-click listener that forwards the binder, action, div view, presenter, view and item list
 * captured at construction to ActionBinder.handleLongClick.
 */
package app.wiring;

import android.view.View;

import app.json.read.ActionBase;
import app.presentation.Presenter;
import app.ref.DivView;
import java.util.List;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final ActionBinder binder;
    public final ActionBase action;
    public final DivView divView;
    public final Presenter presenter;
    public final View view;
    public final List items;

    public ItemLongClickListener(ActionBinder binder, ActionBase action, DivView divView, Presenter presenter, View view, List items) {
        this.binder = binder;
        this.action = action;
        this.divView = divView;
        this.presenter = presenter;
        this.view = view;
        this.items = items;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The view given at construction is passed on, not the one Android hands to this method.
        ActionBinder.handleLongClick(this.binder, this.action, this.divView, this.presenter, this.view, this.items);
        // Returning true tells Android the long press was consumed.
        return true;
    }
}
