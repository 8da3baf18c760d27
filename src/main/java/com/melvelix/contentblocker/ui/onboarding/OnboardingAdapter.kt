/*
 * Gives ViewPager2 one fragment per Page entry; the count and the position both come from
 * Page.entries, so a new Page needs its own branch in createFragment.
 */
package com.melvelix.contentblocker.ui.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The onboarding pages, one per [Page] in its order. */
class OnboardingAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount() = Page.entries.size

    override fun createFragment(position: Int): Fragment = when (Page.entries[position]) {
        Page.WELCOME -> WelcomeFragment()
        Page.BROWSER_INSTALLATION -> InstallBrowserFragment()
        Page.BROWSER_SETUP -> EnableBrowserFragment()
    }
}
