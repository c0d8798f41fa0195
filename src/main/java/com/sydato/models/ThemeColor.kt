package com.sydato.models

/**
 * The colours a guide's theme names, each with the colour it has when the guide sets none.
 */
enum class ThemeColor(val defaultColor: Int) {
    NAVBAR_BGD(0xFF1565C0.toInt()),
    APP_BGD(0xFFFFFFFF.toInt()),
    NAVBAR_ICON_PRIMARY(0xFFFFFFFF.toInt()),
    NAVBAR_TEXT_MAIN(0xFFFFFFFF.toInt()),
    PICKER_BGD(0xFFF5F5F5.toInt()),
    LAYER_KEYLINE(0xFFBDBDBD.toInt())
}
