/*
 * Koin modules: view models whose constructor arguments are resolved from the container, plus an
 * empty common module, exposed as one list or singly.
 */
package com.mibetro.powerstation.di

import com.mibetro.powerstation.ui.compose.ActivityActions
import com.mibetro.powerstation.ui.compose.vm.MainViewModel
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import com.mibetro.powerstation.ui.compose.vm.SharePosterViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

private val viewModelModule = module {
    viewModel { MainViewModel() }
    // Both arguments resolve when the view model is created, so a String and ActivityActions
    // definition must exist in a loaded module.
    viewModel { SettingViewModel(get<String>(), get<ActivityActions>()) }
    viewModel { SharePosterViewModel(get<String>()) }
}

private val commonModule = module {
}
private val appModule = listOf(viewModelModule, commonModule)
fun getAppModule() =appModule

fun getCommonModule() =commonModule

fun getViewModelModule() =viewModelModule
