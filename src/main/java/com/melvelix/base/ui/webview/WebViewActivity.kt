/*
 * Displays a web page in a WebView, taking the URL and title from intent extras, with toolbar
 * actions to share, open in a browser or copy the link. It serves as the WebViewView of an
 * activity-scoped view model. The extras go to the view model first, the toolbar and share intent
 * then read its shareContent, and the view is attached only from onStart to onStop.
 */
package com.melvelix.base.ui.webview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.widget.ShareActionProvider
import androidx.core.view.MenuItemCompat
import resources.R
import base.BaseActivity
import kotlinx.android.synthetic.main.activity_webview.*
import di.activityScope
import timber.log.Timber

class WebViewActivity : BaseActivity(), WebViewView {

    private val viewModel: WebViewViewModel by activityScope().inject()

    /**
     * A content on this activity is webview.
     */
    override fun reload() {
        webview.reload()
    }

    /**
     * A content on this activity is webview.
     */
    override fun loadUrl(url: String) {
        webview.loadUrl(url)
    }

    override fun getLayoutId(): Int = R.layout.activity_webview

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If either extra is missing, finish() is requested but the setup below still runs.
        handleIntentExtras()
        setupToolbar(toolbar, viewModel.shareContent.subject, showUp = true)
        setupWebView()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_webview, menu)
        if (menu != null) {
            val shareItem = menu.findItem(R.id.share)
            val shareActionProvider = ShareActionProvider(this)
            // The listener returns false without acting, leaving the chosen target to the
            // provider's default handling.
            shareActionProvider.setOnShareTargetSelectedListener { _, _ -> false }
            // The intent is built once from the current shareContent, so the shared subject and
            // text stay as they were when the menu was created.
            shareActionProvider.setShareIntent(createShareIntent())
            MenuItemCompat.setActionProvider(shareItem, shareActionProvider)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.open_in_browser -> {
                // This branch and the next return the view model's result as the handled flag.
                viewModel.onOpenInBrowser()
            }
            R.id.copy_link -> {
                viewModel.onCopyLink()
            }
            else -> {
                Timber.w("Unknown webview option")
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.attach(this)
    }

    override fun onStop() {
        super.onStop()
        viewModel.detach()
    }

    override fun shareUrl(url: String) {
        // Opens the URL with ACTION_VIEW inside a chooser, so the user picks which app shows it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)))
    }

    /**
     * Transform intent extras info to view model call.
     */
    private fun handleIntentExtras() {
        // Both extras must exist; otherwise an error toast is shown and the activity finishes
        // without loading a page.
        if (!intent.hasExtra("URL_EXTRA") || !intent.hasExtra("TITLE_EXTRA")) {
            Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        viewModel.loadUrl(
            url = intent.getStringExtra("URL_EXTRA")!!,
            title = intent.getStringExtra("TITLE_EXTRA")!!
        )
    }

    private fun createShareIntent(): Intent {
        val shareContent = viewModel.shareContent
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.subject)
        intent.putExtra(Intent.EXTRA_TEXT, shareContent.text)
        return intent
    }

    private fun setupWebView() {
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webview.webViewClient = WebViewClient()
        webview.settings.javaScriptEnabled = true
        webview.settings.useWideViewPort = true
        webview.settings.defaultTextEncodingName = "UTF-8"
        webview.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
    }
}
