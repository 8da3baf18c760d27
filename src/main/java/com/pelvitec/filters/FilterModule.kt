package com.pelvitec.filters

import com.pelvitec.filters.data.FilterListRepository
import com.pelvitec.filters.data.LocalFilterSource
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val viewModelModule =
    module {
        // Koin resolves both constructor arguments by type from its registered definitions.
        viewModel { FilterViewModel(get(), get()) }
        // The selection screen's file-based lists; the enabled set lives in the app's default preferences.
        single { LocalFilterSource(androidContext()) }
        single { FilterListRepository(get(), get()) }
        viewModel { FilterSelectionViewModel(get()) }
    }
