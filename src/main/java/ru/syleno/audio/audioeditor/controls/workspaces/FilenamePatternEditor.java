/*
 * Builds the File names tab as one vertical layout and derives export names from it. Two radio
 * buttons choose between keeping the source names and applying the typed pattern; byPattern
 * mirrors that choice and decides whether the input is enabled. getGeneratedName splits the
 * pattern on the separator and resolves each enclosed block through tagValue against one file's
 * tags, and refreshExamples lists the result for every file under a header row. Tag buttons insert
 * blocks at the caret through insertBlock. patternPanel is set only while the templates dialog is
 * open, which is how setPatterns knows to take that dialog's template.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import app.audio.DialogResult;
import app.audio.LocalizationManager;
import app.galdalio.MetadataKey;
import app.galdalio.TrackInfo;
import kotlin.Pair;
import paths.PathUtils;
import ru.syleno.audio.audioeditor.controls.std.AccordionView;
import ru.syleno.audio.audioeditor.controls.std.Button;
import ru.syleno.audio.audioeditor.controls.std.MyEditText;
import ui.controls.FilenameCharFilter;

/**
 * The "File names" tab of the export screen: destination names as the source files, or built from
 * a pattern of text and tag blocks. A tag block is a tag name between two separators; digits of a
 * numbered tag are written as '#' after its name ("track##" gives "03").
 */
public final class FilenamePatternEditor {
    /**
     * String.split reads this as a regular expression; "%" has no special meaning there, so a
     * metacharacter put in its place would change how patterns split.
     */
    private static final String SEPARATOR = "%";

    /** Tag block buttons: button key, tag name (with '#' per digit) and the tag read, null for the file name. */
    private static final String[] BLOCK_KEYS = {
            "tag_filename", "tag_artist", "tag_title", "tag_album", "tag_albumartist", "tag_genre",
            "tag_date", "tag_publisher", "tag_composer", "tag_track#", "tag_track##", "tag_track###",
            "tag_tracks#", "tag_tracks##", "tag_tracks###", "tag_disc#", "tag_disc##", "tag_discs#",
            "tag_discs##"};

    private final MultifileExportWorkspace workspace;
    /**
     * Each pair holds a source path and its tags, which may be null. The index given to
     * getGeneratedName points into this list, and refreshExamples shows one row per entry in the
     * same order.
     */
    private final List<Pair<String, TrackInfo>> files;
    private final LocalizationManager localizer;
    private final LinearLayout rootView;
    private final RadioButton asSourceRadio;
    private final RadioButton byPatternRadio;
    private final MyEditText patternInput;
    private final TableLayout examplesList;
    /**
     * Handed to the templates dialog as it stands. setPatterns replaces the reference instead of
     * copying it.
     */
    private LinkedHashSet<String> patterns = new LinkedHashSet<>();
    /**
     * Non-null only between handleItemClick and either dialog button.
     */
    private FilenamePatternPanel patternPanel;
    /**
     * Set before the radios are checked in setPattern's sibling setByPattern, so the toggle
     * handlers, which call back only when this differs from the checked radio, find it already
     * equal and do not recurse.
     */
    private boolean byPattern;

    public FilenamePatternEditor(MultifileExportWorkspace workspace, List<Pair<String, TrackInfo>> files) {
        this.workspace = workspace;
        this.files = files;
        this.localizer = MultifileExportWorkspace.getLocalizer(workspace);
        Context context = MultifileExportWorkspace.getContext(workspace);

        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);

        TextView destLabel = new TextView(context);
        destLabel.setText(localizer.getMessageLabel(workspace, "filenames_dest_filenames"));
        rootView.addView(destLabel);

        asSourceRadio = new RadioButton(context);
        asSourceRadio.setText(localizer.getDialogLabel(workspace, "as_source_files"));
        // Checked before its listener is attached, so this first check reports nothing.
        asSourceRadio.setChecked(true);
        asSourceRadio.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
        rootView.addView(asSourceRadio);

        byPatternRadio = new RadioButton(context);
        byPatternRadio.setText(localizer.getDialogLabel(workspace, "by_pattern"));
        byPatternRadio.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));
        rootView.addView(byPatternRadio);

        TextView patternLabel = new TextView(context);
        patternLabel.setText(localizer.getMessageLabel(workspace, "filenames_pattern_descr"));
        rootView.addView(patternLabel);

        patternInput = new MyEditText(context, null);
        // The length filter caps the pattern at 300 characters, tag blocks included.
        patternInput.setFilters(new InputFilter[]{new FilenameCharFilter(), new InputFilter.LengthFilter(300)});
        patternInput.addTextChangedListener(new FieldTextWatcher(this));
        rootView.addView(patternInput);

        // Opens the saved templates dialog.
        Button patternsButton = new Button(context);
        patternsButton.setLabel(localizer.getHeaderLabel(workspace, "dlgttl_patterns"));
        patternsButton.setOnClickListener(new WorkspaceItemClickListener(this, workspace));
        rootView.addView(patternsButton);

        LinearLayout blocks = new LinearLayout(context);
        blocks.setOrientation(LinearLayout.VERTICAL);
        TextView blocksLabel = new TextView(context);
        blocksLabel.setText(localizer.getMessageLabel(workspace, "tagblocks_descr"));
        blocks.addView(blocksLabel);
        for (int i = 0; i < BLOCK_KEYS.length; i++) {
            Button block = new Button(context);
            block.setLabel(localizer.getButtonLabel(workspace, BLOCK_KEYS[i]));
            // i is the position in BLOCK_KEYS, the same index insertBlock later reads.
            block.setOnClickListener(new WorkspaceActionListener(this, i));
            blocks.addView(block);
        }
        AccordionView accordion = new AccordionView(context, null);
        accordion.addSection(localizer.getHeaderLabel(workspace, "filenames_acr_tags"), blocks);
        rootView.addView(accordion);

        TextView examplesLabel = new TextView(context);
        examplesLabel.setText(localizer.getMessageLabel(workspace, "filenames_examples_descr"));
        rootView.addView(examplesLabel);
        // Source and result side by side, under a header row.
        examplesList = new TableLayout(context);
        examplesList.setStretchAllColumns(true);
        rootView.addView(examplesList);

        // Must come last, because refreshExamples fills examplesList, which is created just above.
        // It also disables the input while names follow the source files.
        setByPattern(false);
    }

    public LinearLayout getView() {
        return rootView;
    }

    public String getSeparator() {
        return SEPARATOR;
    }

    public boolean isByPattern() {
        return byPattern;
    }

    public void setByPattern(boolean byPattern) {
        this.byPattern = byPattern;
        if (byPattern) {
            byPatternRadio.setChecked(true);
        } else {
            asSourceRadio.setChecked(true);
        }
        // With the input disabled, the typed pattern is kept but getGeneratedName ignores it.
        patternInput.setEnabled(byPattern);
        refreshExamples();
    }

    public String getPattern() {
        return patternInput.getText().toString();
    }

    public void setPattern(String pattern) {
        patternInput.setText(pattern);
        // Moves the caret to the end, so the next tag block is appended after the new text.
        patternInput.setSelection(patternInput.getText().length());
    }

    /** The saved templates; a dialog open at this time hands on its current template as well. */
    public void setPatterns(LinkedHashSet<String> patterns) {
        this.patterns = patterns;
        if (patternPanel != null) {
            // The open dialog's template wins over whatever is in the input.
            setPattern(patternPanel.getPattern());
        }
    }

    public static FilenamePatternPanel getPatternList(FilenamePatternEditor editor) {
        // Null whenever the templates dialog is closed.
        return editor.patternPanel;
    }

    /** The tag block of key, e.g. TRACK with 2 digits gives "%track##%". */
    public String getTag(MetadataKey key, int digits) {
        // A digits value of 0 or less adds no '#', so TRACK gives "%track%".
        StringBuilder block = new StringBuilder(SEPARATOR).append(tagName(key));
        for (int i = 0; i < digits; i++) {
            block.append('#');
        }
        return block.append(SEPARATOR).toString();
    }

    /**
     * The destination name of file index by the pattern, or null when names are as the source
     * files. A '/' in the pattern makes folders.
     */
    public String getGeneratedName(int index) {
        if (!byPattern) {
            return null;
        }
        Pair<String, TrackInfo> file = files.get(index);
        // The limit of -1 keeps trailing empty parts. "%artist%" gives "", "artist", "", so artist
        // is not the last part and is read as a tag; without the limit only "", "artist" would
        // remain, and artist would be taken for an unclosed block.
        String[] parts = getPattern().split(SEPARATOR, -1);
        StringBuilder name = new StringBuilder();
        // For "%artist% - %title%" the parts are "", "artist", " - ", "title", "". Even indices
        // are copied as text and indices 1 and 3 go to tagValue. For "a%b" the parts are "a", "b",
        // and the last part "b" is odd and unclosed, so "%b" is copied back.
        for (int i = 0; i < parts.length; i++) {
            // Odd parts stand between two separators; an unclosed last one is plain text.
            if (i % 2 == 0 || i == parts.length - 1) {
                if (i % 2 == 1) {
                    name.append(SEPARATOR);
                }
                name.append(parts[i]);
            } else {
                name.append(tagValue(parts[i], file));
            }
        }
        // Trims spaces only at the ends of the whole name, not around each folder level.
        return name.toString().trim();
    }

    private String tagValue(String block, Pair<String, TrackInfo> file) {
        int digits = 0;
        String tag = block;
        // Counts and strips the trailing '#': "track##" leaves "track" with 2 digits.
        while (tag.endsWith("#")) {
            tag = tag.substring(0, tag.length() - 1);
            digits++;
        }
        if (tag.equals("filename")) {
            // The file name block ignores any '#' and skips the character replacement applied to
            // tag values.
            return PathUtils.getBaseName(file.getFirst());
        }
        MetadataKey key = null;
        for (MetadataKey k : MetadataKey.values()) {
            // Compares against the same names getTag and BLOCK_KEYS produce. An empty block from
            // "%%" matches no key and falls through to the branch below.
            if (tagName(k).equals(tag)) {
                key = k;
            }
        }
        if (key == null) {
            // Not a tag block: kept as typed.
            return SEPARATOR + block + SEPARATOR;
        }
        TrackInfo tags = file.getSecond();
        String value = tags != null && tags.has(key) ? tags.get(key) : null;
        if (value == null || value.trim().isEmpty()) {
            // A missing, blank or null-tag value becomes a localized unknown label, which is
            // returned without the '/' and character replacement below.
            return localizer.getHeaderLabel(workspace, unknownKey(key));
        }
        value = value.trim();
        // With "3/12" and 2 digits, end stops at 1, the number "3" becomes "03", and the "/12" is
        // dropped. A longer number is never cut: "123" with one digit stays "123". A value not
        // starting with a digit stays whole.
        if (digits > 0) {
            // "3/12" numbers the third of twelve; only the number is padded.
            int end = 0;
            while (end < value.length() && Character.isDigit(value.charAt(end))) {
                end++;
            }
            if (end > 0) {
                StringBuilder number = new StringBuilder(value.substring(0, end));
                while (number.length() < digits) {
                    number.insert(0, '0');
                }
                value = number.toString();
            }
        }
        // A tag value names one file or folder, so it may not make folders itself.
        return FilenameCharFilter.replaceInvalid(value.replace('/', '_'), '_');
    }

    /**
     * These three names must stay equal to the names after "tag_" in BLOCK_KEYS, or those buttons
     * would insert blocks that tagValue keeps as plain text.
     */
    private static String tagName(MetadataKey key) {
        switch (key) {
            case ALBUM_ARTIST:
                return "albumartist";
            case TRACK_COUNT:
                return "tracks";
            case DISC_COUNT:
                return "discs";
            default:
                // Lowercasing with the root locale keeps names such as "title" the same on every
                // device language.
                return key.name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    /**
     * Returns the label key for a missing value; all keys but the six listed follow the plain
     * unknown_ form.
     */
    private static String unknownKey(MetadataKey key) {
        switch (key) {
            case ALBUM_ARTIST:
                return "unknown_album_artist";
            case DATE:
                return "unknown_year";
            case TRACK:
                return "unknown_track_number";
            case TRACK_COUNT:
                return "unknown_track_count";
            case DISC:
                return "unknown_disc_number";
            case DISC_COUNT:
                return "unknown_disc_count";
            default:
                return "unknown_" + key.name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    /** Source and result names of every file, as the current choice makes them. */
    private void refreshExamples() {
        // The whole table is rebuilt each time, so its cost grows with the number of files.
        examplesList.removeAllViews();
        Context context = MultifileExportWorkspace.getContext(workspace);
        addExampleRow(context, localizer.getHeaderLabel(workspace, "dlexamples_source"),
                localizer.getHeaderLabel(workspace, "dlexamples_result"));
        for (int i = 0; i < files.size(); i++) {
            String source = files.get(i).getFirst();
            String result = getGeneratedName(i);
            // When names follow the source, the result column shows the source's base name instead
            // of null.
            addExampleRow(context, source, result != null ? result : PathUtils.getBaseName(source));
        }
    }

    private void addExampleRow(Context context, String source, String result) {
        TableRow row = new TableRow(context);
        TextView sourceCell = new TextView(context);
        sourceCell.setText(source);
        row.addView(sourceCell);
        TextView resultCell = new TextView(context);
        resultCell.setText(result);
        row.addView(resultCell);
        examplesList.addView(row);
    }

    /** Puts the tag block of button index at the caret. */
    private static void insertBlock(FilenamePatternEditor editor, int index) {
        // "tag_track##" gives the key "track##" and the block "%track##%".
        String key = BLOCK_KEYS[index].substring("tag_".length());
        String block = SEPARATOR + key + SEPARATOR;
        // A selection index can be -1 when the input has none; clamping puts the block at the
        // start instead.
        int start = Math.max(editor.patternInput.getSelectionStart(), 0);
        int end = Math.max(editor.patternInput.getSelectionEnd(), 0);
        // min and max cover a selection made backwards. Any selected text is replaced by the
        // block.
        editor.patternInput.getText().replace(Math.min(start, end), Math.max(start, end), block);
    }

    public static void onPatternEdited(FilenamePatternEditor editor) {
        editor.refreshExamples();
    }

    /** As source files: checking it unchecks the other; the uncheck it causes there does nothing. */
    public static void onPrimaryToggle(FilenamePatternEditor editor, boolean isChecked) {
        if (isChecked) {
            editor.byPatternRadio.setChecked(false);
            // Calls setByPattern only on a real change, which stops the loop its own radio check
            // would start.
            if (editor.byPattern) {
                editor.setByPattern(false);
            }
        }
    }

    /**
     * Mirror of onPrimaryToggle for the pattern radio: checking it unchecks the other and switches
     * to pattern names only when the field still says otherwise.
     */
    public static void onSecondaryToggle(FilenamePatternEditor editor, boolean isChecked) {
        if (isChecked) {
            editor.asSourceRadio.setChecked(false);
            if (!editor.byPattern) {
                editor.setByPattern(true);
            }
        }
    }

    /** Opens the saved templates dialog; OK keeps its list and template. */
    public static void handleItemClick(FilenamePatternEditor editor, MultifileExportWorkspace workspace) {
        FilenamePatternPanel panel = new FilenamePatternPanel(workspace);
        panel.setTemplates(editor.patterns);
        // The dialog starts from the typed pattern and the saved set, which is shared, not copied.
        panel.setPattern(editor.getPattern());
        // Stored before the dialog shows, so setPatterns can read the dialog's template while it
        // is open.
        editor.patternPanel = panel;
        HashMap<DialogResult, Runnable> handlers = new HashMap<>();
        DeferredAction keep = new DeferredAction(editor, workspace);
        // Either button closes the dialog, after which setPatterns no longer takes its template.
        handlers.put(DialogResult.YES, () -> {
            keep.run();
            editor.patternPanel = null;
        });
        // Cancelling keeps neither the list nor the template, and only clears the panel reference.
        handlers.put(DialogResult.NO, () -> editor.patternPanel = null);
        MultifileExportWorkspace.getPresetRepository(workspace).showAlert(
                editor.localizer.getHeaderLabel(workspace, "dlgttl_patterns"), panel.getView(), 2, handlers);
    }

    /**
     * Handlers 0 to 18 each insert the block of the matching BLOCK_KEYS entry; the table holds
     * exactly 19 keys.
     */
    public static void handleAction0(FilenamePatternEditor editor) { insertBlock(editor, 0); }
    public static void handleAction1(FilenamePatternEditor editor) { insertBlock(editor, 1); }
    public static void handleAction2(FilenamePatternEditor editor) { insertBlock(editor, 2); }
    public static void handleAction3(FilenamePatternEditor editor) { insertBlock(editor, 3); }
    public static void handleAction4(FilenamePatternEditor editor) { insertBlock(editor, 4); }
    public static void handleAction5(FilenamePatternEditor editor) { insertBlock(editor, 5); }
    public static void handleAction6(FilenamePatternEditor editor) { insertBlock(editor, 6); }
    public static void handleAction7(FilenamePatternEditor editor) { insertBlock(editor, 7); }
    public static void handleAction8(FilenamePatternEditor editor) { insertBlock(editor, 8); }
    public static void handleAction9(FilenamePatternEditor editor) { insertBlock(editor, 9); }
    public static void handleAction10(FilenamePatternEditor editor) { insertBlock(editor, 10); }
    public static void handleAction11(FilenamePatternEditor editor) { insertBlock(editor, 11); }
    public static void handleAction12(FilenamePatternEditor editor) { insertBlock(editor, 12); }
    public static void handleAction13(FilenamePatternEditor editor) { insertBlock(editor, 13); }
    public static void handleAction14(FilenamePatternEditor editor) { insertBlock(editor, 14); }
    public static void handleAction15(FilenamePatternEditor editor) { insertBlock(editor, 15); }
    public static void handleAction16(FilenamePatternEditor editor) { insertBlock(editor, 16); }
    public static void handleAction17(FilenamePatternEditor editor) { insertBlock(editor, 17); }
    public static void handleAction18(FilenamePatternEditor editor) { insertBlock(editor, 18); }

    // The listener has room for more blocks than the table holds; no button is made for these.
    public static void handleAction19(FilenamePatternEditor editor) { }
    public static void handleAction20(FilenamePatternEditor editor) { }
    public static void handleAction21(FilenamePatternEditor editor) { }
    public static void handleAction22(FilenamePatternEditor editor) { }
    public static void handleAction23(FilenamePatternEditor editor) { }
    public static void handleAction24(FilenamePatternEditor editor) { }
    public static void handleOtherAction(FilenamePatternEditor editor) { }
}
