package com.jalrotec.tac.model

/**
 * Style of a type 14 sub-tab menu. Every property is nullable: a key missing from the settings
 * stays null and TabMenuFragment uses its own default. Sizes are pixels, colours ARGB ints.
 */
class SubTabMenuCSS {
    @JvmField var fontColor: Int? = null
    @JvmField var fontSelectedColor: Int? = null
    @JvmField var backgroundColor: Int? = null
    @JvmField var selectedTabLineColor: Int? = null
    @JvmField var selectedTabLineHeight: Int? = null
    @JvmField var menuHeight: Int? = null
    @JvmField var equalSize: Boolean? = null
    /** [width, height] of the header images. */
    @JvmField var imageAspectRatio: FloatArray? = null
    @JvmField var fontSize: Int? = null
    @JvmField var fontName: String? = null
}
