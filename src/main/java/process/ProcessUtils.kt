package process

import android.app.Application
import android.content.Context

/** True in any process of the app other than the main one, which is named after the package. */
fun Context.isSecondaryProcess(): Boolean = Application.getProcessName() != packageName
