// The views of layout activity_licenses by id, as Kotlin's synthetic view properties gave them.
package kotlinx.android.synthetic.main.activity_licenses

import android.app.Activity
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import com.pelvitec.melvelix.fsb.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)

val Activity.licensesList: ListView get() = findViewById(R.id.licensesList)
