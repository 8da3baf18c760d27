package com.pelvitec.filters.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.pelvitec.filters.FilterSelectionViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import theme.AppTheme

/**
 * Displays the filter selection screen.
 * It obtains the FilterSelectionViewModel through Koin and passes it
 * to the [FilterScreen] composable.
 */
class FilterSelectionActivity : ComponentActivity() {
    /**
     * Koin resolves the ViewModel lazily on first access and keeps it across configuration
     * changes, so its init load does not repeat on rotation.
     */
    private val viewModel: FilterSelectionViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        setContent {
            AppTheme {
                FilterScreen(
                    viewModel = viewModel,
                    // Called when the filter screen reports that it is done.
                    onDone = { onBackPressedDispatcher.onBackPressed() },
                )
            }
        }
    }
}
