// The views of layout activity_main by id, as Kotlin's synthetic view properties gave them.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.pelvitec.melvelix.fsb.R

/**
 * The activity_licenses and activity_webview packages also declare an Activity.toolbar; which one
 * a caller gets depends on the package it imports.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)

/**
 * Each getter searches the activity's view tree on every read and caches nothing, so it finds the
 * view only after setContentView has put activity_main in place.
 */
val Activity.primaryButton: Button get() = findViewById(R.id.primaryButton)

val Activity.secondaryButton: Button get() = findViewById(R.id.secondaryButton)

/**
 * findViewById infers its type argument from the declared property type, so if the view under this
 * id is of another class, the read throws ClassCastException.
 */
val Activity.first_supported_browser: Button get() = findViewById(R.id.first_supported_browser)

val Activity.second_supported_browser: Button get() = findViewById(R.id.second_supported_browser)

val Activity.blockedRequestsValue: TextView get() = findViewById(R.id.blockedRequestsValue)

val Activity.passedRequestsValue: TextView get() = findViewById(R.id.passedRequestsValue)

val Activity.elapsedTimeValue: TextView get() = findViewById(R.id.elapsedTimeValue)

val Activity.dnsStatusCard: View get() = findViewById(R.id.dnsStatusCard)

val Activity.dnsInfoCard: View get() = findViewById(R.id.dnsInfoCard)

val Activity.dnsStatusLayout: View get() = findViewById(R.id.dnsStatusLayout)

/**
 * If the current layout has no view with this id, findViewById gives null, and the non-null
 * property type makes the read throw instead of returning null.
 */
val Activity.serviceToggle: SwitchCompat get() = findViewById(R.id.serviceToggle)

val Activity.serviceProgressBar: ProgressBar get() = findViewById(R.id.serviceProgressBar)

val Activity.dnsTitle: TextView get() = findViewById(R.id.dnsTitle)

val Activity.dnsAddress: TextView get() = findViewById(R.id.dnsAddress)

val Activity.ipAddress: TextView get() = findViewById(R.id.ipAddress)

val Activity.dnsAddressSecondary: TextView get() = findViewById(R.id.dnsAddressSecondary)

val Activity.secondaryIpAddress: TextView get() = findViewById(R.id.secondaryIpAddress)

val Activity.dnsStatusLayoutHeader: View get() = findViewById(R.id.dnsStatusLayoutHeader)

val Activity.dnsStatusDetails: View get() = findViewById(R.id.dnsStatusDetails)

val Activity.dnsFeaturesText: View get() = findViewById(R.id.dnsFeaturesText)

/**
 * The declared type is ViewGroup, so callers can reach its children.
 */
val Activity.dnsStatusChips: ViewGroup get() = findViewById(R.id.dnsStatusChips)
