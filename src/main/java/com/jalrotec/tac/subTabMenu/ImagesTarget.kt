package com.jalrotec.tac.subTabMenu

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageSwitcher

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.jalrotec.tac.R

class ImagesTarget(private val runnable: ImagesRunnable) : Target {

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        // The bitmap is wrapped with the fragment's resources, so it is scaled for the screen
        // density.
        val d = BitmapDrawable(runnable.fragment.context?.resources, bitmap)
        // The screen may have been left while the image loaded; then it has no view to show it.
        runnable.fragment.view?.findViewById<ImageSwitcher>(R.id.img_top_tab)?.setImageDrawable(d)
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

    }

    /**
     * When loading fails, nothing happens, so the switcher keeps showing the previous image.
     */
    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {

    }
}
