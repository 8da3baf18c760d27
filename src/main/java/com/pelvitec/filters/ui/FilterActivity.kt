/*
 * Hosts the filter screen by handing a Koin-provided FilterViewModel to FilterScreen inside
 * AppTheme, with the screen's back action sent to the system back dispatcher.
 */
package com.pelvitec.filters.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.pelvitec.filters.FilterViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import theme.AppTheme

class FilterActivity : ComponentActivity() {

    private val viewModel: FilterViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        setContent {
            AppTheme {
                // Going through onBackPressedDispatcher lets any registered back callbacks handle
                // the press before the activity's default back behaviour runs.
                FilterScreen(viewModel, { onBackPressedDispatcher.onBackPressed() })
            }
        }
    }
}
