package editor.ui;

import app.audio.WorkspaceManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import strings.StringDecoder;
import ru.syleno.audio.audioeditor.R;

/**
 * Toolbar is used for displaying buttons of different types in one bar in a way of they could
 * scroll horizontally. Toolbar also has functionality of disable and enable buttons in it.
 *
 * */
public final class Toolbar extends HorizontalScrollView {

    /**
     * Shared by all toolbars and decoded only on first construction.
     */
    private static Bitmap backgroundBitmap = null;

    public int selectedPosition = 0;
    /**
     * Indexes into children of the views this toolbar disabled, so enableButtons restores only
     * those and leaves views disabled elsewhere untouched.
     */
    private ArrayList disabledIndexes = new ArrayList();
    private LinearLayout container;
    /**
     * Kept in the same order as container's views. The add methods only append, so indexes match
     * between the two.
     */
    protected ArrayList children;
    private float density;
    private Typeface typeface;
    private WorkspaceManager host;

    private Context context;

    /**
     * The context comes from WorkspaceManager rather than from host, and the typeface asset is
     * loaded once per toolbar.
     */
    public Toolbar(WorkspaceManager host) {
        super(WorkspaceManager.getHostContext());

        this.host = host;

        context = WorkspaceManager.getHostContext();

        children = new ArrayList();
        container = new LinearLayout(getContext());
        addView(container, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);

        // ViewGroups skip onDraw by default, so this is needed for the background to be drawn.
        setWillNotDraw(false);

        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_background);
        }

        density = context.getResources().getDisplayMetrics().density;
        typeface = Typeface.createFromAsset(context.getAssets(), StringDecoder.decode(new byte[]{-62, 30, -106, -107, -8, 89, -87, 25, -45, -9, 111, -31, -110, -40, 37, 21, 115, -49, -54, -80, 53, 119, -27, 45, 17, -7, 73, 82, -30, 67, 5, 36, 19, -109, -96, 80, -26, 104, 12, -80, 62, 8, 101, 111, -94, -111, 5, 101, 19, 81, -8, -49, 113, -24, 22, 111, -77, -99, -110, -95, -27, -75, -27, 45, 98, -116}));

    }

    static WorkspaceManager getHost(Toolbar toolbar) {
        return toolbar.host;
    }

    /**
     * position is the container index. Every public caller passes the current child count, which
     * appends.
     */
    private IconButton addButton(int icon, String label, int position, View.OnClickListener listener) {
        IconButton button = new IconButton(context);
        button.setIconResource(icon);
        button.setLabelTypeface(typeface);
        children.add(button);

        container.addView(button, position, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Math.round(density * 50)));

        /** Getting the layout params of this button and setting needed margins. Also button is requesting
         * layout to apply this changes.*/
        ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) button.getLayoutParams());

        // Only the first view in the bar gets a left margin, so the edge gets 5dp and neighbours
        // are spaced 5dp apart by right margins.
        if (position == 0 || ((position < 0) && (container.getChildCount() == 0))) {
            ((ViewGroup.MarginLayoutParams) button.getLayoutParams()).leftMargin = Math.round(5 * density);
        }

        ((ViewGroup.MarginLayoutParams) button.getLayoutParams()).rightMargin = Math.round(5 * density);
        params.rightMargin = Math.round(5 * density);
        button.requestLayout();

        /** If label is null the button gets layout type 1, else it gets layout type 2 and the label
         * text is set. */
        if (label == null) {
            button.setLayoutType(1);
        } else {
            button.setLayoutType(2);
            button.setLabel(label);
        }

        // A 40dp icon inside a 50dp-high cell, for example 120x120px in a 150px row at density 3.
        button.setIconSize(Math.round(40 * density), Math.round(40 * density));
        button.setEnabled(true);

        /** Setting on click listener and label text size of that button. */
        button.setOnClickListener(listener);
        button.setLabelTextSize(20.0F);

        return button;
    }



    /**
     * This method is needed for adding buttons to toolbar in the end of it. It have three parameters.
     * First one is res id for icon picture. Second one provides functionality of handling button
     * click for this button and third one is the label for button. */
    public void addLabeledButton(int resId, View.OnClickListener listener, String text) {
        addButton(resId, text, container.getChildCount(), listener);
    }

    /**Adds a menu button with the given click listener to the end of toolbar. */
    public void addMenuButton(View.OnClickListener listener) {
        addButton(R.drawable.button_menu, null, container.getChildCount(), listener);
    }

    /**Adds a menu button which refreshes the current screen when clicked.*/
    public void addDefaultButton() {
        addButton(R.drawable.button_menu, null, container.getChildCount(), new ToolbarClickListener(this));
    }

    public void addDropDown(String hintString, int iconId, List entries) {
        DropDown dropDown = new DropDown(getContext());
        dropDown.setHint(iconId, hintString);
        dropDown.setItems(entries);
        dropDown.setLabelTypeface(typeface);
        container.addView(dropDown, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                Math.round(density * 50)));

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) (dropDown.getLayoutParams());

        /**Setting right and left margins of button for making them in one line by adding it to the end
         * of toolbar.*/
        if (container.getChildCount() == 1) {
            params.leftMargin = Math.round(5 * density);
        }

        params.rightMargin = Math.round(5 * density);

        /** Adds this dropDown instance to the collection of children of this toolbar and if entries list
         * is not empty then reset selection of this dropDown button.*/
        children.add(dropDown);
        // Selects entry 0 when there is one; otherwise selectedIndex stays -1.
        if (entries != null && entries.size() > 0) {
            dropDown.resetSelection();
        }
    }

    /**Creates new divider instance, appends it to the children collection and to the end of container.*/
    public void addSeparator() {
        // The appending index, reused for both lists so children and container stay aligned.
        int index = container.getChildCount();

        Divider divider = new Divider(context,Math.round(50 * density));
        children.add(index, divider);

        container.addView(divider, index);

        /** Right margin is always set to 5*density. If there were no children in toolbar then left
         * margin is set to 5*density too. */
        ((ViewGroup.MarginLayoutParams) divider.getLayoutParams()).rightMargin = Math.round(5 * density);

        if (index == 0) {
            ((ViewGroup.MarginLayoutParams) (divider.getLayoutParams())).leftMargin = Math.round(5 * density);
        }

        divider.requestLayout();
        invalidate();
    }




    /** Disables buttons in toolbar. */
    public void disableButtons() {
        // Records only views that were enabled, so a second call adds nothing and enableButtons
        // restores exactly this set.
        for (int i = 0; i < children.size(); i++) {
            View child = (View) children.get(i);

            if (child.isEnabled()) {
                disabledIndexes.add(i);
                child.setEnabled(false);
            }
        }
    }

    /** Enables buttons in toolbar. */
    public void enableButtons() {
        // Re-enables only the views disableButtons recorded, then forgets them.
        Iterator iterator = disabledIndexes.iterator();

        while (iterator.hasNext()) {
            int index = (Integer) iterator.next();
            View child = (View) children.get(index);
            child.setEnabled(true);
        }

        disabledIndexes.clear();
    }

    /**
     * Draws the background bitmap stretched over the screen width and the toolbar height. */
    @Override
    protected void onDraw(Canvas canvas) {
        // Stretches the bitmap to the screen width, for example 1080 x 150px, regardless of the
        // view's own width.
        Rect screenRect = new Rect(0, 0, context.getResources().getDisplayMetrics().widthPixels, getHeight());
        canvas.drawBitmap(backgroundBitmap, null, screenRect, null);
    }
}
