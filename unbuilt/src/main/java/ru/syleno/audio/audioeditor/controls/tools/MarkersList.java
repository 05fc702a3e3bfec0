/*
 * Builds a table of marker rows for the editor UI. The constructor takes the editor from the
 * hosting MainActivity, adds one row per column key through the editor's row factory, and then
 * copies the document's current selection index. As a TableSource it hands the row factory a
 * lazily built, class-wide map of column names and a title.
 */
package ru.syleno.audio.audioeditor.controls.tools;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import ru.syleno.audio.audioeditor.MainActivity;
import strings.StringDecoder;
import ru.syleno.audio.audioeditor.editor.EditorComponent;
import ru.syleno.audio.audioeditor.editor.RowFactory;
import ru.syleno.audio.audioeditor.editor.TableSource;

// Список маркеров


public class MarkersList extends DetailList implements TableSource
{
    private static final String columnKeyOne = StringDecoder.ds(new byte[] {});
    private static final String columnKeyTwo = StringDecoder.ds(new byte[] {});
    private static final String columnKeyThree = StringDecoder.ds(new byte[] {});
    /**
     * Static, so every instance shares one map, built on the first getColumnNames call.
     */
    private static Map typeMarkers;
    /**
     * TreeSet keeps entries sorted by natural ordering, so added markers must be mutually
     * Comparable.
     */
    private SortedSet markers;
    private EditorComponent editor;
    private RowFactory rowFactory;
    private int selectedIndex;
    private float density;

    public MarkersList(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        // Holds -1, meaning no selection, until the document's index is read at the end.
        selectedIndex = -1;
        markers = new TreeSet();
        if(editor == null)
            editor = ((MainActivity)getContext()).getEditor();
        rowFactory = editor.getRowFactory();
        density = this.context.getResources().getDisplayMetrics().density;
        addRow(rowFactory.createRow(this, columnKeyOne));
        addRow(rowFactory.createRow(this, columnKeyTwo));
        addRow(rowFactory.createRow(this, columnKeyThree));
        // Column index 1, the second column, stretches to take the remaining width.
        table.setColumnStretchable(1, true);
        selectedIndex = editor.getDocument().getSelection().getIndex();
    }

    @Override
    public final Map getColumnNames()
    {
        if(typeMarkers == null)
        {
            Map map = new HashMap();
            map.put(columnKeyOne, StringDecoder.ds(new byte[] {}));
            map.put(columnKeyTwo, StringDecoder.ds(new byte[] {}));
            map.put(columnKeyThree, StringDecoder.ds(new byte[] {}));
            typeMarkers = new HashMap();
            // The inner name map is stored under the factory's default-names key, so the result
            // has two levels.
            typeMarkers.put(RowFactory.DEFAULT_NAMES_KEY, map);
        }
        return typeMarkers;
    }
    
    @Override
    public final String getTitle()
    {
        return StringDecoder.ds(new byte[] {});
    }
}
