package com.jalrotec.tac.imageMenu

import android.view.View

/**
 * A tappable area of a type 15 image menu, in pixels of the image bitmap, that opens the menu
 * menu_id. view is set only on the copies CoordinateHelper lays over the shown image.
 */
class SelectedArea(
    var menu_id: Int?,
    var x: Int?,
    var y: Int?,
    var width: Int?,
    var height: Int?,
    var view: View? = null
)
