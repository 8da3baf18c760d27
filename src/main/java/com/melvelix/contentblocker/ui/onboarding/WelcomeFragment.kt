/*
 * Shows the onboarding welcome screen, whose privacy text links to the terms and privacy pages.
 * onCreateView inflates the binding and fills that text: it formats both URLs into an HTML string,
 * parses it, and swaps each URL span for a clickable span that routes a matching URL to the shared
 * onboarding view model. onViewCreated then hands the fragment, its view model and its lifecycle
 * owner to the binding, so it relies on onCreateView having set the binding first.
 */
package com.melvelix.contentblocker.ui.onboarding

import android.content.Context
import android.os.Bundle
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.core.text.toSpannable
import androidx.fragment.app.Fragment
import com.pelvitec.melvelix.fsb.R
import databinding.WelcomeBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import util.PackageUtils

internal class WelcomeFragment : Fragment() {
    /**
     * Set in onCreateView; reading it before then throws.
     */
    private lateinit var binding: WelcomeBinding
    /**
     * Koin's sharedViewModel takes this from the host activity, so other fragments of that
     * activity get the same instance.
     */
    private val viewModel by sharedViewModel<OnboardingViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            lifecycleOwner = this@WelcomeFragment
            vm = viewModel
            fragment = this@WelcomeFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = WelcomeBinding.inflate(inflater, container, false)
        binding.privacyDescription.let { text ->
            text.movementMethod = LinkMovementMethod.getInstance()
            text.text = linkifyHtml(
                getString(
                    R.string.welcome_privacy_description,
                    getString(R.string.terms_url),
                    getString(R.string.privacy_url)
                ),
                requireActivity()
            )
        }
        return binding.root
    }

    // Replaces the HTML links with spans that open them through the view model.
    private fun linkifyHtml(html: String, context: Context): Spanned {
        val urlSpannable = HtmlCompat.fromHtml(
            html,
            HtmlCompat.FROM_HTML_MODE_LEGACY
        ).toSpannable()

        val urlSpans = urlSpannable.getSpans(
            0,
            urlSpannable.length, URLSpan::class.java
        )

        // Each span's start and end are reused unchanged, so the clickable span covers exactly the
        // text the link covered.
        urlSpans.forEach { urlSpan ->
            urlSpannable.getSpanStart(urlSpan).rangeTo(urlSpannable.getSpanEnd(urlSpan))
                .apply {
                    val linkSpan = createLinkSpan(urlSpan.url, context)
                    urlSpannable.setSpan(linkSpan, start, endInclusive, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    urlSpannable.removeSpan(urlSpan)
                }
        }

        return urlSpannable
    }

    private fun createLinkSpan(url: String, context: Context): ClickableSpan = object : ClickableSpan() {
        override fun onClick(view: View) {
            // A URL equal to neither resource string falls through, and the tap does nothing.
            when (url) {
                context.getString(R.string.privacy_url) -> viewModel.openPrivacyPolicy(context.getString(R.string.privacy_url))
                context.getString(R.string.terms_url) -> viewModel.openTermsOfService(context.getString(R.string.terms_url))
            }
        }
    }

    /**
     * Asks PackageUtils on every read, so the value is never cached.
     */
    val isContentBlockerEnabled: Boolean
        get() = PackageUtils.isContentBlockerEnabled(requireContext())


}
