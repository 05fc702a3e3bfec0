/*
 * Builds a vertical panel with a title and two checkboxes, all labelled through the workspace
 * string resolver with DrawerController keys and created once with the host context. show passes
 * the results to the DrawerController: the second box's action runs only when ticked, and the
 * first box's state is always copied. hide unticks both boxes.
 */
package app.audio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;

public final class CheckRowView implements ToolPanel {

    /**
     * Корневой контейнер панели.
     */
    private final LinearLayout root;

    /**
     * Первый чекбокс — соответствует {@link DrawerController#isFirstChecked()}.
     */
    private final MyCheckBox firstCheck;

    /**
     * Второй чекбокс — при отметке вызывает {@link DrawerController#applySecondCheck()}.
     */
    private final MyCheckBox secondCheck;

    /**
     * Supplies the label keys and the first box's initial state, and receives both results in
     * show.
     */
    final DrawerController parent;

    CheckRowView(DrawerController parent) {
        this.parent = parent;
        LocalizationManager loc = WorkspaceManager.getInstance().getStringResolver();

        TextView title = new TextView(WorkspaceManager.getHostContext());
        title.setText(loc.getMessageLabel(parent, DrawerController.getTitleKey()));
        title.setTextSize(22f);

        MyCheckBox cb1 = new MyCheckBox(WorkspaceManager.getHostContext());
        cb1.setText(loc.getMenuLabel(parent, DrawerController.getFirstCheckKey()));
        // Starts from the controller's current value; the second box is not preset.
        cb1.setChecked(parent.isFirstChecked());
        firstCheck = cb1;

        MyCheckBox cb2 = new MyCheckBox(WorkspaceManager.getHostContext());
        cb2.setText(loc.getMenuLabel(parent, DrawerController.getSecondCheckKey()));
        secondCheck = cb2;



        // Converts the 6 dp top margins to pixels, so 6 × 2.0 gives 12 px.
        float density = WorkspaceManager.getHostContext().getResources().getDisplayMetrics().density;

        LinearLayout rowItems = new LinearLayout(WorkspaceManager.getHostContext());
        rowItems.setOrientation(LinearLayout.VERTICAL);
        rowItems.addView(title);
        rowItems.addView(firstCheck);
        rowItems.addView(secondCheck);

        // Layout params exist only after addView, so margins are set after adding, and only when
        // the params support margins.
        ViewGroup.LayoutParams p1 = firstCheck.getLayoutParams();
        ViewGroup.MarginLayoutParams mp1 = (p1 instanceof ViewGroup.MarginLayoutParams) ? (ViewGroup.MarginLayoutParams) p1 : null;
        if (mp1 != null) mp1.topMargin = kotlin.math.MathKt.roundToInt(6f * density);

        ViewGroup.LayoutParams p2 = secondCheck.getLayoutParams();
        ViewGroup.MarginLayoutParams mp2 = (p2 instanceof ViewGroup.MarginLayoutParams) ? (ViewGroup.MarginLayoutParams) p2 : null;
        if (mp2 != null) mp2.topMargin = kotlin.math.MathKt.roundToInt(6f * density);
        this.root = rowItems;
    }

    @Override
    public final void show() {
        // The second box's action runs before the first box's state is stored.
        if (secondCheck.isChecked()) {
            parent.applySecondCheck();
        }
        parent.setFirstChecked(firstCheck.isChecked());
    }

    @Override
    public final void hide() {
        // The constructor's preset of the first box from the controller is not reapplied here.
        firstCheck.setChecked(false);
        secondCheck.setChecked(false);
    }

    @Override
    public final View getView() {
        return root;
    }
}
