/*
 * Base activity that writes one ShakeLogger entry for each lifecycle callback it overrides, always
 * after calling the superclass method so the framework's own handling finishes first. Each message
 * uses the fixed "ShakeActivity" text, so the log cannot tell subclasses apart.
 */
package com.syvinor.shake.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.syvinor.shake.internal.utils.ShakeLogger

open class LoggerActivity : AppCompatActivity {


    /**
     * The layout resource id goes to AppCompatActivity, which sets it as the content view during
     * onCreate.
     */
    constructor(layout: Int) : super(layout)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ShakeLogger.log("ShakeActivity onCreate called")
    }

    override fun onDestroy() {
        super.onDestroy()
        ShakeLogger.log("ShakeActivity onDestroy called")
    }

    override fun onPause() {
        super.onPause()
        ShakeLogger.log("ShakeActivity onPause called")
    }

    override fun onResume() {
        super.onResume()
        ShakeLogger.log("ShakeActivity onResume called")
    }

    override fun onStart() {
        super.onStart()
        ShakeLogger.log("ShakeActivity onStart called")
    }

    override fun onStop() {
        super.onStop()
        ShakeLogger.log("ShakeActivity onStop called")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ShakeLogger.log("ShakeActivity onSaveInstanceState called")
    }

}
