/*
 * Runnable that drives an ObneZaDialog from a scheduled tick. Its kind, fixed at construction,
 * picks the action. The position update reads and writes the dialog's sound manager, start-time
 * editor, seek bar and position label directly.
 */
package app.obneza

// Задача диалога: виды 0 и 1 вызывают действия диалога, остальные обновляют позицию проигрывания
// или останавливают его, если звук больше не играет
class PlaybackTickTask(
    @JvmField val owner: ObneZaDialog,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> owner.onRefreshTimer()
            1 -> owner.stopPlayback()
            else -> {
                val kindDefault = RefreshTask.KIND_DEFAULT
                // Any play state other than 3 ends playback and skips the position update.
                if (owner.soundManager.getPlayState() != 3) {
                    owner.stopPlayback()
                    return
                }
                if (owner.soundManager.getAudioTrack() != null) {
                    // The seek bar takes whole seconds past the start time: 441000 samples at
                    // 44100 Hz is 10 s, and a 4000 ms start gives 6.
                    owner.positionSeekBar.setValue(
                        (owner.soundManager.getPosition().toDouble() / owner.soundManager.getAudioTrack().getSampleRate() -
                                owner.startTimeEdit.getTimeCode().toMilliseconds() / 1000).toInt()
                    )
                    var timeMs = ((owner.soundManager.getPosition().toDouble() / owner.soundManager.getAudioTrack().getSampleRate()) * 1000.0 -
                            owner.startTimeEdit.getTimeCode().toMilliseconds()).toLong()
                    // Positions before the start time show as zero rather than a negative time.
                    if (timeMs < 0L) {
                        timeMs = 0L
                    }
                    owner.zeroTime.parse("")
                    // zeroTime is advanced in 10 ms units, so 6000 ms adds 600.
                    owner.zeroTime.add((timeMs / 10.0).toInt().toLong())
                    owner.playPosText.setText(
                        owner.localizationManager.getMessageLabel(owner, "play_pos") + " " +
                                owner.zeroTime
                    )
                }
            }
        }
    }
}
