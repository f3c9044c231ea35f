package com.jalrotec.tac.buttonMenu

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageSwitcher

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.jalrotec.tac.R

/**
 * Slideshow of a button menu's header images: each run loads the image at the fragment's
 * imageDisplayPosition into image_switcher_button_menu and, when there is more than one image,
 * posts itself again on the fragment's handler. (The sub-tab menu has its own, which writes into
 * that screen's switcher through ImagesTarget.)
 */
class ImagesRunnable(val fragment: ButtonMenuFragment) : Runnable {

    // Held here because Picasso keeps only a weak reference to a Target.
    private val target = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            fragment.view?.findViewById<ImageSwitcher>(R.id.image_switcher_button_menu)
                    ?.setImageDrawable(BitmapDrawable(fragment.resources, bitmap))
        }

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        }
    }

    override fun run() {
        val images = fragment.currentMenu?.tabMenuTopImagesList ?: return
        if (images.isEmpty() || fragment.view == null) return
        fragment.imageDisplayPosition %= images.size
        Picasso.get().load(images[fragment.imageDisplayPosition].imageUrl).into(target)
        fragment.imageDisplayPosition++
        if (images.size > 1) fragment.mDisplayImagesHandler.postDelayed(this, DISPLAY_TIME)
    }

    companion object {
        /** How long each header image stays, in milliseconds. */
        const val DISPLAY_TIME = 4000L
    }
}
