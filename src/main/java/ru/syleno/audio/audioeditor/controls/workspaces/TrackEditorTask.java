/*
 * Runnable that builds one playlist row for a converter file entry and appends it to the
 * workspace's playlist. The row gets title, artist, album, three ErrorCallbacks, artwork, a play
 * menu and a map of named actions, each bound to a TaskActionHandler code. A stream menu is added
 * only when the track's channel map has more than one entry. The new row's state is refreshed
 * last, using the index it gets once added.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.graphics.Bitmap;

import java.util.TreeSet;

import java.util.HashMap;
import app.audio3.TrackInfo;
import app.ui.ItemListener;
import app.ui.PlaylistItemView;

final class TrackEditorTask implements Runnable {
    final String album;
    final String artist;
    final Bitmap cover;
    final TrackInfo tagInfo;
    final String title;
    final FileEntry track;
    final ConverterWorkspace owner;

    TrackEditorTask(ConverterWorkspace converterWorkspace, String title, String artist, String album, FileEntry fileEntry, Bitmap bitmap, TrackInfo trackInfo) {
        this.owner = converterWorkspace;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.track = fileEntry;
        this.cover = bitmap;
        this.tagInfo = trackInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PlaylistItemView playlistItemView = new PlaylistItemView(this.title, this.artist, this.album, new ErrorCallback(this, 0), new ErrorCallback(this, 1), new ErrorCallback(this, 2));
        playlistItemView.setArtwork(this.cover);
        playlistItemView.setPlayMenu(new DetailActionTask(0, this));
        playlistItemView.setActionListener(new TaskActionHandler(this, 2));
        // The keys tie menu names to handler codes. Code 2 is left out because it is the row's
        // general action listener.
        HashMap<String, ItemListener> actions = new HashMap<>();
        actions.put("edit_tags", new TaskActionHandler(this, 0));
        actions.put("trim", new TaskActionHandler(this, 1));
        actions.put("add_effects", new TaskActionHandler(this, 6));
        actions.put("remove", new TaskActionHandler(this, 3));
        actions.put("stop", new TaskActionHandler(this, 4));
        actions.put("reset", new TaskActionHandler(this, 5));
        playlistItemView.setActions(actions);
        TrackInfo trackInfo = this.tagInfo;
        if (trackInfo.channelMap.length > 1) {
            // The TreeSet sorts the channel-map values and drops duplicates, so {2, 0, 2} gives a
            // menu of 0 and 2.
            TreeSet treeSet = new TreeSet();
            for (int i : trackInfo.channelMap) {
                treeSet.add(Integer.valueOf(i));
            }
            playlistItemView.setStreamMenu(treeSet);
            playlistItemView.setStreamListener(new FilterResultCallback(this, playlistItemView));
        }
        ConverterWorkspace converterWorkspace = this.owner;
        ConverterWorkspace.getPlaylist(converterWorkspace).add(playlistItemView);
        ConverterWorkspace.updateRowState(converterWorkspace, ConverterWorkspace.getPlaylist(converterWorkspace).getCount() - 1);
    }
}
