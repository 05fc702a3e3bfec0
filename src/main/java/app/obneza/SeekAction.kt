/*
 * Callable that makes the dialog's sound manager open its source and track with the stored start
 * and end values.
 */
package app.obneza

internal class SeekAction internal constructor(private val owner: ObneZaDialog, private val startMs: Long, private val endMs: Long) : Function0<Any?> {
    override fun invoke(): Any? {
        owner.soundManager.openUri(owner.sourceUri, owner.trackIndex, startMs, endMs, null)
        return Unit
    }
}
