/*
 * Draws one accordion header bar and opens or closes it on tap. onDraw stretches a background
 * bitmap held in AccordionView, which the first header to draw decodes. It then paints a bold
 * title and a circle holding a triangle that points up while expanded and down while collapsed.
 * onTouchEvent marks the bar pressed on DOWN, which recolours the circle, and on UP flips expanded
 * and shows or hides the view in the listener's popup field. Paints are built on the first draw,
 * so colour and size fields only take effect if set before then.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import ru.syleno.audio.audioeditor.R;

final class AccordionHeader extends View
{
    /**
     * True while the section is open; it picks the triangle's direction in onDraw and decides the
     * popup's visibility on UP.
     */
    private boolean expanded;
    private int paddingLeft;
    private int headerHeight;
    private String title;
    private float textSize;
    private int textColor;
    private int iconColor;
    private Paint titlePaint;
    private Paint iconPaint;
    private Paint arrowPaint;
    /**
     * Circle radius in pixels (10dp); it also sets the triangle's size in onDraw.
     */
    private float radius;

    private int disabledColor;
    private MenuPopupListener listener;
    private int arrowColor;
    /**
     * Set from DOWN until UP or CANCEL; it only changes the circle colour.
     */
    private boolean pressed;
    private Rect textBounds;
    final AccordionView accordion;

    public AccordionHeader(AccordionView parent, Context context)
    {
        super(context);

        expanded = false;
        accordion = parent;
        title = "Header";
        textSize = 16f;
        // Sizes are dp converted with the accordion's density; at density 2 the bar is 68 px tall,
        // with 16 px left padding and a 20 px radius.
        headerHeight = Math.round(34* AccordionView.getDensity(parent));
        paddingLeft = Math.round(8*AccordionView.getDensity(parent));
        radius = 10*AccordionView.getDensity(parent);
        textColor = 0xFF000000;
        iconColor = 0xFF000000;
        disabledColor = 0xFF888888;
        arrowColor = 0xFFFFFFFF;
        pressed = false;
        textBounds = new Rect();
    }

    static boolean isExpanded(AccordionHeader header)
    {
        return header.expanded;
    }

    /**
     * Opens the header without changing the popup's visibility and without a redraw, so callers
     * handle both.
     */
    static void markExpanded(AccordionHeader header)
    {
        header.expanded = true;
    }

    public final void setTitle(String title)
    {
        this.title = title;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Rect dest;
        Rect source;

        // The bitmap is static in AccordionView, so it is decoded once and shared by every header.
        if (AccordionView.getSharedBitmap()==null)
        {
            AccordionView.setSharedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sheet_header_background));
        }

        source = null;
        // A null source rectangle draws the whole bitmap, stretched into dest.
        dest = new Rect(0,0, canvas.getWidth()-1, canvas.getHeight()-1);

        canvas.drawBitmap(AccordionView.getSharedBitmap(), source, dest, null);

        if (titlePaint ==null)
        {
            titlePaint = new Paint();
            titlePaint.setColor(textColor);
            titlePaint.setAntiAlias(true);
            titlePaint.setStyle(Paint.Style.FILL);
            titlePaint.setTypeface(Typeface.DEFAULT_BOLD);

            //text size is scaled by density once, when the paint is created
            float t = textSize *= AccordionView.getDensity(accordion);

            if (titlePaint !=null)
            {
                titlePaint.setTextSize(t);
                // The height of a capital letter is measured once and used below to centre the
                // title vertically.
                titlePaint.getTextBounds("A", 0,1,textBounds);
            }
        }

        // Alpha 40 of 255 fades the title when disabled; it is set on every draw because the
        // enabled state can change.
        titlePaint.setAlpha( isEnabled() ? 255 : 40 );

        // The baseline sits half a cap height below the centre: height 68 and cap height 22 give
        // 34 + 11 = 45, so capitals appear centred.
        canvas.drawText(title, paddingLeft, canvas.getHeight()/2 + textBounds.height()/2, titlePaint);

        if (iconPaint ==null)
        {
            iconPaint = new Paint();
            iconPaint.setAntiAlias(true);
            iconPaint.setStyle(Paint.Style.FILL);

            // The arrow paint copies the anti-alias and fill settings, then takes its own colour.
            arrowPaint = new Paint(iconPaint);
            arrowPaint.setColor(arrowColor);
        }

        if (pressed)
        {
            iconPaint.setColor(disabledColor);
        }
        else
        {
            iconPaint.setColor(iconColor);
        }

        // The circle's right edge sits paddingLeft in from the right side, mirroring the title's
        // left inset.
        float x = (canvas.getWidth() - paddingLeft) - radius;
        float y = canvas.getHeight() / 2f;

        canvas.drawCircle(x, y, radius, iconPaint);

        boolean hover = expanded;

        float scale = 0.7f;

        // The triangle is 1.4 radii wide and 0.7 of that tall; with radius 10 it is 14 by 9.8
        // pixels, centred on the circle.
        float workingRadius = radius * 2 * scale;

        float width = workingRadius;
        float height = workingRadius * scale;

        Path path = new Path();

        // Expanded: flat base at the bottom and apex up. Collapsed, below: flat base at the top
        // and apex down. Each path returns to its start.
        if (hover)
        {
            path.moveTo(x - width / 2, y + height / 2);
            path.rLineTo(width, 0);
            path.rLineTo(-width / 2, -height);
            path.lineTo(x - width / 2, y + height / 2);
        }
        else
        {
            path.moveTo(x - width / 2, y - height / 2);
            path.rLineTo(width, 0);
            path.rLineTo(-width / 2, height);
            path.lineTo(x - width / 2, y - height / 2);
        }

        arrowPaint.setAlpha( isEnabled() ? 255 : 40 );

        canvas.drawPath(path, arrowPaint);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width follows the parent's spec size; height is always the fixed 34dp.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerHeight);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP:
            {
                 // Returning false while disabled leaves the event unconsumed.
                 if (isEnabled()==false) return false;

                pressed = false;

                // Each completed tap flips the state. The popup view becomes VISIBLE when opening
                // and GONE when closing, so it takes no layout space while closed.
                expanded = !expanded;

                if (listener !=null)
                {
                    if (expanded)
                    {
                        ((View) listener.popup).setVisibility(VISIBLE);
                    }
                    else
                    {
                        ((View) listener.popup).setVisibility(GONE);
                    }
                }

                invalidate();

                break;
            }
            case MotionEvent.ACTION_DOWN:
            {
                // Consuming DOWN (returning true below) is what lets this view receive the later
                // UP.
                if (isEnabled()==false) return false;

                pressed = true;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                if (isEnabled()==false) return false;

                pressed = false;
                invalidate();
                // CANCEL clears the pressed look without toggling and reports the event as
                // unconsumed.
                return false;
            }
        }

        return true;
    }

    public final void setListener(MenuPopupListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void setEnabled(boolean v)
    {
        super.setEnabled(v);

        // Disabling also collapses the section and hides its popup view; this reads listener, so
        // setListener must be called first.
        if (v==false)
        {
            expanded = false;
            ((View) listener.popup).setVisibility(GONE);
        }

        invalidate();
    }
}
