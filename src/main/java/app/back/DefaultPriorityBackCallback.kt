package app.back

import android.window.OnBackInvokedDispatcher

/**
 * Registers at default priority, so overlay callbacks still run ahead of it.
 */
class DefaultPriorityBackCallback(onBackInvokedDispatcher: OnBackInvokedDispatcher) :
  BackCallback(
    onBackInvokedDispatcher,
    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
  )
