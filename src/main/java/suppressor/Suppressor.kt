package suppressor

/**
 * Adds [exception] as a suppressed exception to [cause] if the platform allows it.
 */
internal abstract class Suppressor {
  open fun addSuppressed(cause: Throwable, exception: Throwable) {
    // Reflective call that does nothing when the method was not found.
    ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
  }
}
