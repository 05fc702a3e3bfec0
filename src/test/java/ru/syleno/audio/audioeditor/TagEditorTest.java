/*
 * Covers tag writing end to end. The first test adds a WAV, fills checked and unchecked fields and
 * a PNG cover in the tag editor, saves, converts to FLAC and reads the result with jaudiotagger:
 * only checked fields and the cover may reach the file. The other two tests call the writer that
 * DivUtils.forPath picks directly on files made by CodecsTest.encode. One uses a temp file on no
 * storage volume; the other rewrites Opus and WavPack tags with fewer entries and checks what is
 * read back, the file size and the tone.
 */
package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import app.audio.WorkspaceManager;
import app.audio.settings.AudioEncoder;
import app.audio.settings.FlacEncoder;
import app.audio.settings.GaldaLioEncoder;
import app.audio.settings.OpusEncoder;
import app.audio3.AudioDecoder;
import app.galdalio.GaldalioTagHandler;
import app.galdalio.MetadataKey;
import app.pkg.DivUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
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
import processing.ProcessState;
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DropDownList;

/** Tags set in the tag editor are kept on the row and written into the converted file. */
@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {

    @Test
    public void checkedTagsAndCoverReachTheConvertedFile() throws Exception {
        Activity activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        ConverterWorkspace main = (ConverterWorkspace) WorkspaceManager.getMainWorkspace();
        // 8000 Hz mono, 4000 frames (half a second) of a sine at amplitude 8000.
        AppStart.addFiles(activity, AppStart.wav(File.createTempFile("tags", ".wav"), 8000, 1, 4000, (f, c) -> (int) (8000 * Math.sin(f * 0.3))));
        assertTrue(AppStart.tap(activity, "playlist_item_progress") && AppStart.tap(activity, "Edit tags..."));
        assertTrue(WorkspaceManager.getCurrentScreen() instanceof TagEditor2);

        // Only these boxes are checked; album and total tracks get text below but no check, and
        // must come out empty.
        for (int box : new int[] {R.id.selectAllTagsCheckBox, R.id.artistCheckBox, R.id.titleCheckBox, R.id.coverCheckBox}) {
            ((MyCheckBox) activity.findViewById(box)).setChecked(true);
        }
        ((MyEditText) activity.findViewById(R.id.artistEditText)).setText("Tester");
        ((MyEditText) activity.findViewById(R.id.titleEditText)).setText("Tone");
        ((MyEditText) activity.findViewById(R.id.albumEditText)).setText("Unchecked");
        ((MyEditText) activity.findViewById(R.id.totalTracksEditText)).setText("12");
        // A 4 by 4 PNG in the app's files folder, returned by the picker as the cover.
        File png = new File(activity.getFilesDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(AppStart.tap(activity, "coverImageView") && AppStart.pick(activity, png.getPath()));
        assertTrue(AppStart.tap(activity, "@0/0/1/0/0/0/0/3")); // the toolbar's save (0 back, 2 reload, 3 save)
        // Saving returns to the main screen and leaves the tags on the row's entry.
        assertSame(main, WorkspaceManager.getCurrentScreen());
        FileEntry entry = ConverterMode.TaskManager.getTasks(ConverterWorkspace.getTaskManager(main)).get(0);
        assertEquals("Tester", entry.tagData.get(app.galdalio.MetadataKey.ARTIST));

        // Converted to FLAC (the fourth encoder of the export screen's list) into a picked folder
        File out = java.nio.file.Files.createTempDirectory("tagged").toFile();
        // Index 3 is save on the tag editor's toolbar but start on the main one, which leads to
        // the encoder list below.
        assertTrue(AppStart.tap(activity, "@0/0/1/0/0/0/0/3")); // the toolbar's start
        ((DropDownList) activity.findViewById(R.id.encodersList)).selectItem(3);
        assertTrue(AppStart.tap(activity, "btnDestination") && AppStart.pick(activity, out.getPath()));
        assertTrue(AppStart.tap(activity, "btnStart"));
        ConverterMode.TaskManager service = ConverterWorkspace.getTaskManager(main);
        // Waits up to 1000 · 50 ms = 50 s for the task manager to reach DONE, idling the looper
        // each round.
        for (int i = 0; i < 1000 && ConverterMode.TaskManager.getState(service) != ProcessState.DONE; i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        File[] made = out.listFiles();
        // One row converts to exactly one file in the picked folder.
        assertEquals(1, made.length);
        File flac = made[0];
        assertTrue(flac.getName(), flac.getName().endsWith(".flac"));

        Tag tag = AudioFileIO.read(flac).getTag();
        assertEquals("Tester", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Tone", tag.getFirst(FieldKey.TITLE));
        // jaudiotagger returns "" for an absent field, so these show that the unchecked album and
        // track total were not written.
        assertEquals("", tag.getFirst(FieldKey.ALBUM));
        assertEquals("", tag.getFirst(FieldKey.TRACK_TOTAL));
        assertNotNull(tag.getFirstArtwork());
        assertEquals("image/png", tag.getFirstArtwork().getMimeType());
    }

    /** A FLAC file on none of the device's storage volumes (a temp file) is refused, not a crash on its path. */
    @Test
    public void aFileOnNoStorageVolumeIsNotTagged() throws Exception {
        AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        // The encoded FLAC lies in a temp location, on none of the storage volumes.
        String path = CodecsTest.encode(new FlacEncoder(), null, ".flac");
        app.galdalio.TrackInfo tags = new app.galdalio.TrackInfo();
        tags.put(MetadataKey.TITLE, "New");
        // The writer reports the refusal by returning false.
        assertFalse(DivUtils.forPath(path).writeTagsToPath(tags, path));
    }

    /**
     * Tags written again, fewer than before, by the writer that export uses: only the new ones are read back, from
     * an Opus file (shorter now, and still playing the tone) and from a WavPack file.
     */
    @Test
    public void fewerTagsReplaceTheOldOnesInOpusAndWavPack() throws Exception {
        AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        for (AudioEncoder codec : new AudioEncoder[] {new OpusEncoder(), new GaldaLioEncoder()}) {
            boolean opus = codec instanceof OpusEncoder;
            // The encoder's panel, built by name on the controller, supplies the view parameters
            // the encode uses.
            AudioEncoder panel = AudioEncoder.createEncoderByName(codec.getEncoderInfo().getName(), WorkspaceManager.getInstance());
            String path = CodecsTest.encode(codec, panel.getCurrentViewParams(), opus ? ".opus" : ".wv");
            // 500 't' characters, sliced below for long tag values.
            String text = new String(new char[500]).replace('\0', 't');
            app.galdalio.TrackInfo tags = new app.galdalio.TrackInfo();
            for (MetadataKey key : new MetadataKey[] {MetadataKey.ARTIST, MetadataKey.ALBUM, MetadataKey.GENRE, MetadataKey.COMMENT, MetadataKey.COMPOSER}) {
                // Five old tags of over 150 characters each make the first tagged file larger than
                // the rewrite that follows.
                tags.put(key, "Old " + key + text.substring(0, 150));
            }
            assertTrue(DivUtils.forPath(path).writeTagsToPath(tags, path));
            // Length with the longer tags; the rewrite must be shorter.
            long tagged = new File(path).length();
            String title = "New";
            if (opus) { // the comment packet (26 bytes, the vendor string and the title) made 510 bytes: two full lacing values
                byte[] head = java.nio.file.Files.readAllBytes(new File(path).toPath());
                // ISO-8859-1 maps each byte to one char, so indexOf gives a byte offset, and the
                // byte after "OpusTags" is the low byte of the little-endian vendor length. The 26
                // bytes are "OpusTags" (8), the vendor length (4), the comment count (4), the
                // comment length (4) and "TITLE=" (6), so the title fills the packet to 510.
                title = text.substring(0, 510 - 26 - (head[new String(head, "ISO-8859-1").indexOf("OpusTags") + 8] & 0xff));
            }
            tags = new app.galdalio.TrackInfo();
            tags.put(MetadataKey.TITLE, title);
            assertTrue(DivUtils.forPath(path).writeTagsToPath(tags, path));

            // Opus tags are read back through the decoder's probe, WavPack tags through the tag
            // handler on a file Uri.
            app.galdalio.TrackInfo read = opus ? AudioDecoder.fromPath(path).probePath(0, path).tagInfo
                    : new GaldalioTagHandler().readTags(Uri.fromFile(new File(path)));
            // Exactly one key may remain: the old five were replaced, not merged.
            assertEquals(path, Collections.singleton(MetadataKey.TITLE), read.keys());
            assertEquals(title, read.get(MetadataKey.TITLE));
            assertTrue(path + " not shorter than " + tagged, new File(path).length() < tagged);
            // The rewritten file must still decode to the tone: Opus at 48000 Hz, WavPack at 44100
            // Hz.
            CodecsTest.assertTone(opus ? CodecsTest.readBack(path, 48000, 48000, 960) : CodecsTest.readBack(path, 44100, 44100, 0), opus ? 48000 : 44100);
        }
    }
}
