/*
 * Provides the storage panel shown in a ProcessingDialog, plus static helpers for Storage Access
 * Framework document trees. The constructor makes sure each app-specific external files directory
 * exists. It then inflates the panel layout, sets its icon and localized title, and adds three
 * localized buttons sized in density-independent units. The static helpers create a file under a
 * tree URI with intermediate folders and a free name, find a child case-insensitively, and collect
 * file URIs filtered by extension. formatLabel turns a label into a path using the volume list
 * loaded in the static initializer. The Converter and screen methods mostly delegate to the
 * dialog.
 */
package app.audio;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import strings.StringDecoder;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import app.parcel.Pair;
import processing.Converter;
import processing.ProcessState;
import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.std.Button;
import ru.syleno.audio.audioeditor.controls.workspaces.ProcessingDialog;
import app.help.ScreenContent;
import editor.ui.Toolbar;
import paths.PathUtils;

public final class StoragePanel implements Converter, ScreenContent, LocalizedModule {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Volume list read once when the class loads; formatLabel indexes into it.
     */
    private static ArrayList items;
    private static final String firstButtonLabel;
    private static final String secondButtonLabel;
    private static final String thirdButtonLabel;
    private static final String titleLabel;
    private static final String descriptionLabel;
    private static final String hintLabel;
    private static final String errorLabel;
    private static final String warningLabel;
    private static final String infoLabel;
    private static final String fallbackLabel;
    /**
     * Cache for getDefaultLocalizedStrings, built on its first call.
     */
    private HashMap localizedStrings;
    private ProcessingDialog controls;
    private LinearLayout container;
    private TextView titleView;
    private LocalizationManager localizationManager;
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    /**
     * Starts as NOT_STARTED; only stop changes it here, and getState reports it.
     */
    private ProcessState state = ProcessState.NOT_STARTED;
    private WorkspaceManager host;

    public StoragePanel(WorkspaceManager manager) {
        new LinkedList<>();
        host = manager;
        localizationManager = manager.getLocalizer();
        // getExternalFilesDirs can return null entries for storage that is unavailable, hence the
        // per-entry null check before creating missing directories.
        File[] externalDirectories = ContextCompat.getExternalFilesDirs(WorkspaceManager.getHostContext(), null);
        if (externalDirectories != null) {
            for (File directory : externalDirectories) {
                if (directory != null && !directory.exists()) {
                    directory.mkdirs();
                }
            }
        }

        controls = new ProcessingDialog(manager, true, true);

        container = (LinearLayout) host.inflateLayout(R.layout.storage_panel);
        ImageView imageView = (ImageView) container.findViewById(R.id.ImagePanelStorage1);
        imageView.setImageResource(R.drawable.storage_icon);
        titleView = (TextView) container.findViewById(R.id.TextPanelStorageTitle);
        LinearLayout buttonRow = (LinearLayout) container.findViewById(R.id.PanelStorageButtonsRow);
        // The title text comes from the localizer's message labels, looked up with this panel as
        // the module.
        titleView.setText(localizationManager.getMessageLabel(this, titleLabel));

        firstButton = new Button(WorkspaceManager.getHostContext());
        firstButton.setLayoutType(3);
        firstButton.setLabel(localizationManager.getButtonLabel(this, firstButtonLabel));
        ((TextView) firstButton.getChildAt(0)).setTextScaleX(0.7f);

        secondButton = new Button(WorkspaceManager.getHostContext());
        secondButton.setLayoutType(3);
        secondButton.setLabel(localizationManager.getButtonLabel(this, secondButtonLabel));
        ((TextView) secondButton.getChildAt(0)).setTextScaleX(0.7f);

        thirdButton = new Button(WorkspaceManager.getHostContext());
        thirdButton.setLayoutType(3);
        thirdButton.setLabel(localizationManager.getButtonLabel(this, thirdButtonLabel));
        ((TextView) thirdButton.getChildAt(0)).setTextScaleX(0.7f);

        buttonRow.addView(firstButton);
        buttonRow.addView(secondButton);
        buttonRow.addView(thirdButton);

        // Converts dp sizes to pixels: at density 2.0 each button becomes 156 by 60 px with a 12
        // px right margin.
        float scale = WorkspaceManager.getHostContext().getResources().getDisplayMetrics().density;
        for (int i = 0; i < buttonRow.getChildCount(); i++) {
            View button = buttonRow.getChildAt(i);
            // The params are replaced first and then cast to MarginLayoutParams, which works
            // because LinearLayout.LayoutParams extends it.
            ViewGroup.LayoutParams parameters = new LinearLayout.LayoutParams(Math.round(78.0f * scale), Math.round(30.0f * scale));
            button.setLayoutParams(parameters);
            ((ViewGroup.MarginLayoutParams) button.getLayoutParams()).rightMargin = Math.round(6.0f * scale);
            button.requestLayout();
        }
        // Gravity 17 is Gravity.CENTER, so the fixed-width buttons sit centered in the row.
        buttonRow.setGravity(17);
    }

    /**
     * Creates a file named by fileName, which may contain slash-separated folders, inside the
     * document tree at treeUri. Returns a Pair of the new document's URI and the name actually
     * used, or null when the tree cannot be opened or createFile returns null. Being static
     * synchronized, it shares the class lock with the other helpers, so two callers cannot pick
     * the same free name at once.
     */
    public static synchronized Pair createFileInTree(Uri treeUri, String fileName, String mimeType) {
        DocumentFile directory = DocumentFile.fromTreeUri(WorkspaceManager.getHostContext(), treeUri);
        if (directory == null) {
            return null;
        }

        String sanitizedName = fileName;
        String prohibitedChars = "";
        for (char invalidChar : prohibitedChars.toCharArray()) {
            sanitizedName = sanitizedName.replace(invalidChar, '_');
        }

        // Splits the name into path segments and drops any that are empty or whitespace only, so
        // a/ /b.wav yields a and b.wav.
        String[] segments = sanitizedName.split("/");
        ArrayList<String> filteredSegments = new ArrayList<>();
        for (String segment : segments) {
            boolean empty = true;
            int charCount = segment.length();
            // Walks code points rather than chars, so isWhitespace tests supplementary characters
            // as a whole.
            for (int codePoint, i = 0; i < charCount; i += Character.charCount(codePoint)) {
                codePoint = segment.codePointAt(i);
                if (!Character.isWhitespace(codePoint)) {
                    empty = false;
                    break;
                }
            }
            if (!empty && !segment.equals("")) {
                filteredSegments.add(segment);
            }
        }

        DocumentFile currentDir = directory;
        // Every segment except the last is a folder: an existing child with that name (ignoring
        // case) is reused, otherwise a new directory is created.
        if (filteredSegments.size() > 1) {
            for (String directoryName : filteredSegments.subList(0, filteredSegments.size() - 1)) {
                DocumentFile subDir = findChild(currentDir, directoryName);
                if (subDir == null) {
                    currentDir = currentDir.createDirectory(directoryName);
                } else {
                    currentDir = subDir;
                }
            }
        }

        // At least one non-blank segment is required; with none, get(-1) throws
        // IndexOutOfBoundsException.
        String finalFileName = filteredSegments.get(filteredSegments.size() - 1);
        if (findChild(currentDir, finalFileName) != null) {
            // Append a counter until the name is free
            int counter = 2;
            while (findChild(currentDir, finalFileName) != null) {
                // The candidate is built from the base name and extension of the whole sanitized
                // name, not only its last segment. If those are take and wav, it tries take2.wav,
                // then take3.wav, and so on.
                finalFileName = PathUtils.getBaseName(sanitizedName) + "" + counter + "." + PathUtils.getExtension(sanitizedName);
                counter++;
            }
        }

        DocumentFile file = currentDir.createFile(mimeType, finalFileName);
        if (file != null) {
            return new Pair(file.getUri(), finalFileName);
        }
        return null;
    }

    /**
     * Returns the first child whose name matches ignoring case, so Take.WAV blocks take.wav.
     * Returns null when the parent is null, is not a directory, or has no children.
     */
    private static synchronized DocumentFile findChild(DocumentFile parent, String name) {
        if (parent == null || !parent.isDirectory()) {
            return null;
        }

        DocumentFile[] children = parent.listFiles();
        if (children.length <= 0) {
            return null;
        }

        for (DocumentFile child : children) {
            if (child.getName().equalsIgnoreCase(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns URIs of matching files from the whole tree below folderUri, without folders, in
     * discovery order. The result is empty when the URI does not resolve to a directory.
     */
    public static synchronized LinkedHashSet collectFileUris(Uri folderUri, HashSet<String> extensions) {
        LinkedHashSet<Uri> uris = new LinkedHashSet<>();
        DocumentFile folder = DocumentFile.fromTreeUri(WorkspaceManager.getHostContext(), folderUri);
        if (folder != null && folder.isDirectory()) {
            LinkedHashSet<DocumentFile> files = collectFiles(folder, extensions, false);
            Iterator iterator = files.iterator();
            while (iterator.hasNext()) {
                DocumentFile file = (DocumentFile) iterator.next();
                uris.add(file.getUri());
            }
        }
        return uris;
    }

    /**
     * Subfolders are always descended; the recursive flag only decides whether folders themselves
     * are added. The top call passes false, so folders are left out. Nested calls pass true and
     * return their folders, which the caller filters again by its own flag. Matching lowercases
     * the file's extension, so the set must hold lowercase entries; an empty set accepts every
     * file.
     */
    private static synchronized LinkedHashSet collectFiles(DocumentFile directory, HashSet<String> extensions, boolean recursive) {
        LinkedHashSet<DocumentFile> files = new LinkedHashSet<>();
        if (directory.isDirectory()) {
            for (DocumentFile child : directory.listFiles()) {
                if (child.isDirectory()) {
                    if (recursive) {
                        files.add(child);
                    }
                    Iterator nestedIterator = collectFiles(child, extensions, true).iterator();
                    while (nestedIterator.hasNext()) {
                        DocumentFile nestedFile = (DocumentFile) nestedIterator.next();
                        if (nestedFile.isDirectory()) {
                            if (recursive) {
                                files.add(nestedFile);
                            }
                        } else {
                            files.add(nestedFile);
                        }
                    }
                } else {
                    if (extensions.isEmpty()) {
                        files.add(child);
                    } else {
                        String extension = PathUtils.getExtension(child.getName()).toLowerCase();
                        if (extensions.contains(extension)) {
                            files.add(child);
                        }
                    }
                }
            }
        }
        return files;
    }

    /**
     * Returns null for a null or zero-length label.
     */
    public static String formatLabel(String originalLabel) {
        if (originalLabel == null || originalLabel.length() <= 0) {
            return null;
        }
        if (originalLabel.startsWith("")) {
            return originalLabel;
        }

        StringBuilder formattedLabel = new StringBuilder();
        String[] segments = originalLabel.split("");
        if (segments == null || segments.length <= 0) {
            return null;
        }

        // A numeric first segment selects a volume from items, and that volume's path is prefixed
        // to the second segment. A non-numeric segment, or an index at or past the list size,
        // gives null.
        try {
            int index = Integer.parseInt(segments[0]);
            if (index >= items.size()) {
                return null;
            }
            formattedLabel.append(((StorageVolume) items.get(index)).getPath());
            if (segments.length > 1) {
                formattedLabel.append(segments[1]);
            }
            return formattedLabel.toString();
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    @Override
    public final ProcessState getState() {
        return state;
    }

    @Override
    public final void refresh() {
        controls.refresh();
    }

    @Override
    public final Map getDefaultLocalizedStrings() {
        // Built once: a map keyed by LocalizationManager.buttonKey holding the three button
        // labels, and one keyed by messageKey holding the seven message labels. Later calls return
        // the same map.
        if (localizedStrings == null) {
            HashMap buttonLabels = new HashMap();
            buttonLabels.put(firstButtonLabel, StringDecoder.ds(new byte[]{}));
            buttonLabels.put(secondButtonLabel, StringDecoder.ds(new byte[]{}));

            buttonLabels.put(thirdButtonLabel, StringDecoder.ds(new byte[]{}));
            HashMap messageLabels = new HashMap();
            messageLabels.put(titleLabel, StringDecoder.ds(new byte[]{}));
            messageLabels.put(descriptionLabel, StringDecoder.ds(new byte[]{}));
            messageLabels.put(hintLabel, StringDecoder.ds(new byte[]{}));
            messageLabels.put(errorLabel, StringDecoder.ds(new byte[]{}));
            messageLabels.put(warningLabel, StringDecoder.ds(new byte[]{}));
            messageLabels.put(infoLabel, StringDecoder.ds(new byte[]{}));

            messageLabels.put(fallbackLabel, StringDecoder.ds(new byte[]{}));
            localizedStrings = new HashMap();
            localizedStrings.put(LocalizationManager.buttonKey, buttonLabels);
            localizedStrings.put(LocalizationManager.messageKey, messageLabels);
        }
        return localizedStrings;
    }

    @Override
    public final String getLocalizationModuleName() {
        return StringDecoder.ds(new byte[]{});
    }

    @Override
    public final int getProgress() {
        // Progress is not tracked here and stays 0; getError likewise always reports no error.
        return 0;
    }

    @Override
    public final Toolbar getPresenter() {
        return controls.getPresenter();
    }

    @Override
    public final Exception getError() {
        return null;
    }

    @Override
    public final View getContentView() {
        return controls.getContentView();
    }

    @Override
    public final View getEmptyView() {
        return controls.getEmptyView();
    }

    @Override
    public final void stop() {
        // Only records the request; nothing in this class reads the state except getState.
        state = ProcessState.STOPPING;
    }

    static {
        // Static initialization completes before any static helper runs, so formatLabel always
        // sees the list returned here.
        items = StorageVolumes.getVolumes();
        firstButtonLabel = StringDecoder.ds(new byte[]{});
        secondButtonLabel = StringDecoder.ds(new byte[]{});
        thirdButtonLabel = StringDecoder.ds(new byte[]{});
        titleLabel = StringDecoder.ds(new byte[]{});
        descriptionLabel = StringDecoder.ds(new byte[]{});
        hintLabel = StringDecoder.ds(new byte[]{});
        errorLabel = StringDecoder.ds(new byte[]{});
        warningLabel = StringDecoder.ds(new byte[]{});
        infoLabel = StringDecoder.ds(new byte[]{});
        fallbackLabel = StringDecoder.ds(new byte[]{});
    }
}
