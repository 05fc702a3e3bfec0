/*
 * Vertical tab layout with a TabStrip of titles at the top, stripHeight tall, and a background
 * bitmap painted over the area below it. The container holds the selected and pressed indexes, the
 * tab list, the padding and the density. It exposes these through static accessors so that the
 * strip and the TabContainerCallback, both given this container in init, can read and change them.
 * The four tab bitmaps are static and are decoded once by loadBitmaps.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ui.controls.TabListener;
import ru.syleno.audio.audioeditor.R;

public class TabContainer extends LinearLayout
{
    private float density;
    private TabListener listener;
    private TabStrip tabStrip; //tab titles
    private int stripHeight; //tab title height
    private int tabPadding;

    /**
     * Index of the shown tab, starting at 0.
     */
    private int selectedIndex;
    /**
     * -1 means no tab is pressed.
     */
    private int pressedIndex;

    private ArrayList tabs = new ArrayList();

    private static Bitmap
            backgroundBitmap, //for rect background
            tabNormalBitmap,
            tabPressedBitmap,
            tabHoverBitmap;

    public  TabContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TabContainer(Context context)
    {
        super(context);
        init();
    }

    static float getDensity(TabContainer container)
    {
        return container.density;
    }

    static int getPressedIndex(TabContainer container)
    {
        return container.pressedIndex;
    }

    static TabListener getListener(TabContainer container)
    {
        return container.listener;
    }

    static int getSelectedIndex(TabContainer container)
    {
        return container.selectedIndex;
    }

    static int getTabPadding(TabContainer container)
    {
        return container.tabPadding;
    }

    static List getTabs(TabContainer container)
    {
        return container.tabs;
    }

    static void setPressedIndex(TabContainer container, int index)
    {
        container.pressedIndex = index;
    }

    static void setSelectedIndex(TabContainer container, int index)
    {
        container.selectedIndex = index;
    }

    //decodes the shared bitmaps once
    static void loadBitmaps(TabContainer container)
    {
        // Checking one bitmap is enough, because all four are decoded together.
        if (tabNormalBitmap == null)
        {
            tabNormalBitmap = BitmapFactory.decodeResource(container.getResources(), R.drawable.tab_normal);
            tabPressedBitmap = BitmapFactory.decodeResource(container.getResources(), R.drawable.tab_pressed);
            tabHoverBitmap = BitmapFactory.decodeResource(container.getResources(), R.drawable.tab_hover);
            backgroundBitmap = BitmapFactory.decodeResource(container.getResources(), R.drawable.tab_background);
        }
    }

    static Bitmap getTabNormalBitmap()
    {
        return tabNormalBitmap;
    }

    static Bitmap getTabPressedBitmap()
    {
        return tabPressedBitmap;
    }

    static Bitmap getTabHoverBitmap()
    {
        return tabHoverBitmap;
    }

    private void init()
    {
        density = getContext().getResources().getDisplayMetrics().density;

        stripHeight = Math.round(density*26);
        tabPadding = Math.round(density * 4);


        selectedIndex = 0;
        pressedIndex = -1;

        // LinearLayout skips onDraw by default; without this line the background bitmap would not
        // be painted.
        setWillNotDraw(false);

        setOrientation(VERTICAL);

        tabStrip = new TabStrip(this, getContext());
        // Added first, so the strip is child 0 and stays at the top of the vertical layout.
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, stripHeight);

        listener = new TabContainerCallback(this);
    }

    public final void addTab(String title, ViewGroup tab)
    {
        tabStrip.addTab(tab, title);

        // When the list holds exactly one entry after the strip has added the tab, the first tab
        // is selected and its content shown; later tabs do not change the selection.
        if (tabs.size()==1)
        {
            if (tabs.size()>0)
            {
                tabStrip.selectTab(0);
                tabStrip.showSelectedContent();
            }
        }
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        RectF dest = new RectF(0, stripHeight, canvas.getWidth(), canvas.getHeight());

        // The background starts below the strip; it needs backgroundBitmap, which only loadBitmaps
        // decodes.
        canvas.drawBitmap(backgroundBitmap, null, dest, null);
        super.onDraw(canvas);
    }
}
