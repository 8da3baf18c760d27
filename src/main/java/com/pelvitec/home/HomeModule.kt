/*
 * Registers a Koin module that builds HomeViewModel from four injected dependencies.
 */
package com.pelvitec.home

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val homeModule = module {
    viewModel {
        HomeViewModel(get(), get(), get(), get())
    }
}
