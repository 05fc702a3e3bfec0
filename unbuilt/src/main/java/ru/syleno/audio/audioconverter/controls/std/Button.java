/*
 * A LinearLayout-based button whose children are chosen by setMode: an icon alone, an icon with a
 * label, a label alone, an inflated extended layout with title, description and icon, or nothing.
 * Its own background comes from five bitmaps shared by all buttons, picked in onDraw from the
 * state field, which onTouchEvent moves between pressed, normal and latched. A release calls
 * callOnClick, which runs the listener kept by setOnClickListener rather than the View's stock
 * listener. Text and icon setters update the plain views and, once inflated, the extended ones
 * too, and a disabled button draws another bitmap and fades its children.
 */
package ru.syleno.audio.audioconverter.controls.std;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;

import ru.syleno.free.audio.converter.R;

public class Button extends LinearLayout implements Serializable {
    private int state;
    private int mode;
    /**
     * Transient, so it is not part of the serialized state.
     */
    private transient Context context;
    private float density;
    private TextView labelView;
    private int iconRes;
    private boolean dragged;
    private ImageView iconView;
    private LinearLayout extendedView;
    private TextView extendedTitle;
    private TextView extendedDescription;
    private ImageView extendedIcon;
    private boolean toggled = false;
    private View.OnClickListener clickListener = null;
    /**
     * When true, a released or cancelled touch leaves the button in LATCHED instead of NORMAL.
     */
    private boolean latched = false;
    /**
     * Indices 0–4 hold the five background images decoded from the btn1_* drawables.
     */
    private static Bitmap[] stateBitmaps;

    public Button(final Context context) {
        super(context);
        this.context = context;
        this.initViews();
    }

    public Button(final Context context, final AttributeSet set) {
        super(context, set);
        this.context = context;
        this.initViews();
        // Reads android:text from the XML attributes; a value switches the button to TEXT mode and
        // shows it. The attribute set must not be null here.
        final String attributeValue = set.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        if (attributeValue != null) {
            this.setMode(ButtonMode.TEXT);
            this.labelView.setText(attributeValue);
        }
    }

    public Button(final Context context, final AttributeSet set, final int defStyleAttr) {
        super(context, set, defStyleAttr);
        this.context = context;
        this.initViews();
        final String attributeValue = set.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        if (attributeValue != null) {
            this.setMode(ButtonMode.TEXT);
            this.labelView.setText(attributeValue);
        }
    }

    private void initViews() {
        this.density = context.getResources().getDisplayMetrics().density;
        // 0 is HORIZONTAL, so in icon-and-label mode the icon sits left of the label.
        this.setOrientation(0);
        // A ViewGroup skips onDraw unless this flag is cleared, and the background here is drawn
        // only in onDraw.
        this.setWillNotDraw(false);
        state = ButtonState.NORMAL;
        labelView = new TextView(context);
        iconView = new ImageView(context);
        // 17 is Gravity.CENTER; 16, used below, is CENTER_VERTICAL.
        labelView.setGravity(17);
        labelView.setTextColor(Color.parseColor(""));
        this.setGravity(16);
        // Background bitmaps are shared by all buttons
        if (Button.stateBitmaps == null) {
            (Button.stateBitmaps = new Bitmap[5])[0] = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn1_0);
            Button.stateBitmaps[1] = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn1_1);
            Button.stateBitmaps[2] = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn1_2);
            Button.stateBitmaps[3] = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn1_3);
            Button.stateBitmaps[4] = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn1_4);
        }
        // Runs last because every mode adds the child views created above.
        setMode(ButtonMode.DEFAULT);
    }

    public final void setLabelScale(final float scale) {
        labelView.setTextScaleX(scale);
    }

    public final void setMode(final int mode) {
        this.mode = mode;
        // The mode is used as a 1-based index into ButtonMaps.MODE_CASES, so it must be at least
        // 1. Each case starts with removeAllViews, so children are never added twice.
        switch (ButtonMaps.MODE_CASES[this.mode - 1]) {
            case 1: {
                this.removeAllViews();
                this.addView(iconView);
                iconView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                this.setGravity(17);
                ((ViewGroup.MarginLayoutParams) iconView.getLayoutParams()).setMargins(Math.round(this.density * 4.0f), Math.round(this.density * 4.0f), Math.round(this.density * 4.0f), Math.round(this.density * 4.0f));
                iconView.requestLayout();
                break;
            }
            case 2: {
                this.removeAllViews();
                this.addView(iconView);
                this.addView(labelView);
                // New LayoutParams replace any size set earlier through setIconSize, so that call
                // must come after setMode.
                iconView.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
                labelView.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
                ((ViewGroup.MarginLayoutParams) labelView.getLayoutParams()).leftMargin = 0;
                ((ViewGroup.MarginLayoutParams) labelView.getLayoutParams()).rightMargin = Math.round(10.0f * this.density);
                ((ViewGroup.MarginLayoutParams) iconView.getLayoutParams()).leftMargin = Math.round(8.0f * this.density);
                ((ViewGroup.MarginLayoutParams) iconView.getLayoutParams()).rightMargin = Math.round(this.density * 4.0f);
                // These assignments make the icon MATCH_PARENT in both directions, overriding the
                // WRAP_CONTENT width just set.
                iconView.getLayoutParams().height = -1;
                iconView.getLayoutParams().width = -1;
                labelView.getLayoutParams().height = -1;
                // A 0.7 spacing multiplier packs a two-line label more tightly.
                labelView.setLineSpacing(1.0f, 0.7f);
                labelView.setGravity(17);
                iconView.requestLayout();
                labelView.requestLayout();
                // The float overload of setTextSize takes scaled pixels, so the label follows the
                // user's font scale.
                labelView.setTextSize(20.0f);
                this.setGravity(16);
                break;
            }
            case 3: {
                this.removeAllViews();
                this.addView(labelView);
                break;
            }
            case 4: {
                this.removeAllViews();
                // The extended layout is inflated once and reused
                if (extendedView == null) {
                    // The context must be an Activity, or this cast throws.
                    extendedView = (LinearLayout) ((Activity) this.context).getLayoutInflater().inflate(R.layout.button_extended, null);
                    extendedTitle = (TextView) extendedView.findViewById(R.id.button_extended_tv_title);
                    extendedDescription = (TextView) extendedView.findViewById(R.id.button_extended_tv_description);
                    extendedIcon = (ImageView) extendedView.findViewById(R.id.button_extended_iv_icon);
                    // Text and icon are copied only when the layout is first inflated; later
                    // changes reach it through setText and setIcon.
                    if (labelView != null)
                        extendedTitle.setText(labelView.getText());
                    extendedIcon.setImageResource(iconRes);
                }
                this.addView(extendedView);
                break;
            }
            case 5: {
                this.removeAllViews();
                break;
            }
            default:
                break;
        }
        // Redraws so the background matches the new layout.
        this.invalidate();
    }

    /**
     * Sizes are in pixels and change the current LayoutParams in place.
     */
    public final void setIconSize(final int width, final int height) {
        final ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        iconView.requestLayout();
    }

    public final void setTypeface(final Typeface typeface) {
        labelView.setTypeface(typeface);
    }

    public final void setText(final String text) {
        labelView.setText(text);
        // extendedTitle stays null until EXTENDED mode is first entered.
        if (extendedTitle != null)
            extendedTitle.setText(text);
    }

    public final void setLabelSize(final float size) {
        labelView.setTextSize(size);
    }

    public final void setIcon(final int iconRes) {
        // Kept so the extended icon can be set if that layout is inflated later.
        this.iconRes = iconRes;
        iconView.setImageResource(iconRes);
        if (extendedIcon != null)
            extendedIcon.setImageResource(iconRes);
    }

    @Override
    public boolean callOnClick() {
        // Returns true only when a listener was registered through this class's
        // setOnClickListener.
        boolean handled = false;
        if (clickListener != null) {
            clickListener.onClick(this);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (isEnabled()) {
            // Alpha is reset on every enabled draw because the disabled branch lowers it.
            iconView.setAlpha(1.0f);
            labelView.setAlpha(1.0f);
            // state is a 1-based index into ButtonMaps.STATE_CASES; cases 1, 2 and 3 use bitmaps
            // 0, 4 and 1.
            switch (ButtonMaps.STATE_CASES[state - 1]) {
                case 1:
                    android.support.v4.e.a_2.a(this, canvas, stateBitmaps[0], 12);
                    break;
                case 2:
                    android.support.v4.e.a_2.a(this, canvas, stateBitmaps[4], 12);
                    break;
                case 3:
                    android.support.v4.e.a_2.a(this, canvas, stateBitmaps[1], 12);
                    break;
                default:
                    break;
            }
        } else {
            // A disabled button uses bitmap 2 and draws its icon and label at 20% opacity.
            android.support.v4.e.a_2.a(this, canvas, stateBitmaps[2], 12);
            iconView.setAlpha(0.2f);
            labelView.setAlpha(0.2f);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        boolean handled = false;
        // A disabled button handles no touches, so it also never clicks.
        if (isEnabled())
            switch (motionEvent.getAction()) {
                // ACTION_DOWN: returning true makes the view receive the rest of the gesture.
                case 0: {
                    state = ButtonState.PRESSED;
                    dragged = false;
                    this.invalidate();
                    handled = true;
                    break;
                }
                // ACTION_CANCEL ends the press without a click.
                case 3: {
                    state = ButtonState.NORMAL;
                    if (latched)
                        state = ButtonState.LATCHED;
                    this.invalidate();
                    handled = true;
                    break;
                }
                // ACTION_UP: state is reset before the listener runs, so it sees the button out of
                // the pressed state. Moves and other actions return false.
                case 1: {
                    state = ButtonState.NORMAL;
                    this.callOnClick();
                    if (latched)
                        state = ButtonState.LATCHED;
                    else
                        state = ButtonState.NORMAL;
                    this.invalidate();
                    handled = true;
                    break;
                }
                default:
                    break;
            }
        return handled;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Redraws so onDraw switches between the enabled and disabled background.
        this.invalidate();
    }

    @Override
    public void setOnClickListener(final View.OnClickListener clickListener) {
        // Stored here instead of being passed to super, so the View's own click handling never
        // sees this listener and only callOnClick runs it.
        this.clickListener = clickListener;
    }
}
