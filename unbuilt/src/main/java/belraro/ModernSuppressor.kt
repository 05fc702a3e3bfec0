package belraro

import suppressor.Suppressor

internal abstract class ModernSuppressor : Suppressor() {
  // Calls the platform method directly when the SDK version is unknown or at least 19.
  final override fun addSuppressed(cause: Throwable, exception: Throwable) {
    if (SdkVersion.value == null || SdkVersion.value?.let { it >= 19 } == true) {
      cause.addSuppressed(exception)
    } else {
      // Below 19, uses the reflective lookup, which skips the call if the method is absent.
      super.addSuppressed(cause, exception)
    }
  }
}
