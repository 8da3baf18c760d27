package app.back

import android.window.OnBackInvokedDispatcher

/**
 * Overlay priority runs ahead of callbacks registered at default priority.
 */
class DefaultPriorityBackCallback(onBackInvokedDispatcher: OnBackInvokedDispatcher) :
  BackCallback(
    onBackInvokedDispatcher,
    OnBackInvokedDispatcher.PRIORITY_OVERLAY,
  )
