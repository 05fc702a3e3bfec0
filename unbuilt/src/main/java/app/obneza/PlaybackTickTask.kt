package app.obneza

// Задача диалога: виды 0 и 1 вызывают действия диалога, остальные обновляют позицию проигрывания
// или останавливают его, если звук больше не играет
class PlaybackTickTask(
    @JvmField val owner: ObneZaDialog,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> owner.runOnMainThread()
            1 -> owner.stopPlayback()
            else -> {
                val kindDefault = RefreshTask.KIND_DEFAULT
                // Any playback state other than 3 stops playback and skips the position update.
                if (owner.soundManager2.getPlaybackState() != 3) {
                    owner.stopPlayback()
                    return
                }
                if (owner.soundManager2.getAudioFormat() != null) {
                    // Seconds past the start mark. Example: 441000 samples at 44100 Hz is 10 s;
                    // with a 4000 ms start this gives 6.
                    owner.positionSeekBar.setPosition(
                        (owner.soundManager2.getPlaybackPosition().toDouble() / owner.soundManager2.getAudioFormat().getSampleRate() -
                                owner.startTimeEdit.getTime().getTotalMilliseconds() / 1000).toInt()
                    )
                    var timeMs = ((owner.soundManager2.getPlaybackPosition().toDouble() / owner.soundManager2.getAudioFormat().getSampleRate()) * 1000.0 -
                            owner.startTimeEdit.getTime().getTotalMilliseconds()).toLong()
                    // Clamped so the label never shows a negative time. In the example above, 6000
                    // ms becomes 600 hundredths.
                    if (timeMs < 0L) {
                        timeMs = 0L
                    }
                    owner.zeroTime.setTime(0, 0, 0, 0)
                    owner.zeroTime.setTotalHundredths((timeMs / 10.0).toInt())
                    owner.playPosText.setText(
                        owner.localizationManager.getMessageLabel(owner, "play_pos") + " " +
                                owner.zeroTime
                    )
                }
            }
        }
    }
}
