package com.pelvitec.filters

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val viewModelModule =
    module {
        // Koin resolves both constructor arguments by type from its registered definitions.
        viewModel { FilterViewModel(get(), get()) }
    }
