/*
 * Supplies a title composable and a flow-row of four link buttons for a settings dialog, each
 * returned by a getter as a stored lambda. The links lambda reads the URI handler and Context from
 * composition locals. Each button either opens a URI or starts the acknowledgements activity. The
 * labels are separate RowScope lambdas passed as TextButton content.
 */
package ui.components

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import com.pelvitec.acknowledgements.AcknowledgementsActivity
import com.pelvitec.home.R

/**
 * The lambdas are vals initialized once, so each getter returns the same instance on every call.
 */
object SettingsDialogSingletons {

    /**
     * This address is fixed in code, while the first two links come from string resources.
     */
    private fun openDiscussionsLink(uriHandler: UriHandler) {
        val discussionsLink = "https://issues.example/discussions"
        uriHandler.openUri(discussionsLink)
    }

    private fun openAcknowledgements(context: Context) {
        context.startActivity(Intent(context, AcknowledgementsActivity::class.java))
    }

    /**
     * The returned lambda draws R.string.settings_dialog_title in the titleLarge style.
     */
    fun getTitleComposable(): @Composable () -> Unit {
        return titleComposable
    }

    /**
     * The returned lambda has FlowRowScope as receiver, so it can only be invoked inside a
     * FlowRow.
     */
    @OptIn(ExperimentalLayoutApi::class)
    fun getLinksComposable(): @Composable FlowRowScope.() -> Unit {
        return linksFlowRow
    }

    @Composable
    private fun titleContent() {
        Text(
            text = stringResource(R.string.settings_dialog_title),
            style = MaterialTheme.typography.titleLarge
        )
    }

    // Settings content with the toggle on and no-op callbacks
    private val previewContent: @Composable () -> Unit = {
        SettingsDialog.settingsContent(true, ::onSwitchChanged, ::onSwitchClick)
    }

    private fun onSwitchChanged(value: Boolean) {
    }

    private fun onSwitchClick() {
    }

    private val titleComposable: @Composable () -> Unit = {
        titleContent()
    }

    /**
     * Each label lambda uses a RowScope receiver because TextButton's content parameter requires
     * one.
     */
    private val firstButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.first_link_label)
        )
    }

    private val secondButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.second_link_label)
        )
    }

    private val thirdButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.discussions_label)
        )
    }

    private val fourthButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.acknowledgements_label)
        )
    }

    /**
     * Locals and string resources are read here, in composable scope, because the onClick lambdas
     * run outside composition. Buttons appear in call order: first link, second link, discussions,
     * acknowledgements.
     */
    @Composable
    private fun linksContent() {
        val uriHandler = LocalUriHandler.current
        val context = LocalContext.current
        val firstLink = stringResource(R.string.first_link_url)
        val secondLink = stringResource(R.string.second_link_url)
        TextButton(onClick = { openFirstLink(uriHandler, firstLink) }, content = firstButtonText)
        TextButton(onClick = { openSecondLink(uriHandler, secondLink) }, content = secondButtonText)
        TextButton(onClick = { openDiscussionsLink(uriHandler) }, content = thirdButtonText)
        TextButton(onClick = { openAcknowledgements(context) }, content = fourthButtonText)
    }

    /**
     * This opens the URL string resolved during composition, passing it unchanged to openUri.
     */
    private fun openFirstLink(uriHandler: UriHandler, firstLink: String) {
        uriHandler.openUri(firstLink)
    }

    private fun openSecondLink(uriHandler: UriHandler, secondLink: String) {
        uriHandler.openUri(secondLink)
    }

    @OptIn(ExperimentalLayoutApi::class)
    private val linksFlowRow: @Composable FlowRowScope.() -> Unit = {
        linksContent()
    }

}
