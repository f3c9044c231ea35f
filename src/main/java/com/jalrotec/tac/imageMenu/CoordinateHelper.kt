/*
 * Turns rectangles given in bitmap pixels into invisible, clickable ImageViews laid over the
 * bitmap where an ImageView shows it fit-centred. calculateRect builds a RelativeLayout the size
 * of the displayed image and hands it to addLayoutToParent for a subclass to attach. It then
 * places one view per area and records each one in order. A click looks up the menu from the
 * view's tag and forwards it to the HomeActivity, so the context must be one. performImageClick
 * replays a click by position and needs calculateRect to have run first.
 */
package com.jalrotec.tac.imageMenu

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.jalrotec.tac.app.AppCore
import com.jalrotec.tac.home.HomeActivity

open class CoordinateHelper(private val activity: Context?) : View.OnClickListener {
    /**
     * Scaled areas with their views, in the same order as the list passed to calculateRect;
     * performImageClick indexes into this list.
     */
    private val calculatedSelectedAreaList= mutableListOf<SelectedArea?>()

    override fun onClick(v: View?) {
        // The tag holds the area's menu id, set in calculateRect.
        val menu = AppCore.getInstance().appSettings.findMenuWithID(v?.tag as Int)
        (activity as HomeActivity).menuActionInPage(menu)
        // Pushes the opened menu's id onto the app-wide stack.
        AppCore.getInstance().addLocalStackItem(menu.id)
    }

    fun calculateRect(
        bitmap: Bitmap,
        selectedAreaList: List<SelectedArea>?,
        imageWidth: Int,
        imageHeight: Int
    ) {
        val width =
            bitmap.width
        val height =
            bitmap.height
        var r_w = imageWidth
        var r_h = imageHeight
        // The bitmap is fitted with its aspect ratio kept and then centred, as the ImageView's
        // fitCenter shows it; a 1000x500 bitmap in an 800x800 view gives 800x400 with a top margin
        // of 200, a square one in an 800x1000 view 800x800 with a top margin of 100.
        if (width * imageHeight > height * imageWidth) {
            r_h = imageWidth * height / width
        } else if (width * imageHeight < height * imageWidth) {
            r_w = imageHeight * width / height
        }
        // The container matches the displayed image, so the area offsets below are relative to its
        // top-left corner.
        val layoutParams = RelativeLayout.LayoutParams(r_w, r_h)
        val h_m = if (r_h < imageHeight) (imageHeight - r_h) / 2 else 0
        val w_m = if (r_w < imageWidth) (imageWidth - r_w) / 2 else 0
        layoutParams.setMargins(w_m, h_m, 0, 0)
        val relativeView =
            RelativeLayout(activity)
        addLayoutToParent(relativeView, layoutParams)
        if (selectedAreaList != null) {
            var index = 0
            for (selectedArea in selectedAreaList) {
                // Each scale factor is displayed size over bitmap size: with a 1000-pixel-wide
                // bitmap shown 800 wide, an area at x 500 and 100 wide lands at x 400 and 80 wide.
                // Missing values count as 0.
                val w = Math.round((selectedArea.width ?: 0) * r_w / width.toFloat())
                val h = Math.round((selectedArea.height ?: 0) * r_h / height.toFloat())
                val x =
                    (selectedArea.x ?: 0) * r_w / width.toFloat()
                val y =
                    (selectedArea.y ?: 0) * r_h / height.toFloat()
                val button = ImageView(activity)
                val params = RelativeLayout.LayoutParams(w, h)
                button.layoutParams = params
                // Ids follow placement order, starting at 0.
                button.id = index
                button.setOnClickListener(this)
                button.x = x
                button.y = y
                button.tag = selectedArea.menu_id
                relativeView.addView(button)
                // Each call appends, so calling calculateRect again adds new entries after the
                // earlier ones.
                calculatedSelectedAreaList.add(
                    SelectedArea(
                        selectedArea.menu_id,
                        x.toInt(),
                        y.toInt(),
                        w,
                        h,
                        button
                    )
                )
                index++
            }
        }
    }

    /**
     * Does nothing here; unless a subclass overrides it, the container never reaches the screen
     * and the areas cannot be clicked.
     */
    open fun addLayoutToParent(
        relativeView: RelativeLayout,
        layoutParams: RelativeLayout.LayoutParams
    ) {}

    fun performImageClick(performClickPosition: Int) {
        // The position must lie within the areas placed so far, or the list lookup throws.
        calculatedSelectedAreaList[performClickPosition]?.view?.performClick()
    }
}
