/*
 * Looks up Throwable's public methods once by reflection and exposes addSuppressed(Throwable) as a
 * nullable Method, so callers can skip the call where the runtime lacks it.
 */
package suppressor

import java.lang.reflect.Method

internal abstract class ThrowableMethods {
  companion object {
    private val throwableMethods: Array<Method> = Throwable::class.java.methods

    @JvmField
    val addSuppressedMethod: Method? = throwableMethods
      .firstOrNull { it.name == "addSuppressed" &&
          it.parameterTypes.singleOrNull() == Throwable::class.java }

    private val getSuppressedMethod: Method? = throwableMethods
      .firstOrNull { it.name == "getSuppressed" }
  }
}
