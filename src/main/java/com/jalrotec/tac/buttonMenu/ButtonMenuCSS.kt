package com.jalrotec.tac.buttonMenu

/**
 * Style of a type 16 button menu. Every property is nullable: a key missing from the settings stays
 * null and the readers use their own default. Sizes are pixels, colours ARGB ints.
 */
class ButtonMenuCSS {
    @JvmField var buttonVerticalAlignment: String? = null
    @JvmField var buttonSpacingTopOrBottom: Int? = null
    @JvmField var spaceBetweenButtons: Int? = null
    @JvmField var spaceBetweenRows: Int? = null
    @JvmField var buttonsPerRow: Int? = null
    @JvmField var buttonTopPadding: Int? = null
    @JvmField var buttonBottomPadding: Int? = null
    @JvmField var isTextLine: Boolean? = null
    @JvmField var buttonFontName: String? = null
    @JvmField var buttonFontSize: Int? = null
    @JvmField var buttonFontColor: Int? = null
    @JvmField var buttonBackgroundColor: Int? = null
    @JvmField var buttonCornerRadius: Int? = null
    @JvmField var buttonBorderWidth: Int? = null
    @JvmField var buttonBorderColor: Int? = null
}
