/*
 * Starts the screen named by the presenter's getStartScreen and finishes at once, so the launcher
 * screen does not stay on the back stack.
 */
package com.melvelix.contentblocker.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import di.activityScope

/** The launcher: opens the first screen and closes. */
class SplashActivity : ComponentActivity() {

    private val presenter: SplashContract by activityScope().inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent().setClassName(this, presenter.getStartScreen()))
        finish()
    }
}
