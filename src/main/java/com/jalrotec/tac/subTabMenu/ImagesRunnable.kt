package com.jalrotec.tac.subTabMenu

import com.squareup.picasso.Picasso

/**
 * Slideshow of a sub-tab menu's header images: each run loads the image at the fragment's
 * imageDisplayPosition into the header switcher (through ImagesTarget) and, when there is more
 * than one image, posts itself again on the fragment's handler.
 */
class ImagesRunnable(val fragment: TabMenuFragment) : Runnable {

    // Picasso keeps only a weak reference to a Target.
    private val target = ImagesTarget(this)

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
