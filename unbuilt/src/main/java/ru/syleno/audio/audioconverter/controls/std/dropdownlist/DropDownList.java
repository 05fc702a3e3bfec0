/*
 * A selector control: a single-line text view on the left shows the current choice, and a 28 dp
 * image button at the right edge shows an arrow that changes with the open/closed state.
 * setAdapter puts the adapter, which must be a LinearLayout, inside a ScrollView in a PopupWindow,
 * and sends clicks on the arrow, the text and the whole control to one ClickListener.
 * select(index) changes the shown text, moves the adapter's selection and notifies the listener.
 * Until an adapter is set, the selected text is kept in a field. Background bitmaps are held
 * statically and shared by all instances.
 */
package ru.syleno.audio.audioconverter.controls.std.dropdownlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.syleno.audio.audioconverter.controls.std.Button;
import ru.syleno.audio.audioconverter.controls.std.ButtonMode;
import ru.syleno.free.audio.converter.R;

public class DropDownList extends RelativeLayout {

    /**
     * Decoded once by the first instance and reused by later ones: element 0 is drawn while
     * enabled, element 1 while disabled.
     */
    private static Bitmap[] arrowBitmaps;
    Context context;
    ChannelSelectListener selectionListener;
    float density;
    DropDownAdapter adapter;
    private Button arrowButton;
    private ScrollView scrollView;
    private TextView textView;
    int popupHeight;
    int itemHeight;
    private int state;
    private int arrowResId;
    private String selectedText;

    public DropDownList(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DropDownList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        state = DropDownState.DEFAULT;
        density = context.getResources().getDisplayMetrics().density;
        arrowButton = new Button(context);
        arrowButton.setMode(ButtonMode.IMAGE);
        // ViewGroups skip onDraw by default, so without this call the background bitmap would
        // never be drawn.
        setWillNotDraw(false);
        arrowResId = R.drawable.dropdownlist_arrow;
        arrowButton.setIcon(arrowResId);
        itemHeight = 30;
        popupHeight = 300;
        textView = new TextView(context);
        textView.setText("");
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(15);
        addView(textView);
        addView(arrowButton);
        // The width is 28 dp rounded to pixels; for example, density 2.0 gives 56 px. The params
        // are set after addView, and the next line casts them back to add rules.
        arrowButton.setLayoutParams(new LayoutParams(Math.round((float) 28 * density), LayoutParams.MATCH_PARENT));
        LayoutParams arrowLayout = (LayoutParams) arrowButton.getLayoutParams();
        arrowLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowLayout.topMargin = Math.round(density);
        arrowLayout.bottomMargin = Math.round(density);
        // addView without params gave the text view RelativeLayout.LayoutParams from
        // generateDefaultLayoutParams, so this cast holds.
        LayoutParams numberViewLayoutParams = (LayoutParams) textView.getLayoutParams();
        numberViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        numberViewLayoutParams.leftMargin = Math.round((float) 3 * density);
        textView.setSingleLine(true);
        // Only the first construction decodes, using that instance's context resources.
        if (arrowBitmaps == null) {
            arrowBitmaps = new Bitmap[2];
            arrowBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_dropdown_0);
            arrowBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_dropdown_1);
        }
    }

    /**
     * Requires setAdapter to have been called first, because adapter is null until then. getValue
     * and getSelectedValue have the same requirement.
     */
    public final int getSelectedIndex() {
        return adapter.getSelectedIndex();
    }

    public final Object getValue(int selector) {
        return adapter.getValue(selector);
    }

    /**
     * The text is stored locally as well as in the adapter, so getSelectedText still returns it
     * before any adapter is attached.
     */
    public final void setSelectedText(String selectedText) {
        if (adapter != null)
            adapter.setSelectedText(selectedText);
        this.selectedText = selectedText;
        textView.setText(selectedText);
    }

    public final void setSelectionListener(ChannelSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Each call builds a new popup and replaces the click listeners of the arrow, the text and the
     * control itself. FrameLayout params are used because ScrollView is a FrameLayout.
     */
    public final void setAdapter(DropDownAdapter adapter) {
        this.adapter = adapter;
        PopupWindow popupWindow = new PopupWindow(context);
        scrollView = new ScrollView(context);
        scrollView.addView((LinearLayout) adapter);
        popupWindow.setContentView(scrollView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new DismissListener(this));
        ((View) adapter).setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ClickListener clickListener = new ClickListener(this, popupWindow);
        arrowButton.setOnClickListener(clickListener);
        textView.setOnClickListener(clickListener);
        setOnClickListener(clickListener);
    }

    public final String getSelectedText() {
        if (adapter == null)
            return selectedText;
        else
            return adapter.getSelectedText();
    }

    /**
     * With no adapter nothing happens, not even the listener call. The listener receives the text
     * and the value at the same index the adapter has just selected.
     */
    public final void select(int index) {
        if (adapter != null) {
            textView.setText(adapter.getText(index));
            adapter.select(index);
            if (selectionListener != null) {
                selectionListener.onSelected(adapter.getText(index), adapter.getValue(index));
            }
        }
    }

    public final DropDownAdapter getAdapter() {
        return adapter;
    }

    /**
     * state is 1-based here, because it indexes STATES at state - 1. Table entries other than 1
     * and 2 leave arrowResId as it was, and that icon is simply set again.
     */
    public final void setState(int dropDownListState) {
        state = dropDownListState;
        // Pick the arrow icon that matches the new state
        switch (ArrowStateTable.STATES[state - 1]) {
            case 1:
                arrowResId = R.drawable.dropdownlist_arrowup;
                break;
            case 2:
                arrowResId = R.drawable.dropdownlist_arrow;
                break;
        }
        arrowButton.setIcon(arrowResId);
    }

    public final Object getSelectedValue() {
        return adapter.getValue(adapter.getSelectedIndex());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both branches make the same helper call with the same last argument and differ only in
        // which shared bitmap they pass.
        if (isEnabled()) {
            android.support.v4.e.a_2.a(this, canvas, arrowBitmaps[0], 12);
        } else {
            android.support.v4.e.a_2.a(this, canvas, arrowBitmaps[1], 12);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // ViewGroup.setEnabled does not pass the flag on to children, so the arrow and the text
        // are updated by hand, and the text is dimmed to half opacity while disabled.
        super.setEnabled(enabled);
        arrowButton.setEnabled(enabled);
        arrowButton.invalidate();
        textView.setEnabled(enabled);
        if (enabled)
            textView.setAlpha(1.0f);
        else
            textView.setAlpha(0.5f);
    }
}
