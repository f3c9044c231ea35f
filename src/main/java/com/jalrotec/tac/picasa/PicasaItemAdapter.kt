/*
 * Binds a list of MediaContent URLs to RecyclerView grid cells, loading each one through the
 * shared ImageLoader with a single options object built once in init. A tap on a cell calls
 * onItemClick with the bound position, which subclasses override. A companion list records URIs
 * that have finished loading, so the fade-in plays only once per URI, even across adapter
 * instances.
 */
package com.jalrotec.tac.picasa

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.jalrotec.tac.R

import java.util.Collections
import java.util.LinkedList

open class PicasaItemAdapter(val context: Context?, private val imageUrlList: List<MediaContent>) : RecyclerView.Adapter<PicasaItemAdapter.ViewHolder>() {
    private val options: DisplayImageOptions
    private val animateFirstListener: AnimateFirstDisplayListener

    init {
        animateFirstListener = AnimateFirstDisplayListener()
        // Images are cached in memory and on disk, and EXIF orientation is applied, so scrolling
        // back to a cell can reuse the cached bitmap.
        options = DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicasaItemAdapter.ViewHolder {
        val view = View.inflate(context, R.layout.picasa_grid_item, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: PicasaItemAdapter.ViewHolder, position: Int) {
        ImageLoader.getInstance().displayImage(imageUrlList[position].strUrl, holder.imageView, options, animateFirstListener)
        // Each bind replaces the cell's listener, so the captured position always matches the row
        // just bound.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClick(position)
            }

        })
    }

    override fun getItemCount(): Int {
        return imageUrlList.size
    }

    // Subclasses override this to react to a tapped item.
    open fun onItemClick(position: Int) {}

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView

        init {
            // A missing id or a non-ImageView view makes this cast throw.
            imageView = itemView.findViewById(R.id.imgView_picasa) as ImageView
        }
    }

    // Fades an image in only the first time its URI is displayed.
    private class AnimateFirstDisplayListener : SimpleImageLoadingListener() {
        /**
         * A null bitmap does nothing. A null URI fades every time, because it is checked but never
         * recorded.
         */
        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
            if (loadedImage != null) {
                val firstDisplay = !displayedImages.contains(imageUri)
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(view, 500)
                    if (imageUri != null) {
                        displayedImages.add(imageUri)
                    }
                }
            }
        }

        companion object {
            /**
             * Static, so a URI faded by one adapter is not faded again by another. The
             * synchronized wrapper guards each single call.
             */
            internal val displayedImages = Collections.synchronizedList(LinkedList<String>())
        }
    }
}
