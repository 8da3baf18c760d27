// The views of layout activity_webview by id, as Kotlin's synthetic view properties gave them.
package kotlinx.android.synthetic.main.activity_webview

import android.app.Activity
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import resources.R

val Activity.webview: WebView get() = findViewById(R.id.webview)

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
