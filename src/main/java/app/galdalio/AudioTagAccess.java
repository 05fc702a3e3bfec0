package app.galdalio;

import app.audio.StorageDirectory;
import app.audio.StoragePanel;
import app.audio.StorageVolume;
import app.audio.StorageVolumes;
import app.audio.WorkspaceManager;
import app.audio.SerializablePair;

import app.pkg.DivUtils;
import paths.PathUtils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.nio.channels.FileChannel;
import java.util.Iterator;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.AndroidArtwork;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.mp4.Mp4Tag;
import org.jaudiotagger.tag.mp4.field.Mp4DiscNoField;
import org.jaudiotagger.tag.mp4.field.Mp4TagTextField;
import org.jaudiotagger.tag.mp4.field.Mp4TrackField;

/**
 * Maps MetadataKey values to jaudiotagger fields. Reads go through a FileDescriptor plus a file
 * extension.
 */
public final class AudioTagAccess extends DivUtils {
    private HashMap fieldKeys = new HashMap();
    private HashMap sortKeys;

    public AudioTagAccess() {
        this.fieldKeys.put(MetadataKey.ARTIST, FieldKey.ARTIST);
        this.fieldKeys.put(MetadataKey.TITLE, FieldKey.TITLE);
        this.fieldKeys.put(MetadataKey.ALBUM_ARTIST, FieldKey.ALBUM_ARTIST);
        this.fieldKeys.put(MetadataKey.ALBUM, FieldKey.ALBUM);
        this.fieldKeys.put(MetadataKey.COMMENT, FieldKey.COMMENT);
        // DATE is stored as the YEAR field and PUBLISHER as PRODUCER. Tags written by other tools
        // under different fields will not be read into these keys.
        this.fieldKeys.put(MetadataKey.DATE, FieldKey.YEAR);
        this.fieldKeys.put(MetadataKey.TRACK, FieldKey.TRACK);
        this.fieldKeys.put(MetadataKey.TRACK_COUNT, FieldKey.TRACK_TOTAL);
        this.fieldKeys.put(MetadataKey.DISC, FieldKey.DISC_NO);
        this.fieldKeys.put(MetadataKey.DISC_COUNT, FieldKey.DISC_TOTAL);
        this.fieldKeys.put(MetadataKey.PUBLISHER, FieldKey.PRODUCER);
        this.fieldKeys.put(MetadataKey.COMPOSER, FieldKey.COMPOSER);
        this.fieldKeys.put(MetadataKey.GENRE, FieldKey.GENRE);
        // Only these five keys have sort variants. readTags uses them only when the main field is
        // empty.
        this.sortKeys = new HashMap();
        this.sortKeys.put(MetadataKey.ARTIST, FieldKey.ARTIST_SORT);
        this.sortKeys.put(MetadataKey.TITLE, FieldKey.TITLE_SORT);
        this.sortKeys.put(MetadataKey.ALBUM_ARTIST, FieldKey.ALBUM_ARTIST_SORT);
        this.sortKeys.put(MetadataKey.ALBUM, FieldKey.ALBUM_SORT);
        this.sortKeys.put(MetadataKey.COMPOSER, FieldKey.COMPOSER_SORT);
    }

    /**
     * jaudiotagger reads files, not descriptors: the descriptor's content is copied to a temp file
     * in tempDirFile named with the extension, which jaudiotagger reads and changes, and a change
     * is copied back to the descriptor by copyBack.
     */
    private static File tempDirFile;

    private static File copyToTemp(FileDescriptor fileDescriptor, String extension) throws IOException {
        File temp = File.createTempFile("tags", "." + extension, tempDirFile);
        FileChannel in = new FileInputStream(fileDescriptor).getChannel();
        try (FileChannel out = new FileOutputStream(temp).getChannel()) {
            long size = in.size();
            for (long pos = 0; pos < size; ) {
                pos += in.transferTo(pos, size - pos, out);
            }
        }
        return temp;
    }

    private static void copyBack(File temp, FileDescriptor fileDescriptor) throws IOException {
        FileChannel out = new FileOutputStream(fileDescriptor).getChannel();
        try (FileChannel in = new FileInputStream(temp).getChannel()) {
            long size = in.size();
            out.position(0);
            for (long pos = 0; pos < size; ) {
                pos += in.transferTo(pos, size - pos, out);
            }
            out.truncate(size);
        }
    }

    /**
     * The served AndroidArtwork can't size its image, which FLAC and Ogg pictures need; it is sized
     * here with BitmapFactory.
     */
    private static final class SizedArtwork extends AndroidArtwork {
        @Override
        public boolean setImageFromData() {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(getBinaryData(), 0, getBinaryData().length, bounds);
            setWidth(bounds.outWidth);
            setHeight(bounds.outHeight);
            return bounds.outWidth > 0;
        }
    }

    // Writes the given tags to the file; a null trackInfo removes all tags instead.
    private boolean writeTags(TrackInfo trackInfo, FileDescriptor fileDescriptor, String str) {
        File temp = null;
        try {
            // The temp directory is set on first use, to the app's external files directory,
            // before any read.
            if (tempDirFile == null) {
                tempDirFile = WorkspaceManager.getHostContext().getExternalFilesDir("");
            }
            temp = copyToTemp(fileDescriptor, str);
            AudioFile read = AudioFileIO.readAs(temp, str);
            if (trackInfo != null) {
                // A fresh default tag replaces the whole existing tag on commit. Fields absent
                // from trackInfo are dropped from the file.
                Tag createDefaultTag = read.createDefaultTag();
                Artwork androidArtwork = null;
                // Artwork from trackInfo.uri takes precedence over embedded artwork bytes.
                if (trackInfo.uri != null) {
                    File image;
                    try (ParcelFileDescriptor imageDescriptor = WorkspaceManager.getContentResolver().openFileDescriptor(trackInfo.uri, "r")) {
                        image = copyToTemp(imageDescriptor.getFileDescriptor(), "img");
                    }
                    androidArtwork = new SizedArtwork();
                    ((AndroidArtwork) androidArtwork).setFromFile(image);
                    image.delete();
                } else if (trackInfo.artwork != null) {
                    Artwork androidArtwork2 = new SizedArtwork();
                    androidArtwork2.setMimeType((String) trackInfo.artwork.second);
                    androidArtwork2.setBinaryData((byte[]) trackInfo.artwork.first);
                    androidArtwork = androidArtwork2;
                }
                for (MetadataKey metadataKey : MetadataKey.values()) {
                    // Null and empty values are skipped, so those fields end up absent rather than
                    // blank.
                    if (trackInfo.get(metadataKey) != null && !trackInfo.get(metadataKey).equals("")) {
                        createDefaultTag.setField((FieldKey) this.fieldKeys.get(metadataKey), trackInfo.get(metadataKey));
                    }
                }
                if (androidArtwork != null) {
                    createDefaultTag.setField(androidArtwork);
                }
                read.setTag(createDefaultTag);
                read.commit();
                copyBack(temp, fileDescriptor);
                return true;
            }
            // This option stays set on the shared TagOptionSingleton and so applies to later
            // writes as well.
            TagOptionSingleton.getInstance().setId3v2PaddingWillShorten(true);
            AudioFileIO.delete(read);
            copyBack(temp, fileDescriptor);
            // Deletion also returns false, so a false result alone does not show that the call
            // failed.
            return false;
        } catch (CannotReadException e) {
            e.printStackTrace();
            return false;
        } catch (TagException e) {
            e.printStackTrace();
            return false;
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
            return false;
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
            return false;
        } catch (CannotWriteException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            // Library exceptions are logged and turned into false. IOException is rethrown
            // unchecked.
            throw new RuntimeException(e);
        } finally {
            if (temp != null) {
                temp.delete();
            }
        }
    }

    /** A field the file's tag can't hold (a WAV tag has no sort fields) reads as empty; a NUL terminator is dropped. */
    private static String getFirst(Tag tag, Object fieldKey) {
        try {
            return tag.getFirst((FieldKey) fieldKey).replace("\u0000", "");
        } catch (UnsupportedOperationException e) {
            return "";
        }
    }

    /**
     * Returns null when the file has no tag, the tag has no fields, or the file cannot be parsed.
     */
    private TrackInfo readTags(FileDescriptor fileDescriptor, String str) {
        if (tempDirFile == null) {
            tempDirFile = WorkspaceManager.getHostContext().getExternalFilesDir("");
        }
        TrackInfo trackInfo = null;
        File temp = null;
        try {
            temp = copyToTemp(fileDescriptor, str);
            Tag tag = AudioFileIO.readAs(temp, str).getTag();
            if (tag != null && tag.getFieldCount() > 0) {
                trackInfo = new TrackInfo();
                for (MetadataKey metadataKey : MetadataKey.values()) {
                    String first = getFirst(tag, this.fieldKeys.get(metadataKey));
                    // Fall back to the sort variant when the main field is empty
                    if (first.equals("") && this.sortKeys.containsKey(metadataKey)) {
                        first = getFirst(tag, this.sortKeys.get(metadataKey));
                    }
                    if (!first.equals("")) {
                        trackInfo.put(metadataKey, first);
                    }
                }
                // MP4 atoms are applied after the generic pass, so their values overwrite what was
                // found for the same keys. Atom ids are compared in lower case.
                if (tag instanceof Mp4Tag) {
                    Iterator<TagField> fields = tag.getFields();
                    while (fields.hasNext()) {
                        TagField next = fields.next();
                        if (next instanceof Mp4TagTextField) {
                            Mp4TagTextField mp4TagTextField = (Mp4TagTextField) next;
                            if (mp4TagTextField.getId().toLowerCase().equals("©day")) {
                                trackInfo.put(MetadataKey.DATE, mp4TagTextField.getContent());
                            } else if (mp4TagTextField.getId().toLowerCase().equals("©gen")) {
                                trackInfo.put(MetadataKey.GENRE, mp4TagTextField.getContent());
                            } else if (mp4TagTextField.getId().toLowerCase().equals("©nam")) {
                                trackInfo.put(MetadataKey.TITLE, mp4TagTextField.getContent());
                            } else if (mp4TagTextField.getId().toLowerCase().equals("©art")) {
                                trackInfo.put(MetadataKey.ARTIST, mp4TagTextField.getContent());
                            } else if (mp4TagTextField.getId().toLowerCase().equals("©alb")) {
                                trackInfo.put(MetadataKey.ALBUM, mp4TagTextField.getContent());
                            } else if (mp4TagTextField.getId().toLowerCase().equals("©cmt")) {
                                trackInfo.put(MetadataKey.COMMENT, mp4TagTextField.getContent());
                            }
                        } else if (next instanceof Mp4TrackField) {
                            // Track and disc numbers and their totals are stored as decimal text
                            // of short values, e.g. track 3 of 12 gives "3" and "12".
                            trackInfo.put(MetadataKey.TRACK, Short.toString(((Mp4TrackField) next).getTrackNo().shortValue()));
                            trackInfo.put(MetadataKey.TRACK_COUNT, Short.toString(((Mp4TrackField) next).getTrackTotal().shortValue()));
                        } else if (next instanceof Mp4DiscNoField) {
                            trackInfo.put(MetadataKey.DISC, Short.toString(((Mp4DiscNoField) next).getDiscNo().shortValue()));
                            trackInfo.put(MetadataKey.DISC_COUNT, Short.toString(((Mp4DiscNoField) next).getDiscTotal().shortValue()));
                        }
                    }
                    fields.hasNext();
                }
                // Only the first embedded picture is kept.
                Artwork firstArtwork = tag.getFirstArtwork();
                if (firstArtwork != null) {
                    trackInfo.artwork = new SerializablePair(firstArtwork.getBinaryData(), firstArtwork.getMimeType());
                }
            }
        } catch (TagException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (CannotReadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (temp != null) {
                temp.delete();
            }
        }
        return trackInfo;
    }

    @Override
    public final boolean writeTagsToPath(TrackInfo trackInfo, String str) throws IOException {
        if (new File(str).exists()) {
            boolean writable;
            if (str != null) {
                writable = true;
                // Files under the app's internal files directory skip every writability check.
                if (!str.startsWith(WorkspaceManager.getHostContext().getFilesDir().getPath())) {
                    StorageVolume volumeForPath = StorageVolumes.INSTANCE.volumeForPath(str);
                    if (volumeForPath != null) {
                        // Storage state ordinal 1 allows writes only inside the volume's external
                        // files directory. Ordinal 2 is treated as writable. Ordinal 3 is probed
                        // on disk. Any other state is treated as not writable.
                        int ordinal = volumeForPath.getState().ordinal();
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal == 3) {
                                    String resolvePath = StorageVolumes.INSTANCE.resolvePath(str);
                                    File file = new File(resolvePath);
                                    // A directory relies on canWrite. An existing file is probed
                                    // through a sibling file, and a missing file by creating and
                                    // deleting it.
                                    if (!file.isDirectory()) {
                                        if (file.exists()) {
                                            // Probe writability with a uniquely named sibling file
                                            String testPath = PathUtils.getParent(resolvePath) + "/smv_writetest." + PathUtils.getExtension(resolvePath);
                                            File file2 = new File(testPath);
                                            String baseName = PathUtils.getBaseName(testPath);
                                            String extensionSuffix = "." + PathUtils.getExtension(testPath);
                                            // With no extension the suffix would be a bare ".", so
                                            // it is dropped.
                                            if (extensionSuffix.equals(".")) {
                                                extensionSuffix = "";
                                            }
                                            // Numbered variants start at 2 and count up until a
                                            // name is free.
                                            int suffix = 2;
                                            while (file2.exists()) {
                                                file2 = new File(new StringBuilder().append(baseName).append("(").append(Integer.toString(suffix)).append(")").append(extensionSuffix).toString());
                                                suffix++;
                                            }
                                            String path = file2.getPath();
                                            File file3 = new File(path);
                                            try {
                                                // A probe that cannot be created, or that throws,
                                                // marks the path not writable.
                                                if (file3.createNewFile()) {
                                                    file3.delete();
                                                } else {
                                                    writable = false;
                                                }
                                            } catch (Exception unused) {
                                                writable = false;
                                            }
                                        } else {
                                            try {
                                                if (file.createNewFile()) {
                                                    file.delete();
                                                } else {
                                                    writable = false;
                                                }
                                            } catch (Exception unused2) {
                                                writable = false;
                                            }
                                        }
                                    } else {
                                        writable = file.canWrite();
                                    }
                                } else {
                                    writable = false;
                                }
                            }
                        } else {
                            // Only paths inside the volume's external files directory are writable here
                            File file4 = volumeForPath.getDirectories().get(StorageDirectory.EXTERNAL_FILES_DIR);
                            if (file4 != null) {
                                String resolvePath2 = StorageVolumes.INSTANCE.resolvePath(str);
                                String path2 = file4.getPath();
                                String formatLabel = StoragePanel.formatLabel(resolvePath2);
                                String formatLabel2 = StoragePanel.formatLabel(path2);
                                // If canonicalisation throws, the values from
                                // StoragePanel.formatLabel are compared instead.
                                try {
                                    formatLabel = new File(resolvePath2).getCanonicalPath();
                                    formatLabel2 = new File(path2).getCanonicalPath();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                boolean insideCanonical = formatLabel2 != null && formatLabel != null && formatLabel.startsWith(formatLabel2);
                                // The path counts as inside if either its canonical or its
                                // resolved form starts with the directory's path.
                                if (!insideCanonical && !resolvePath2.startsWith(path2)) {
                                    writable = false;
                                }
                            } else {
                                writable = false;
                            }
                        }
                    } else {
                        writable = false;
                    }
                }
            } else {
                writable = false;
            }
            if (writable) {
                String extension = PathUtils.getExtension(str);
                // The file is opened read-write only after the checks pass, and is closed once
                // writeTags returns.
                RandomAccessFile randomAccessFile = new RandomAccessFile(str, "rw");
                try {
                    return writeTags(trackInfo, randomAccessFile.getFD(), extension);
                } finally {
                    randomAccessFile.close();
                }
            }
        }
        return false;
    }

    @Override
    public final boolean writeTagsToUri(TrackInfo trackInfo, Uri uri) throws IOException {
        Context hostContext = WorkspaceManager.getHostContext();
        DocumentFile fromSingleUri = DocumentFile.fromSingleUri(hostContext, uri);
        if (fromSingleUri == null || !fromSingleUri.isFile() || !fromSingleUri.canWrite()) {
            return false;
        }
        // The extension comes from the document's display name, not from the URI.
        String extension = PathUtils.getExtension(fromSingleUri.getName());
        ParcelFileDescriptor openFileDescriptor = hostContext.getContentResolver().openFileDescriptor(uri, "rw");
        try {
            return writeTags(trackInfo, openFileDescriptor.getFileDescriptor(), extension);
        } finally {
            openFileDescriptor.close();
        }
    }

    /**
     * Returns null for a missing or unreadable file, as well as when readTags finds no tags.
     */
    public final TrackInfo readFile(String str) throws IOException {
        File file = new File(str);
        TrackInfo trackInfo = null;
        if (file.exists() && file.canRead()) {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                trackInfo = readTags(fileInputStream.getFD(), PathUtils.getExtension(str));
            } finally {
                fileInputStream.close();
            }
        }
        return trackInfo;
    }

    /**
     * Returns null unless the URI names an existing single file. The descriptor is opened
     * read-only.
     */
    public final TrackInfo readUri(Uri uri) throws IOException {
        Context hostContext = WorkspaceManager.getHostContext();
        DocumentFile fromSingleUri = DocumentFile.fromSingleUri(hostContext, uri);
        if (fromSingleUri != null && fromSingleUri.exists() && fromSingleUri.isFile()) {
            String extension = PathUtils.getExtension(fromSingleUri.getName());
            ParcelFileDescriptor openFileDescriptor = hostContext.getContentResolver().openFileDescriptor(uri, "r");
            try {
                return readTags(openFileDescriptor.getFileDescriptor(), extension);
            } finally {
                openFileDescriptor.close();
            }
        }
        return null;
    }
}
