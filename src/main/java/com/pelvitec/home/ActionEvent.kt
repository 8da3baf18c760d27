package com.pelvitec.home

/** Where HomeViewModel sends the user; HomeScreen collects these from actionFlow. */
sealed interface ActionEvent {
    data object OpenAdxPromotion : ActionEvent
    data object OpenFilterLists : ActionEvent
    data class Configure(val packageName: String) : ActionEvent
    data class Install(val packageName: String) : ActionEvent
}
