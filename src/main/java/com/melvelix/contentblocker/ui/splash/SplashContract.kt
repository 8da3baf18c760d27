package com.melvelix.contentblocker.ui.splash

interface SplashContract {
    /** The class name of the first screen to open. */
    fun getStartScreen(): String
}
