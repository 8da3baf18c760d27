/*
 * Stores the address and title of the page to show and hands them to an attached view and to the
 * share, open and copy actions. loadUrl only stores the pair and loads nothing by itself; the page
 * loads when a view is attached. Without an attached view, onOpenInBrowser does nothing but still
 * returns true.
 */
package com.melvelix.base.ui.webview

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

interface WebViewView {
    fun reload()
    fun loadUrl(url: String)
    fun shareUrl(url: String)
}

/** What the page's share action sends. */
data class ShareContent(val subject: String, val text: String)

interface WebViewViewModel {
    val shareContent: ShareContent
    fun attach(view: WebViewView)
    fun detach()
    fun loadUrl(url: String, title: String)
    fun onOpenInBrowser(): Boolean
    fun onCopyLink(): Boolean
}

/** The web page screen's state: the page's address and title. */
class WebViewState : WebViewViewModel, KoinComponent {
    private val context: Context by inject()
    private var view: WebViewView? = null
    private var url = ""
    private var title = ""

    /**
     * Built on each read, so it follows the latest loadUrl; the title becomes the subject and the
     * address the text.
     */
    override val shareContent get() = ShareContent(title, url)

    override fun attach(view: WebViewView) {
        this.view = view
        view.loadUrl(url)
    }

    override fun detach() {
        view = null
    }

    override fun loadUrl(url: String, title: String) {
        this.url = url
        this.title = title
    }

    override fun onOpenInBrowser(): Boolean {
        view?.shareUrl(url)
        return true
    }

    override fun onCopyLink(): Boolean {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(title, url))
        return true
    }
}
