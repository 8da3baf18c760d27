/*
 * An exception type that carries only a message, with no extra fields.
 */
package com.pelvitec.libs.dnsx

import androidx.annotation.Keep

@Keep
class UnknownLibraryStatus(message: String) : Exception(message)
