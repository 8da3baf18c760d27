/*
 * Connects the platform back-gesture dispatcher to BackEventInput. One callback, built at
 * construction, forwards each gesture phase to the matching dispatch method, converting platform
 * BackEvents with BackEventConverter. On API 33 only the completed gesture is forwarded.
 * setEnabled adds or removes that callback at the fixed priority.
 */
package app.back

import android.os.Build
import android.window.BackEvent
import android.window.OnBackAnimationCallback
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

sealed class BackCallback protected constructor(
  private val dispatcher: OnBackInvokedDispatcher,
  private val priority: Int,
) : BackEventInput() {
  private val callback =
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
      // On API 33 only the completed back gesture is forwarded
      OnBackInvokedCallback { dispatchBackInvoked() }
    } else {
      createCallback()
    }

  private var registered = false

  private fun createCallback(): OnBackInvokedCallback =
    object : OnBackAnimationCallback {
      override fun onBackCancelled() = this@BackCallback.dispatchBackCancelled()

      override fun onBackInvoked() = this@BackCallback.dispatchBackInvoked()

      override fun onBackProgressed(backEvent: BackEvent) {
        dispatchBackProgressed(BackEventConverter.fromPlatform(backEvent))
      }

      override fun onBackStarted(backEvent: BackEvent) {
        dispatchBackStarted(BackEventConverter.fromPlatform(backEvent))
      }
    }

  /**
   * Acts only when the state changes, so enabling twice registers once, and disabling before any
   * registration does nothing. The same callback instance is passed to both the register and the
   * unregister call.
   */
  private fun updateRegistration(enabled: Boolean) {
    if (enabled && !registered) {
      dispatcher.registerOnBackInvokedCallback(priority, callback)
      registered = true
    } else if (!enabled && registered) {
      dispatcher.unregisterOnBackInvokedCallback(callback)
      registered = false
    }
  }

  override fun setEnabled(enabled: Boolean) = updateRegistration(enabled)
}
