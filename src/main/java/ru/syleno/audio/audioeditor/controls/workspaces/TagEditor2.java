/*
 * Builds and runs an Android screen for editing one track's metadata tags and cover picture. The
 * constructor inflates the layout, binds one check box and one text field per MetadataKey into two
 * maps, sets localized labels, fills the views from a copy of the given TrackInfo through
 * loadTags, and builds a toolbar. collectTags reads the views back into a new TrackInfo: only
 * checked, non-blank fields are kept, the track and disc totals follow their number's check box,
 * and a readable cover URI wins over embedded cover bytes. Package-level static accessors hand the
 * private maps, views and state to the listener objects created here. getDefaultLocalizedStrings
 * supplies a lazily built, class-wide map of fallback strings in four groups.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.SerializablePair;
import app.audio.WorkspaceManager;
import app.help.FormatUtils;
import app.help.TagChangeListener;
import app.help.ScreenContent;
import strings.StringDecoder;
import app.galdalio.MetadataKey;
import app.galdalio.TrackInfo;
import editor.ui.Toolbar;
import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.controls.std.MyEditText;

/**
 * Serves as screen content, with a content view, an empty view, a toolbar presenter and refresh,
 * and as a localized module, with a module name and default strings.
 */
public final class TagEditor2 implements ScreenContent, LocalizedModule {

    /**
     * Host used to inflate the layout, fetch the localizer and build the toolbar; handed to
     * listener classes through getContext.
     */
    private WorkspaceManager context;
    /**
     * Assigned only in the constructor, so every loadTags call, refreshTags included, refills the
     * views from that same copy.
     */
    private TrackInfo tags;
    /**
     * Embedded cover taken from tags.artwork; its first element is cast to byte[] and decoded as a
     * bitmap.
     */
    private SerializablePair coverArt;
    /**
     * Cover picture location, set by loadTags for a readable tags.uri or by setCoverUri;
     * collectTags prefers it over coverArt.
     */
    private Uri coverUri;
    /**
     * Stored by setListener and only read back through getListener.
     */
    private TagChangeListener listener;
    /**
     * Localizer whose error, message and menu lookups supply every visible label.
     */
    private LocalizationManager editorMode;

    /**
     * Inflated layout returned by getContentView.
     */
    private LinearLayout rootView;
    private Toolbar toolbar;
    /**
     * Bare background layout returned by getEmptyView.
     */
    private LinearLayout contentView;
    /**
     * Hidden by the constructor.
     */
    private LinearLayout detailsPanel;
    /**
     * Master switch for saving: collectTags returns null while it is unchecked.
     */
    private MyCheckBox selectAllCheckBox;
    private MyCheckBox coverCheckBox;
    private ImageView coverImage;


    /**
     * Eleven keys; TRACK_COUNT and DISC_COUNT have no check box of their own.
     */
    private HashMap<MetadataKey, MyCheckBox> checkBoxes = new HashMap<>();

    /**
     * Thirteen keys: the eleven check box keys plus the two totals. loadTags looks up a check box
     * for every key here except the totals, so any other key added here needs a matching check box
     * entry.
     */
    private HashMap<MetadataKey, MyEditText> editTexts = new HashMap<>();

    /**
     * A null newTags fails at the copy call, before any view is built.
     */
    public TagEditor2(WorkspaceManager context, TrackInfo newTags){
        this.context = context;
        tags = newTags.copy(false);
        editorMode = context.getLocalizer();

        // Must come first: every findViewById below searches this inflated tree.
        rootView = (LinearLayout) context.inflateLayout(R.layout.tag_edit_main);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        detailsPanel = (LinearLayout) rootView.findViewById(R.id.tagEditorPanel);
        selectAllCheckBox = (MyCheckBox) rootView.findViewById(R.id.selectAllTagsCheckBox);
        // Built with this editor and 0; the cover check box gets the same listener type with 1.
        selectAllCheckBox.setCheckedChangeListener(new WorkspaceCheckListener(this, 0));
        detailsPanel.setVisibility(View.GONE);

        checkBoxes.put(MetadataKey.ARTIST, (MyCheckBox) rootView.findViewById(R.id.artistCheckBox));
        checkBoxes.put(MetadataKey.TITLE, (MyCheckBox) rootView.findViewById(R.id.titleCheckBox));
        checkBoxes.put(MetadataKey.ALBUM, (MyCheckBox) rootView.findViewById(R.id.albumCheckBox));
        checkBoxes.put(MetadataKey.ALBUM_ARTIST, (MyCheckBox) rootView.findViewById(R.id.albumArtistCheckBox));
        checkBoxes.put(MetadataKey.DATE, (MyCheckBox) rootView.findViewById(R.id.dateCheckBox));
        checkBoxes.put(MetadataKey.COMMENT, (MyCheckBox) rootView.findViewById(R.id.commentCheckBox));
        checkBoxes.put(MetadataKey.DISC, (MyCheckBox) rootView.findViewById(R.id.discCheckBox));
        checkBoxes.put(MetadataKey.TRACK, (MyCheckBox) rootView.findViewById(R.id.trackCheckBox));
        checkBoxes.put(MetadataKey.PUBLISHER, (MyCheckBox) rootView.findViewById(R.id.publisherCheckBox));
        checkBoxes.put(MetadataKey.COMPOSER, (MyCheckBox) rootView.findViewById(R.id.composerCheckBox));
        checkBoxes.put(MetadataKey.GENRE, (MyCheckBox) rootView.findViewById(R.id.genreCheckBox));

        // Each field's handler carries its own key, so HashMap iteration order does not matter
        // here.
        for (MetadataKey checkKey : checkBoxes.keySet()) {
            checkBoxes.get(checkKey).setCheckedChangeListener(new CheckedChangeHandler(this, checkKey, 1));
        }
        coverCheckBox = (MyCheckBox) rootView.findViewById(R.id.coverCheckBox);
        coverCheckBox.setCheckedChangeListener(new WorkspaceCheckListener(this, 1));

        // Unlike the check boxes, this map includes the two total fields.
        editTexts.put(MetadataKey.GENRE, (MyEditText) rootView.findViewById(R.id.genreEditText));
        editTexts.put(MetadataKey.ARTIST, (MyEditText) rootView.findViewById(R.id.artistEditText));
        editTexts.put(MetadataKey.TITLE, (MyEditText) rootView.findViewById(R.id.titleEditText));
        editTexts.put(MetadataKey.ALBUM, (MyEditText) rootView.findViewById(R.id.albumEditText));
        editTexts.put(MetadataKey.ALBUM_ARTIST, (MyEditText) rootView.findViewById(R.id.albumArtistEditText));
        editTexts.put(MetadataKey.DATE, (MyEditText) rootView.findViewById(R.id.dateEditText));
        editTexts.put(MetadataKey.COMMENT, (MyEditText) rootView.findViewById(R.id.commentEditText));
        editTexts.put(MetadataKey.DISC, (MyEditText) rootView.findViewById(R.id.discNumEditText));
        editTexts.put(MetadataKey.DISC_COUNT, (MyEditText) rootView.findViewById(R.id.totalDiscsEditText));
        editTexts.put(MetadataKey.TRACK, (MyEditText) rootView.findViewById(R.id.trackNumEditText));
        editTexts.put(MetadataKey.TRACK_COUNT, (MyEditText) rootView.findViewById(R.id.totalTracksEditText));
        editTexts.put(MetadataKey.PUBLISHER, (MyEditText) rootView.findViewById(R.id.publisherEditText));
        editTexts.put(MetadataKey.COMPOSER, (MyEditText) rootView.findViewById(R.id.composerEditText));

        coverImage = (ImageView) rootView.findViewById(R.id.coverImageView);
        rootView.setBackgroundResource(R.drawable.background1);
        coverImage.setImageResource(R.drawable.nocover);
        // The cover image shares WorkspaceClickListener2 with the toolbar buttons, which use 0, 1
        // and 2; the image uses 3.
        coverImage.setOnClickListener(new WorkspaceClickListener2(this, 3));

        ((TextView) rootView.findViewById(R.id.tagEditorLabel)).setText(editorMode.getMessageLabel(this, headerTitleKey));
        ((TextView) rootView.findViewById(R.id.detailsTagEditorLabel)).setText(editorMode.getMessageLabel(this, headerSubtitleKey));
        ((TextView) rootView.findViewById(R.id.notesTagEditorLabel)).setText(editorMode.getMessageLabel(this, headerNoteKey));
        ((TextView) rootView.findViewById(R.id.dummyTagEditorLabel)).setText(" "+editorMode.getMessageLabel(this, headerHintKey)+" ");
        ((TextView) rootView.findViewById(R.id.errorTagEditorLabel)).setText(" "+editorMode.getMessageLabel(this, headerHintKey)+" ");

        // These keys are among those getDefaultLocalizedStrings places in its menu group; the
        // header labels above use message-group keys and the toolbar tooltip an error-group key.
        selectAllCheckBox.setText(editorMode.getMenuLabel(this, selectAllLabelKey));
        checkBoxes.get(MetadataKey.ARTIST).setText(editorMode.getMenuLabel(this, artistLabelKey));
        checkBoxes.get(MetadataKey.TITLE).setText(editorMode.getMenuLabel(this, titleLabelKey));
        checkBoxes.get(MetadataKey.ALBUM).setText(editorMode.getMenuLabel(this, albumLabelKey));
        checkBoxes.get(MetadataKey.ALBUM_ARTIST).setText(editorMode.getMenuLabel(this, albumArtistLabelKey));
        checkBoxes.get(MetadataKey.COMMENT).setText(editorMode.getMenuLabel(this, commentLabelKey));
        checkBoxes.get(MetadataKey.GENRE).setText(editorMode.getMenuLabel(this, genreLabelKey));
        checkBoxes.get(MetadataKey.DATE).setText(editorMode.getMenuLabel(this, dateLabelKey));
        checkBoxes.get(MetadataKey.TRACK).setText(editorMode.getMenuLabel(this, trackLabelKey));
        checkBoxes.get(MetadataKey.DISC).setText(editorMode.getMenuLabel(this, discLabelKey));
        checkBoxes.get(MetadataKey.COMPOSER).setText(editorMode.getMenuLabel(this, composerLabelKey));
        checkBoxes.get(MetadataKey.PUBLISHER).setText(editorMode.getMenuLabel(this, publisherLabelKey));
        coverCheckBox.setText(editorMode.getMenuLabel(this, coverLabelKey));

        // Works here even though the toolbar does not exist yet, because loadTags touches only the
        // check boxes, text fields and cover image found above.
        loadTags();

        // Built from the host context rather than inflated, with the same background as rootView.
        contentView = new LinearLayout(WorkspaceManager.getHostContext());
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentView.setBackgroundResource(R.drawable.background1);
        // Button order: menu, separator, pencil button with a localized tooltip, then delete with
        // an empty label.
        toolbar = new Toolbar(context);
        toolbar.addMenuButton(new WorkspaceClickListener2(this, 0));

        toolbar.addSeparator();
        toolbar.addLabeledButton(R.drawable.ic_action_pencil, new WorkspaceClickListener2(this, 1), editorMode.getErrorLabel(this, tooltipKey));
        toolbar.addLabeledButton(R.drawable.ic_action_delete, new WorkspaceClickListener2(this, 2), "");

        // Runs loadTags again over the same tags copy once the toolbar is built.
        loadTags();
    }

    // Accessors used by the editor's listener classes
    static HashMap getCheckBoxes(TagEditor2 editor) {
        // Raw map of MetadataKey to MyCheckBox; callers get the live map, not a copy.
        return editor.checkBoxes;
    }

    static HashMap getEditTexts(TagEditor2 editor) {
        // Live map of MetadataKey to MyEditText, including the two total fields.
        return editor.editTexts;
    }

    static MyCheckBox getCoverCheckBox(TagEditor2 editor) {
        return editor.coverCheckBox;
    }

    static ImageView getCoverImage(TagEditor2 editor) {
        return editor.coverImage;
    }

    static WorkspaceManager getContext(TagEditor2 editor) {
        return editor.context;
    }

    static TagChangeListener getListener(TagEditor2 editor) {
        return editor.listener;
    }

    /**
     * Lets a listener set a new cover; collectTags uses it only if the document still exists and
     * is readable when saving.
     */
    static void setCoverUri(TagEditor2 editor, Uri uri) {
        editor.coverUri = uri;
    }

    /**
     * Refills the views from the stored tags copy, overwriting any edits to fields whose tag is
     * present.
     */
    static void refreshTags(TagEditor2 editor) {
        editor.loadTags();
    }

    /**
     * Each key is decoded once at class load; these keys index the string groups built in
     * getDefaultLocalizedStrings.
     */
    private static final String tagLabelsGroupKey = StringDecoder.ds(new byte[]{});
    private static final String firstErrorKey = StringDecoder.ds(new byte[]{});
    private static final String tooltipKey = StringDecoder.ds(new byte[]{});
    private static final String thirdErrorKey = StringDecoder.ds(new byte[]{});
    private static final String fourthErrorKey = StringDecoder.ds(new byte[]{});
    private static final String fifthErrorKey = StringDecoder.ds(new byte[]{});
    private static final String headerTitleKey = StringDecoder.ds(new byte[]{});
    private static final String headerSubtitleKey = StringDecoder.ds(new byte[]{});
    private static final String headerNoteKey = StringDecoder.ds(new byte[]{});
    private static final String headerHintKey = StringDecoder.ds(new byte[]{});
    private static final String headerStringKey = StringDecoder.ds(new byte[]{});
    private static final String selectAllLabelKey = StringDecoder.ds(new byte[]{});
    private static final String artistLabelKey = StringDecoder.ds(new byte[]{});
    private static final String titleLabelKey = StringDecoder.ds(new byte[]{});
    private static final String albumLabelKey = StringDecoder.ds(new byte[]{});
    private static final String dateLabelKey = StringDecoder.ds(new byte[]{});
    private static final String genreLabelKey = StringDecoder.ds(new byte[]{});
    private static final String albumArtistLabelKey = StringDecoder.ds(new byte[]{});
    private static final String trackLabelKey = StringDecoder.ds(new byte[]{});
    private static final String discLabelKey = StringDecoder.ds(new byte[]{});
    private static final String commentLabelKey = StringDecoder.ds(new byte[]{});
    private static final String composerLabelKey = StringDecoder.ds(new byte[]{});
    private static final String publisherLabelKey = StringDecoder.ds(new byte[]{});
    private static final String coverLabelKey = StringDecoder.ds(new byte[]{});

    /**
     * Static, so every editor instance shares one map, built on the first
     * getDefaultLocalizedStrings call.
     */
    private static HashMap defaultStringsCache;

    /**
     * Pushes tags into the views. Each setChecked is paired with notifyCheckedChanged. A present
     * tag sets the text and checks its box. An absent tag only unchecks the box, so earlier text
     * stays in the field. The totals set text only.
     */
    private void loadTags(){

        if(tags != null){
            selectAllCheckBox.setChecked(true);
            selectAllCheckBox.notifyCheckedChanged();
            for(MetadataKey key: editTexts.keySet()){
                String tempTag = tags.get(key);
                if (tempTag != null) {
                    String s = tags.get(key);
                    editTexts.get(key).setText(s);
                    // The totals have no entry in checkBoxes, so get would return null here.
                    if (key != MetadataKey.TRACK_COUNT && key != MetadataKey.DISC_COUNT) {
                        checkBoxes.get(key).setChecked(true);
                        checkBoxes.get(key).notifyCheckedChanged();
                    }
                } else {
                    if (key != MetadataKey.TRACK_COUNT && key != MetadataKey.DISC_COUNT) {
                        checkBoxes.get(key).setChecked(false);
                        checkBoxes.get(key).notifyCheckedChanged();
                    }
                }
            }

            // Embedded artwork takes precedence; tags.uri is consulted only when artwork is null.
            if (tags.artwork != null) {
                coverCheckBox.setChecked(true);
                coverCheckBox.notifyCheckedChanged();
                coverArt = tags.artwork;
                byte[] elIm = (byte[]) coverArt.first;
                // BitmapFactory returns null for bytes it cannot decode, which leaves the image
                // view empty.
                Bitmap riddenArt = BitmapFactory.decodeByteArray(elIm, 0, elIm.length);
                coverImage.setImageBitmap(riddenArt);

            } else if(tags.uri != null){
                // The URI is adopted, and the cover box checked, only if the document exists and
                // is readable; otherwise coverUri and the cover box keep their prior state.
                DocumentFile picFile = DocumentFile.fromSingleUri(WorkspaceManager.getHostContext(), tags.uri);
                if(picFile.exists() && picFile.canRead()) {
                    coverUri = picFile.getUri();
                    coverCheckBox.setChecked(true);
                    coverCheckBox.notifyCheckedChanged();
                    try {
                        InputStream iStream = WorkspaceManager.getContentResolver().openInputStream(picFile.getUri());
                        Bitmap riddenArt = BitmapFactory.decodeStream(iStream);
                        coverImage.setImageBitmap(riddenArt);
                        iStream.close();
                    } catch (FileNotFoundException e) {
                        // Open and read failures are rethrown unchecked, so they propagate out of
                        // loadTags, and out of the constructor on the first fill.
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            // The select-all box was checked at the start, but ends checked only when tags holds
            // at least one entry; an empty TrackInfo leaves it unchecked.
            selectAllCheckBox.setChecked(tags != null && tags.size() > 0);
            selectAllCheckBox.notifyCheckedChanged();
        } else {
            // With no tags, only the select-all box is changed; field boxes, text and cover keep
            // what they had.
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.notifyCheckedChanged();
        }
    }


    @Override
    public void refresh() {
        // Delegates to FormatUtils.update and leaves this editor's views and tags untouched.
        FormatUtils.update();
    }

    @Override
    public Map getDefaultLocalizedStrings(){
        // Built once and then returned as the same map object on every call, for all instances.
        if(defaultStringsCache == null){
            // The error group holds the tooltip text used by the pencil button.
            HashMap stringErrorMap = new HashMap();
            stringErrorMap.put(firstErrorKey, StringDecoder.ds(new byte[]{}));
            stringErrorMap.put(tooltipKey, StringDecoder.ds(new byte[]{}));
            stringErrorMap.put(thirdErrorKey, StringDecoder.ds(new byte[]{}));
            stringErrorMap.put(fourthErrorKey, StringDecoder.ds(new byte[]{}));

            stringErrorMap.put(fifthErrorKey, StringDecoder.ds(new byte[]{}));
            HashMap stringMessageMap = new HashMap();
            stringMessageMap.put(headerTitleKey, StringDecoder.ds(new byte[]{}));
            stringMessageMap.put(headerSubtitleKey, StringDecoder.ds(new byte[]{}));
            stringMessageMap.put(headerNoteKey, StringDecoder.ds(new byte[]{}));
            stringMessageMap.put(headerHintKey, StringDecoder.ds(new byte[]{}));

            // The message group also holds tagLabelsGroupKey, which no view in this class reads.
            stringMessageMap.put(tagLabelsGroupKey, StringDecoder.ds(new byte[]{}));
            HashMap stringMenuMap = new HashMap();
            stringMenuMap.put(selectAllLabelKey, StringDecoder.ds(new byte[]{}));
            stringMenuMap.put(artistLabelKey, StringDecoder.ds(new byte[]{}));
            stringMenuMap.put(titleLabelKey, StringDecoder.ds(new byte[]{}));
            stringMenuMap.put(albumLabelKey, StringDecoder.ds(new byte[]{}));
            stringMenuMap.put(dateLabelKey, StringDecoder.ds(new byte[]{}));
            stringMenuMap.put(genreLabelKey, StringDecoder.ds(new byte[]{}));
            stringMenuMap.put(albumArtistLabelKey, StringDecoder.ds(new byte[]{}));
            stringMenuMap.put(trackLabelKey, StringDecoder.ds(new byte[]{}));
            stringMenuMap.put(discLabelKey, StringDecoder.ds(new byte[]{}));
            stringMenuMap.put(commentLabelKey, StringDecoder.ds(new byte[]{}));
            stringMenuMap.put(composerLabelKey, StringDecoder.ds(new byte[]{}));
            stringMenuMap.put(publisherLabelKey, StringDecoder.ds(new byte[]{}));

            stringMenuMap.put(coverLabelKey, StringDecoder.ds(new byte[]{}));
            HashMap stringHeaderMap = new HashMap();
            // The header group holds a single entry under headerStringKey.
            stringHeaderMap.put(headerStringKey, StringDecoder.ds(new byte[]{}));
            defaultStringsCache = new HashMap();
            defaultStringsCache.put(LocalizationManager.errorKey, stringErrorMap);
            defaultStringsCache.put(LocalizationManager.messageKey, stringMessageMap);
            defaultStringsCache.put(LocalizationManager.menuKey, stringMenuMap);
            defaultStringsCache.put(LocalizationManager.headerKey, stringHeaderMap);
        }
        return defaultStringsCache;
    }

    @Override
    public Toolbar getPresenter(){
        return toolbar;
    }

    /*
    Сохранение тэгов:
    */
    public TrackInfo collectTags(){
        // Returns null when select-all is unchecked, so callers must handle a null result.
        if(selectAllCheckBox.isChecked()) {
            TrackInfo tempTags = new TrackInfo();
            for (MetadataKey tempKey : checkBoxes.keySet()) {
                if (checkBoxes.get(tempKey).isChecked()) {
                    String tempVal = editTexts.get(tempKey).getText().toString();
                    // Blank fields are dropped. Example: TRACK checked with text 3 and total 12
                    // yields TRACK=3 and TRACK_COUNT=12; TRACK unchecked yields neither, even with
                    // a total typed.
                    if (!tempVal.equals(""))
                        tempTags.put(tempKey, tempVal);
                }
                // the totals go with their number's check box, as their fields do
                if (tempKey == MetadataKey.TRACK && checkBoxes.get(tempKey).isChecked()) {
                    String tempVal = editTexts.get(MetadataKey.TRACK_COUNT).getText().toString();
                    if (!tempVal.equals(""))
                        tempTags.put(MetadataKey.TRACK_COUNT, tempVal);
                }
                if (tempKey == MetadataKey.DISC && checkBoxes.get(tempKey).isChecked()) {
                    String tempVal = editTexts.get(MetadataKey.DISC_COUNT).getText().toString();
                    if (!tempVal.equals(""))
                        tempTags.put(MetadataKey.DISC_COUNT, tempVal);
                }
            }

            if (coverCheckBox.isChecked()) {
                // With coverUri set but unreadable at save time, neither uri nor artwork is set,
                // even if coverArt exists.
                if(coverUri != null){
                    DocumentFile picFile = DocumentFile.fromSingleUri(WorkspaceManager.getHostContext(), coverUri);
                    if(picFile.exists() && picFile.canRead()){
                        tempTags.uri = coverUri;
                        // Only one cover source is kept: a URI result has artwork null, and an
                        // artwork result has uri null.
                        tempTags.artwork = null;
                    }
                } else if(coverArt != null){
                    tempTags.uri = null;
                    tempTags.artwork = coverArt;
                }
            }
            return tempTags;
        } else return null;
    }

    public void setListener(TagChangeListener listener){
        // Replaces any earlier listener; null is stored as is.
        this.listener = listener;
    }

    @Override
    public String getLocalizationModuleName() {
        // Decoded afresh on every call.
        return StringDecoder.ds(new byte[]{});
    }

    @Override
    public View getContentView() {
        // The inflated editor layout, not the bare contentView.
        return rootView;
    }

    @Override
    public View getEmptyView() {
        // Plain background layout built in the constructor, holding no editor views.
        return contentView;
    }
}
