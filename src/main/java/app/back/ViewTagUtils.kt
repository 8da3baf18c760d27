/*
 * Stores a BackDispatcherOwner on a view under a fixed tag key.
 */
package app.back

import android.view.View

fun View.bindTag(tag: BackDispatcherOwner) = setTag(ViewTagIds.BACK_DISPATCHER_OWNER, tag)
