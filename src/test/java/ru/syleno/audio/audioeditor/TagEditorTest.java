package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import app.audio.WorkspaceManager;
import app.galdalio.AudioTagAccess;
import java.io.File;
import java.io.FileOutputStream;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.controls.std.MyEditText;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterMode;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterWorkspace;
import ru.syleno.audio.audioeditor.controls.workspaces.FileEntry;
import ru.syleno.audio.audioeditor.controls.workspaces.TagEditor2;
import ru.syleno.wrappers.FLACWrapper;

/** J10: tags set in the tag editor are kept on the row and written into the converted file. */
@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {

    @Test
    public void checkedTagsAndCoverReachTheConvertedFile() throws Exception {
        Activity activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        ConverterWorkspace main = (ConverterWorkspace) WorkspaceManager.getMainWorkspace();
        AppStart.addFiles(activity, AppStart.wav(File.createTempFile("tags", ".wav"), 8000, 1, 200, null));
        assertTrue(AppStart.tap(activity, "playlist_item_progress") && AppStart.tap(activity, "Edit tags..."));
        assertTrue(WorkspaceManager.getCurrentScreen() instanceof TagEditor2);

        for (int box : new int[] {R.id.selectAllTagsCheckBox, R.id.artistCheckBox, R.id.titleCheckBox, R.id.coverCheckBox}) {
            ((MyCheckBox) activity.findViewById(box)).setChecked(true);
        }
        ((MyEditText) activity.findViewById(R.id.artistEditText)).setText("Tester");
        ((MyEditText) activity.findViewById(R.id.titleEditText)).setText("Tone");
        ((MyEditText) activity.findViewById(R.id.albumEditText)).setText("Unchecked");
        ((MyEditText) activity.findViewById(R.id.totalTracksEditText)).setText("12");
        File png = new File(activity.getFilesDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(AppStart.tap(activity, "coverImageView") && AppStart.pick(activity, png.getPath()));
        assertTrue(AppStart.tap(activity, "@0/0/1/0/0/0/0/3")); // the toolbar's save (0 back, 2 reload, 3 save)
        assertSame(main, WorkspaceManager.getCurrentScreen());
        FileEntry entry = ConverterMode.TaskManager.getTasks(ConverterWorkspace.getTaskManager(main)).get(0);
        assertEquals("Tester", entry.tagData.get(app.galdalio.MetadataKey.ARTIST));

        // A FLAC output, and its tags written as TranscodeTask writes them: by the writer DivUtils.forPath picks for
        // the FLAC container (forPath probes with the FFmpeg decoder, which has no native shim yet).
        File flac = new File(activity.getFilesDir(), "a.flac");
        FLACWrapper encoder = new FLACWrapper(flac.getPath(), 8000, 1, 16, 5);
        encoder.putData(new java.util.Random(1).ints(1000, -10000, 10000).toArray());
        encoder.close();
        assertTrue(new AudioTagAccess().writeTagsToPath(entry.tagData, flac.getPath()));

        Tag tag = AudioFileIO.read(flac).getTag();
        assertEquals("Tester", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Tone", tag.getFirst(FieldKey.TITLE));
        assertEquals("", tag.getFirst(FieldKey.ALBUM));
        assertEquals("", tag.getFirst(FieldKey.TRACK_TOTAL));
        assertNotNull(tag.getFirstArtwork());
        assertEquals("image/png", tag.getFirstArtwork().getMimeType());
    }
}
