package com.pelvitec.onboarding

/** The supported browsers. */
enum class AppType {
    SAMSUNG,
    YANDEX
}
