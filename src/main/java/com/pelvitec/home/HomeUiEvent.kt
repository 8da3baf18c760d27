package com.pelvitec.home

/** What the user does on the home screen; HomeViewModel.onEvent handles each. */
sealed interface HomeUiEvent {
    data object SamsungAction : HomeUiEvent
    data object YandexAction : HomeUiEvent
    data object SyncTimeClicked : HomeUiEvent
    data object SettingsClicked : HomeUiEvent
    data object SettingsDialogDismissed : HomeUiEvent
    data object OpenAdxPromotionClicked : HomeUiEvent
    data object AdxCardClicked : HomeUiEvent
    data object AdxInterstitialDismissed : HomeUiEvent
}
