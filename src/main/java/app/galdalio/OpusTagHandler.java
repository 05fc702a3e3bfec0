/*
 * Reads and rewrites the comment fields of Ogg Opus files, moving values between a TrackInfo and
 * the second Ogg page, which carries the OpusTags packet. Reading walks a buffered stream past the
 * first page, after checking the OpusHead magic, and into the OpusTags packet. It then skips the
 * vendor string and hands each length-prefixed entry to readComment, which dispatches on the
 * entry's first bytes. Writing finds that second page with findPacketBounds, encodes the track's
 * values with encodeTags using the keyNames prefixes, and wraps them in a fresh page with
 * buildOggPage. It rebuilds the whole file in a temporary file before copying it back over the
 * caller's descriptor; the public entry points only open a path or content URI and pass its
 * descriptor on.
 */
package app.galdalio;

import app.audio.SerializablePair;
import app.audio.WorkspaceManager;
import app.pkg.DivUtils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Reads and writes tags of .opus audio files.
 */
public final class OpusTagHandler extends DivUtils {

    /**
     * Map of MetadataKey enums to keys used by Opus' Comment Header.
     */
    private HashMap keyNames = new HashMap<>();

    /**
     * Each value includes the trailing "=", so encodeTags can write key and value back to back as
     * one "KEY=value" entry; readComment does not use this map but matches its own hard-coded
     * prefixes, where an "ORGAN" key is read back as PUBLISHER.
     */
    public OpusTagHandler() {
        keyNames.put(MetadataKey.ARTIST, "ARTIST=");
        keyNames.put(MetadataKey.ALBUM, "ALBUM=");
        keyNames.put(MetadataKey.TITLE, "TITLE=");
        keyNames.put(MetadataKey.ALBUM_ARTIST, "ALBUMARTIST=");
        keyNames.put(MetadataKey.COMMENT, "COMMENT=");
        keyNames.put(MetadataKey.DATE, "DATE=");
        keyNames.put(MetadataKey.GENRE, "GENRE=");
        keyNames.put(MetadataKey.TRACK, "TRACKNUMBER=");
        keyNames.put(MetadataKey.TRACK_COUNT, "TOTALTRACKS=");
        keyNames.put(MetadataKey.DISC, "DISCNUMBER=");
        keyNames.put(MetadataKey.DISC_COUNT, "TOTALDISCS=");
        keyNames.put(MetadataKey.COMPOSER, "COMPOSER=");
        keyNames.put(MetadataKey.PUBLISHER, "ORGANIZATION=");
    }

    /** Reads {@code length} bytes of a comment value, growing the buffer as data arrives. */
    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        // A negative length arises when a caller subtracts more key bytes than the entry declared,
        // so it is rejected before any allocation.
        if (length < 0) throw new IOException("Invalid comment length: " + length);
        // The chunk is capped at 8192 bytes, so a large declared length costs memory only as bytes
        // actually arrive; a length of 0 gives a zero-size chunk, skips the loop and returns an
        // empty array.
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than asked, so the loop runs until the declared count is
            // reached and throws EOFException if the stream ends first.
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) throw new EOFException();
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /** Reads a binary metadata block and adds it to the track. */
    private static void readComment(TrackInfo track, DataInputStream in) {
        String subKey;
        byte[] tmp = new byte[4];

        try {
            // Each entry starts with a 4-byte little-endian length covering the whole "KEY=value"
            // text, and the first five key bytes pick the branch; each branch subtracts from that
            // length what it consumed, e.g. "ARTIST=Foo" has length 10, so "ARTIS" is read, two
            // bytes are skipped and 10 - 5 - 2 = 3 value bytes "Foo" are read.
            in.read(tmp);

            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.put(tmp);
            bb.rewind();
            bb.order(ByteOrder.LITTLE_ENDIAN);

            int commentLength = bb.getInt();
            tmp = new byte[5];
            in.read(tmp);
            // Keys are compared byte for byte in upper case, so any other spelling reaches the
            // final else and its remaining bytes are skipped.
            String commentHeader = new String(tmp);

            if (commentHeader.equals("ARTIS")) {
                in.skip(2);
                tmp = readBytes(in, commentLength - 5 - 2);
                track.put(MetadataKey.ARTIST, new String(tmp, "UTF-8"));
                return;
            }
            if (commentHeader.equals("ALBUM")) {
                subKey = "";
                tmp = new byte[1];
                in.read(tmp);
                subKey += new String(tmp);

                // The sixth byte separates ALBUM= from ALBUMARTIST=: "=" leaves length - 6 value
                // bytes, while "A" needs six more bytes to confirm the 12-byte ALBUMARTIST= key
                // before length - 12 value bytes are read.
                if (subKey.equals("=")) {
                    tmp = readBytes(in, commentLength - 5 - 1);
                    track.put(MetadataKey.ALBUM, new String(tmp, "UTF-8"));
                    return;
                } else if (subKey.equals("A")) {
                    tmp = new byte[6];
                    in.read(tmp);
                    subKey += new String(tmp);
                    if (subKey.equals("ARTIST=")) {
                        tmp = readBytes(in, commentLength - 5 - 7);
                        track.put(MetadataKey.ALBUM_ARTIST, new String(tmp, "UTF-8"));
                        return;
                    }
                    // Any other key starting with ALBUMA has already had 12 bytes consumed, so
                    // only the rest of the entry is skipped.
                    in.skipBytes(commentLength - 5 - 7);
                    return;
                }

                // Any other sixth byte leaves length - 6 bytes of this entry to skip.
                in.skipBytes(commentLength - 5 - 1);
                return;
            }
            if (commentHeader.equals("TITLE")) {
                in.skip(1);
                tmp = readBytes(in, commentLength - 5 - 1);
                track.put(MetadataKey.TITLE, new String(tmp, "UTF-8"));
                return;
            }
            // DATE= is the whole key, so all of length - 5 bytes is the value.
            if (commentHeader.equals("DATE=")) {
                tmp = readBytes(in, commentLength - 5);
                track.put(MetadataKey.DATE, new String(tmp, "UTF-8"));
                return;
            }
            if (commentHeader.equals("GENRE")) {
                in.skip(1);
                tmp = readBytes(in, commentLength - 5 - 1);
                track.put(MetadataKey.GENRE, new String(tmp, "UTF-8"));
                return;
            }
            if (commentHeader.equals("COMME")) {
                // The skip is the unread rest of the key, three bytes to complete COMMENT=; the
                // branches below follow the same rule with 6, 7, 8 and 4 bytes.
                in.skip(3);
                tmp = readBytes(in, commentLength - 5 - 3);
                track.put(MetadataKey.COMMENT, new String(tmp, "UTF-8"));
                return;
            }
            if (commentHeader.equals("DISCN")) {
                in.skip(6);
                tmp = readBytes(in, commentLength - 5 - 6);
                track.put(MetadataKey.DISC, new String(tmp, "UTF-8"));
                return;
            }
            if (commentHeader.equals("TRACK")) {
                in.skip(7);
                tmp = readBytes(in, commentLength - 5 - 7);
                track.put(MetadataKey.TRACK, new String(tmp, "UTF-8"));
                return;
            }
            // TOTAL is followed by six bytes: "TRACKS" still has its "=" to skip, giving a 12-byte
            // key, while "DISCS=" completes an 11-byte key.
            if (commentHeader.equals("TOTAL")) {
                subKey = "";
                tmp = new byte[6];
                in.read(tmp);
                subKey += new String(tmp);
                if (subKey.equals("TRACKS")) {
                    in.skip(1);
                    tmp = readBytes(in, commentLength - 5 - 7);
                    track.put(MetadataKey.TRACK_COUNT, new String(tmp, "UTF-8"));
                    return;
                } else if (subKey.equals("DISCS=")) {
                    tmp = readBytes(in, commentLength - 5 - 6);
                    track.put(MetadataKey.DISC_COUNT, new String(tmp, "UTF-8"));
                }

                return;
            }
            if (commentHeader.equals("ORGAN")) {
                in.skip(8);
                tmp = readBytes(in, commentLength - 5 - 8);
                track.put(MetadataKey.PUBLISHER, new String(tmp, "UTF-8"));
                return;
            }
            if (commentHeader.equals("COMPO")) {
                in.skip(4);
                tmp = readBytes(in, commentLength - 5 - 4);
                track.put(MetadataKey.COMPOSER, new String(tmp, "UTF-8"));
                return;
            }
            // After COVER, the next four bytes choose between image data and a text value; since
            // either entry may come first, the artwork pair is created with its missing half empty
            // and is filled in by the other entry.
            if (commentHeader.equals("COVER")) {
                subKey = "";
                tmp = new byte[4];
                in.read(tmp);
                subKey += new String(tmp);
                if (subKey.equals("ART=")) {
                    tmp = readBytes(in, commentLength - 5 - 4);
                    tmp = Base64.decode(tmp, Base64.DEFAULT);
                    if (track.artwork == null) track.artwork = new SerializablePair(tmp, "");
                    else track.artwork.first = tmp;
                } else if (subKey.equals("ARTM")) {
                    // "ARTM" has four more key bytes to skip, so the value starts 13 bytes into
                    // the entry; it goes into the same slot that the picture branch below fills
                    // with the MIME type.
                    in.skip(4);
                    tmp = readBytes(in, commentLength - 5 - 8);
                    subKey = new String(tmp);
                    if (track.artwork == null) track.artwork = new SerializablePair(null, subKey);
                    else track.artwork.second = subKey;
                }
                return;
            }
            // The five bytes plus 18 more must complete the 23-byte METADATA_BLOCK_PICTURE= key,
            // and the value is base64 text of a binary picture block.
            if (commentHeader.equals("METAD")) {
                tmp = new byte[18];
                in.read(tmp);
                if (!new String(tmp).equals("ATA_BLOCK_PICTURE=")) {
                    in.skipBytes(commentLength - 5 - 18);
                    return;
                } else {
                    tmp = readBytes(in, commentLength - 5 - 18);
                    try {
                        tmp = Base64.decode(tmp, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // The decoded block is read big-endian: a 4-byte picture type, the MIME length
                    // and MIME, the description length and description, 16 skipped bytes, then the
                    // picture length and data. Each length is checked against the bytes left, and
                    // the entry is ignored when one does not fit; fewer than 8 bytes cannot hold
                    // the type plus the MIME length.
                    if (tmp.length < 8) return;
                    ByteBuffer tmpBuf = ByteBuffer.allocate(tmp.length);
                    tmpBuf.put(tmp);
                    tmpBuf.order(ByteOrder.BIG_ENDIAN);
                    tmpBuf.position(4);
                    int mimeLength = tmpBuf.getInt();
                    // Subtracting 4 keeps room for the description length that follows the MIME
                    // bytes.
                    if (mimeLength < 0 || mimeLength > tmpBuf.remaining() - 4) return;
                    byte[] mimeBytes = new byte[mimeLength];
                    tmpBuf.get(mimeBytes);
                    String mime = new String(mimeBytes);
                    int descLength = tmpBuf.getInt();
                    // Computed as a long so a huge description length cannot wrap; e.g. MIME
                    // "image/png" (9 bytes) with an empty description puts the picture length at 4
                    // + 4 + 9 + 4 + 0 + 16 = 37 and the data at 41.
                    long picLengthPos = 4L + 4 + mimeBytes.length + 4 + (long) descLength + 16;
                    if (descLength < 0 || picLengthPos > tmpBuf.capacity() - 4) return;
                    tmpBuf.position((int) picLengthPos);
                    int picLength = tmpBuf.getInt();
                    if (picLength < 0 || picLength > tmpBuf.remaining()) return;
                    byte[] picBinary = new byte[picLength];
                    tmpBuf.get(picBinary);
                    // This replaces any pair built from COVERART entries earlier in the same
                    // packet.
                    track.artwork = new SerializablePair(picBinary, mime);
                }
            } else {
                // Unrecognised keys are skipped whole, leaving the stream on the next entry's
                // length.
                in.skipBytes(commentLength - 5);
            }
        } catch (IOException e) {
            // The exception is only logged, so the track keeps whatever earlier entries set and
            // parseTags still calls this for its remaining count.
            e.printStackTrace();
        }
    }

    /**
     * Takes the bytes of the existing tag page from readTagPacket (header, lacing table and body),
     * the comment list from encodeTags and the 4-byte serial. It returns a complete replacement
     * page with sequence number 1 and a fresh checksum, or null when the old vendor string is not
     * carried over.
     */
    private static byte[] buildOggPage(byte[] file, byte[] commentBytes, byte[] serial) {
        ByteBuffer packetLengthBuf = ByteBuffer.allocate(4);
        packetLengthBuf.order(ByteOrder.LITTLE_ENDIAN);

        // Offset 26: number of segments;
        int headerLength = file[26] & 0xff;
        // The body starts after the 27-byte fixed header and one lacing byte per segment.
        int bodyIndex = 27 + headerLength;
        int bodyLength = 0;
        for (int i = 0; i < headerLength; i++) {
            bodyLength += file[27 + i] & 0xff;
        }

        // Skip the 8 bytes of "OpusTags" to the vendor string length.
        packetLengthBuf.put(Arrays.copyOfRange(file, bodyIndex + 8, bodyIndex + 8 + 4));
        int packetLength = packetLengthBuf.getInt(0);
        byte[] originalCommentBytes = null;
        // Only a vendor string shorter than 255 bytes is kept; otherwise originalCommentBytes
        // stays null, the method returns null and writeTags reports failure without touching the
        // file.
        if (packetLength < 255) {
            originalCommentBytes = Arrays.copyOfRange(file, bodyIndex + 8 + 4, bodyIndex + 8 + 4 + packetLength);
        }
        if (originalCommentBytes != null) {
            // Header is:
            // OggS + version (1B) + headerType (1B) + granulePos (8B) + serial (4B) + pageNum (4B)
            int newPacketSize = commentBytes.length + originalCommentBytes.length + 4 + 8; // +4 for vendor length, +8 for "OpusTags"
            // The packet gets size / 255 + 1 lacing values, all 255 except the last, which holds
            // size mod 255 (0 to 254) and so ends the packet; e.g. 600 bytes gives 3 values: 255,
            // 255 and 90.
            int lacingLength = newPacketSize / 255 + 1;
            ByteBuffer buffer = ByteBuffer.allocate(27 + lacingLength + newPacketSize);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put("OggS".getBytes()); // magic
            // Bytes 4 to 13 (version, header type and granule position) stay zero from the fresh
            // buffer; the serial goes at 14 and the sequence number at 18.
            buffer.position(14);
            buffer.put(serial);
            // Page sequence number 1.
            buffer.putInt(1);
            // The checksum field at bytes 22 to 25 is still zero here, which the CRC over the
            // whole page needs before the result is written.
            buffer.position(26);
            // lacing info
            buffer.put((byte)lacingLength);
            if (lacingLength > 1) {
                for (int i = 0; i < lacingLength-1; i++) buffer.put((byte)255);
            }
            byte last = (byte)(newPacketSize - (lacingLength-1) * 255);
            if (last == -1) last = -2;
            buffer.put(last);
            // Append tags header
            buffer.put("OpusTags".getBytes());
            // copy old vendor length and string
            buffer.putInt(originalCommentBytes.length);
            buffer.put(originalCommentBytes);
            // copy new tags
            buffer.put(commentBytes);
            // compute and store page checksum
            byte[] bufferBytes = buffer.array();
            // crc init zero, no final xor
            long[] crcLookup = new long[256];
            // Builds the table for an MSB-first CRC-32 over polynomial 0x04c11db7, the Ogg page
            // checksum, which is then run over every byte of the page.
            for (int i = 0; i < 256; i++) {
                // For i of 128 or more, the int shift is negative and sign-extends into the long,
                // so entries can carry bits above 31; the 0xffffffff mask in the loop below drops
                // them at each step.
                long r = i << 24;
                for (int j = 0; j < 8; j++) {
                    if ((r & 0x80000000L) != 0) {
                        r = (r << 1) ^ 0x04c11db7L;
                    } else r <<= 1;
                }
                crcLookup[i] = r;
            }
            long crc = 0L;
            for (byte b : bufferBytes) {
                crc = ((crc << 8) ^ crcLookup[(int)(((crc >>> 24) & 0xff) ^ (b & 0xff))]) & 0xffffffffL;
            }
            // The checksum is stored low byte first at offset 22.
            byte[] crcBytes = new byte[] {(byte)(crc & 0xff), (byte)((crc >>> 8) & 0xff), (byte)((crc >>> 16) & 0xff), (byte)((crc >>> 24) & 0xff)};
            buffer.position(22);
            buffer.put(crcBytes);
            return buffer.array();
        } else return null;
    }

    /**
     * Builds the comment list in two passes over MetadataKey values. The first pass sums 4 for the
     * count plus, for each non-null value, 4 for the entry length, the key prefix and the value's
     * UTF-8 bytes; a lone TITLE "Hi" gives 4 + 4 + 6 + 2 = 16 bytes. The prefix length comes from
     * String.length(), which equals its byte count because each prefix is ASCII. A null track
     * yields a 4-byte list with count zero.
     */
    private byte[] encodeTags(TrackInfo track) {
        ByteBuffer packetBuf;
        int packetSize = 4;
        int numOfTags = 0;
        try {
            if (track != null) {
                for (MetadataKey key : MetadataKey.values()) {
                    if (track.get(key) != null) {
                        packetSize += 4 +
                                ((String)keyNames.get(key)).length() +
                                track.get(key).getBytes("UTF-8").length;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        packetBuf = ByteBuffer.allocate(packetSize);
        packetBuf.order(ByteOrder.LITTLE_ENDIAN);
        packetBuf.putInt(0); // placeholder for the tag count
        try {
            if (track != null) {
                for (MetadataKey key : MetadataKey.values()) {
                    if (track.get(key) == null) continue;
                    byte[] valueBytes = track.get(key).getBytes("UTF-8");
                    byte[] key_bytes = ((String)keyNames.get(key)).getBytes("UTF-8");
                    packetBuf.putInt(key_bytes.length + valueBytes.length);
                    packetBuf.put(key_bytes);
                    packetBuf.put(valueBytes);
                    numOfTags++;
                }
            }
            // The count is known only after the loop, so offset 0 is overwritten with it.
            packetBuf.rewind();
            packetBuf.putInt(numOfTags);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return packetBuf.array();
    }

    /** Reads the bytes of the second Ogg page, including its header and lacing. */
    private static byte[] readTagPacket(FileInputStream file, DataInputStream data) {
        try {
            int[] bounds = findPacketBounds(file, data);
            // The bounds are absolute file offsets, so the channel is moved back to the page start
            // before the read, which leaves it past the page.
            file.getChannel().position(bounds[0]);
            byte[] tmp = new byte[bounds[1]-bounds[0]];
            file.read(tmp);
            return tmp;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /** Determine the index (start, end) of the packet. */
    private static int[] findPacketBounds(FileInputStream file, DataInputStream data) {
        // Offsets are set on the channel but bytes are read through data, so data must read
        // straight from file with no buffering in between, as the stream built in writeTags does.
        try {
            FileChannel channel = file.getChannel();
            // The first page holds the opus identification header.
            // Skip Page magic and others, then to the segment table
            channel.position(26);
            int numOfSegments = data.read();
            int tagLength = 0;
            for (int i = 0; i < numOfSegments; i++) {
                tagLength += data.read();
            }

            // The first page's body length is the sum of its segment table, and after that table
            // the channel sits at the body start; e.g. a one-segment, 19-byte first body ends its
            // table at 28, so the second page starts at 47.
            channel.position(channel.position() + tagLength);
            int startPage = (int)channel.position();
            // skip the Ogg header of the following page, then read its segment table
            // to find where the page ends.
            channel.position(startPage + 26);
            numOfSegments = data.read();

            int endPage = 0;
            for (int i = 0; i < numOfSegments; i++) {
                endPage += data.read();
            }

            // After the second table the channel is at that page's body start, so adding its
            // segment sum gives the page end.
            endPage += channel.position();
            return new int[]{startPage,endPage};
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads and writes the same descriptor through separate streams; a FileOutputStream built from
     * a descriptor does not truncate it, so the old contents stay readable until the final copy.
     * The new file is staged in a temporary file under the first external files directory.
     */
    private boolean writeTags(TrackInfo track, FileDescriptor fileDescriptor) {
        FileInputStream rFS;
        DataInputStream rDS;
        FileChannel rFC;
        FileOutputStream wFS;
        FileChannel wFC;
        File parentDir = WorkspaceManager.getHostContext().getExternalFilesDirs("")[0];
        String tmpPath;
        RandomAccessFile tmpFile;
        byte[] originalTagPacket;
        byte[] newTagPacket;
        try {
            rFS = new FileInputStream(fileDescriptor);
            rDS = new DataInputStream(rFS);
            rFC = rFS.getChannel();
            wFS = new FileOutputStream(fileDescriptor);
            wFC = wFS.getChannel();
            tmpPath = parentDir.getPath() + File.separator + "opustags_temp.opus";
            tmpFile = new RandomAccessFile(tmpPath, "rw");
            // Reading the tag page moves the shared channel position, which is why each later read
            // seeks first.
            originalTagPacket = readTagPacket(rFS, rDS);
            newTagPacket = encodeTags(track);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Get serial number
        byte[] serialNumber;
        try {
            // The serial number at bytes 14 to 17 of the first page is reused so the new tag page
            // stays in the same logical stream.
            rFS.getChannel().position(14);
            serialNumber = new byte[4];
            rFS.read(serialNumber);
        } catch (IOException e) {
            e.printStackTrace();
            serialNumber = null;
        }

        try {
            byte[] replacedPacket = buildOggPage(originalTagPacket, newTagPacket, serialNumber);
            if (replacedPacket != null) {
                // Write into the temporary file first
                tmpFile.setLength(rFC.size() - originalTagPacket.length + replacedPacket.length);
                // findPacketBounds seeks absolutely, so calling it again returns the same page
                // bounds even though the channel has moved.
                int[] bounds = findPacketBounds(rFS, rDS);
                byte[] buf = new byte[bounds[0]];
                // write the first few packets
                rFC.position(0);
                rFS.read(buf);
                tmpFile.write(buf);
                // write the comment packet
                tmpFile.write(replacedPacket);
                // read the rest of the pages in chunks
                int chunkSize = 0x8000;
                bounds = findPacketBounds(rFS, rDS);
                int startPage = bounds[1];
                // One extra chunk covers the remainder: 70000 bytes after the tag page give 70000
                // / 32768 + 1 = 3 chunks, two of 32768 and a last of 4464; when the rest is an
                // exact multiple, the last chunk has length 0 and is skipped.
                long numOfChunks = ((rFC.size() - startPage) / (long)chunkSize) + 1;
                byte[] chunkBytes = new byte[chunkSize];
                rFC.position(startPage);
                for (int i = 0; i < numOfChunks; i++) {
                    if (i == numOfChunks - 1) chunkBytes = new byte[(int)(tmpFile.length() - tmpFile.getFilePointer())];
                    if (chunkBytes.length > 0) {
                        rFS.read(chunkBytes);
                        tmpFile.write(chunkBytes);
                    }
                }
                // copy from tmp file to actual file
                tmpFile.seek(0L);
                // The rebuilt contents are copied over the original from offset 0, and truncate
                // drops any old tail when the new file is shorter.
                wFC.position(0);
                tmpFile.getChannel().transferTo(0, tmpFile.length(), wFC);
                wFC.truncate(tmpFile.length());
                tmpFile.close();
                // Delete temp file
                File temp = new File(tmpPath);
                temp.delete();
                return true;
            }
            // Reached when buildOggPage returned null, in which case nothing was written to the
            // original file.
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                tmpFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new File(tmpPath).delete();
        }
    }

    /**
     * Reads strictly forward through a buffered stream, expecting the OpusTags packet to open the
     * page right after the first one. Returns null when either magic check fails and wraps I/O
     * errors in RuntimeException.
     */
    private static TrackInfo parseTags(FileDescriptor fileDescriptor) {
        try {
            FileInputStream rFS = new FileInputStream(fileDescriptor);
            DataInputStream in  = new DataInputStream(new BufferedInputStream(rFS));
            byte[] tmp;

            // Skip Page magic and others, then to the segment table
            in.skip(26);
            int numOfSegments = in.read();
            int tagLength = 0;
            // The sum of the segment table is the length of the first page's body, the
            // identification header.
            for (int i = 0; i < numOfSegments; i++) {
                tagLength += in.read();
            }

            tmp = new byte[8];
            in.read(tmp);
            if (!new String(tmp).equals("OpusHead")) return null;
            // Skip the rest of the identification header and the next page header
            in.skip(tagLength - 8 + 26);
            // Skip the segment table of the OpusTags page.
            numOfSegments = in.read();
            for (int i = 0; i < numOfSegments; i++) {
                in.read();
            }
            tmp = new byte[8];
            in.read(tmp);
            if (!new String(tmp).equals("OpusTags")) return null;
            // Skip vendor string data
            in.skip(Integer.reverseBytes(in.readInt()));
            // The comment count follows the vendor string, also little-endian, and sets how many
            // entries readComment is asked to read.
            int commentCount = Integer.reverseBytes(in.readInt());
            TrackInfo track = new TrackInfo();
            for (int i = 0; i < commentCount; i++) {
                readComment(track, in);
            }

            return track;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null for a missing or unreadable path; parse errors surface as RuntimeException, and
     * once opened, the stream is closed in every case.
     */
    public final TrackInfo readTagsFromFile(String path) {
        File f = new File(path);
        if (!(f.exists() && f.canRead())) return null;
        try {
            FileInputStream rFS = new FileInputStream(f);
            try {
                return parseTags(rFS.getFD());
            } finally {
                rFS.close();
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null unless the URI resolves to an existing file; the descriptor is opened read-only
     * and closed after parsing.
     */
    public final TrackInfo readTagsFromUri(Uri uri) throws IOException {
        Context c = WorkspaceManager.getHostContext();
        DocumentFile documentFile = DocumentFile.fromSingleUri(c, uri);
        if (documentFile == null || !documentFile.exists() || !documentFile.isFile()) return null;
        ParcelFileDescriptor fd = c.getContentResolver().openFileDescriptor(uri, "r");
        try {
            return parseTags(fd.getFileDescriptor());
        } finally {
            fd.close();
        }
    }

    @Override
    public final boolean writeTagsToPath(TrackInfo track, String path) {
        // The file is opened "rw" so writeTags can read and rewrite through one descriptor; a
        // readable file that cannot be opened for writing raises FileNotFoundException, which is
        // rethrown unchecked.
        File f = new File(path);
        if (!(f.exists() && f.canRead())) return false;
        RandomAccessFile rwFile;
        try {
            rwFile = new RandomAccessFile(path, "rw");
            boolean success = writeTags(track, rwFile.getFD());
            rwFile.close();
            return success;
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final boolean writeTagsToUri(TrackInfo track, Uri uri) throws IOException {
        // Returns false without opening anything unless the document is a writable file.
        Context c = WorkspaceManager.getHostContext();
        boolean success = false;
        DocumentFile documentFile = DocumentFile.fromSingleUri(c, uri);
        if (documentFile != null && documentFile.isFile() && documentFile.canWrite()) {
            ParcelFileDescriptor fd = c.getContentResolver().openFileDescriptor(uri, "rw");
            success = writeTags(track, fd.getFileDescriptor());
            fd.close();
        }

        return success;
    }
}
