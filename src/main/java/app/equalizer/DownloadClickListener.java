/*
 * Handles two EqualizerScreen buttons: kind 0 closes the screen. Any other kind records a history
 * entry spanning the whole audio session, starts processing on a new thread through
 * DownloadRunnable kind 0, and shows a progress dialog. That dialog receives a DownloadRunnable of
 * kind 1, which falls to that class's default branch: it undoes the last history step when
 * possible and flushes the session writer.
 */
package app.equalizer;

import app.audio.EffectPair;
import app.audio.TimeRange;

import android.view.View;

import java.io.IOException;

final class DownloadClickListener implements View.OnClickListener {

    public final int kind;
    final EqualizerScreen owner;

    public DownloadClickListener(EqualizerScreen owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            default: {
                long start = 0;
                // The range runs from 0 to length - 1, so a session of length 1000 gives 0 to 999.
                TimeRange range = new TimeRange(start, EqualizerScreen.getHost(owner).getPresetManager().getAudioSession().getLength() - 1);
                boolean added;
                try {
                    added = EqualizerScreen.getHost(owner).getPresetManager().getHistory().addEntry(new EffectPair(range, range.clone()));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed add is passed on to the dialog as false.
                    added = false;
                }
                Thread thread = new Thread(new DownloadRunnable(this, 0));
                thread.start();
                // MODE_FIRST picks the L label, MODE_SECOND the M label, and any other mode gives
                // an empty title.
                String title = ((String) owner.parameters.get(EqualizerScreen.KEY_MODE)).equals(EqualizerScreen.MODE_FIRST) ? EqualizerScreen.getLocalizer(owner).localize(owner, EqualizerScreen.getKeyLabelL()) : ((String) owner.parameters.get(EqualizerScreen.KEY_MODE)).equals(EqualizerScreen.MODE_SECOND) ? EqualizerScreen.getLocalizer(owner).localize(owner, EqualizerScreen.getKeyLabelM()) : "";
                EqualizerScreen.getHost(owner).showProgressDialog(owner, title, null, added, new DownloadRunnable(this, 1));
                break;
            }
            case 0:
                EqualizerScreen.getHost(owner).closeScreen();
                break;
        }
        return;
    }
}
