/*
 * Shows each menu entry as a styled, fixed-width button in a RecyclerView, taking width, padding,
 * margins, font, colours and border from the optional ButtonMenuCSS or from defaults. Each holder
 * builds its look once in its init block, and binding only sets the title, the click action and,
 * after measuring, the height. Every new holder posts a measurement of its text view and keeps the
 * largest in maxHeight. When the holder at the last position has measured, it sets isUpdateHeight
 * and rebinds everything, so all buttons share that height.
 */
package com.jalrotec.tac.buttonMenu

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalrotec.tac.R
import com.jalrotec.tac.app.AppCore
import com.jalrotec.tac.common.entities.Menu
import com.jalrotec.tac.home.HomeActivity
import com.jalrotec.tac.utils.FontUtils

class ButtonMenuAdapter(val context: Context?, private val buttonMenuList: List<Menu>, private val buttonCss: ButtonMenuCSS?) : RecyclerView.Adapter<ButtonMenuAdapter.ViewHolder>() {

    /**
     * Stays false until the holder at the last position has been measured; after that no holder
     * measures again.
     */
    var isUpdateHeight = false
    /**
     * Tallest measured text view height in pixels; it is applied only once isUpdateHeight is true.
     */
    var maxHeight = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with no parent, so the root's XML layout parameters are not used; the holder
        // sets the text view's size itself.
        return ViewHolder(View.inflate(context, R.layout.item_button_menu, null))
    }

    override fun getItemCount(): Int {
        return buttonMenuList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvName.text = buttonMenuList[position].title
        // Holders made before the measuring pass are only rebound by its notifyDataSetChanged.
        if (isUpdateHeight) {
            holder.params.height = maxHeight
            holder.tvName.layoutParams = holder.params
        }
        holder.itemView.setOnClickListener {
            // Resolves the full menu by id from the app settings, hands it to the activity, then
            // pushes its id onto the local stack. The context must be a HomeActivity or the cast
            // throws.
            val menu = AppCore.getInstance().appSettings.findMenuWithID(buttonMenuList[position].id)
            (context as HomeActivity).menuActionInPage(menu)
            AppCore.getInstance().addLocalStackItem(menu.id)
        }
    }


    /**
     * All holders of every adapter share one lazily created "fonts" HandlerThread, so font
     * downloads run off the main thread.
     */
    private val handlerThreadHandler: Handler
        get() {
            if (fontDownloadHandler == null) {
                val handlerThread = HandlerThread("fonts")
                handlerThread.start()
                fontDownloadHandler = Handler(handlerThread.looper)
            }
            return fontDownloadHandler!!
        }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvName: TextView = itemView.findViewById(R.id.tv_button_menu_name)

        val displayMetrics = DisplayMetrics()
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        init {

            val windowManager = (context as Activity).windowManager
            windowManager.defaultDisplay.getMetrics(displayMetrics)

            val screenWidth = displayMetrics.widthPixels

            val spanCount = buttonCss?.buttonsPerRow ?: 3

            // One gap per button plus one more is subtracted before dividing. For example, a 1080
            // px screen with spacing 20 and three per row gives (1080 - 20 * 4) / 3 = 333 px using
            // integer division.
            val itemWidth = (screenWidth - (buttonCss?.spaceBetweenButtons
                    ?: 20) * (spanCount + 1)) / spanCount

            tvName.setPadding(0, buttonCss?.buttonTopPadding
                    ?: 0, 0, buttonCss?.buttonBottomPadding ?: 0)

            params.width = itemWidth

            // Holders created after the measuring pass take maxHeight here; the others take it
            // when they are rebound.
            if (isUpdateHeight) {
                params.height = maxHeight
            }

            // Single-line text is ellipsized and also skips the equal-height pass below.
            if (buttonCss?.isTextLine == true) {
                tvName.maxLines = 1
                tvName.ellipsize = TextUtils.TruncateAt.END
            }

            params.marginEnd = buttonCss?.spaceBetweenButtons ?: 20
            params.topMargin = buttonCss?.spaceBetweenRows ?: 20


            tvName.layoutParams = params

            // The font is fetched on the shared background handler; the size and colour below fall
            // back to 14 sp and black.
            FontUtils.requestDownload(buttonCss?.buttonFontName, tvName, context, handlerThreadHandler)
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, (buttonCss?.buttonFontSize ?: 14).toFloat())
            tvName.setTextColor(buttonCss?.buttonFontColor ?: Color.BLACK)

            val shape = GradientDrawable()
            shape.setColor(buttonCss?.buttonBackgroundColor ?: Color.WHITE)
            shape.cornerRadius = (buttonCss?.buttonCornerRadius ?: 0).toFloat()
            // A border width of 0, the default, draws no visible stroke.
            shape.setStroke(buttonCss?.buttonBorderWidth ?: 0, buttonCss?.buttonBorderColor
                    ?: Color.WHITE)

            tvName.background = shape


            // Measure every item once, then rebind all with the tallest height
            itemView.post {
                // Runs after layout so measuredHeight is set. For example, heights 96, 144 and 120
                // leave maxHeight at 144, and the last holder's notifyDataSetChanged then rebinds
                // all three at 144.
                if (!isUpdateHeight && buttonCss?.isTextLine != true) {
                    if (maxHeight < tvName.measuredHeight) {
                        maxHeight = tvName.measuredHeight
                    }
                    if (adapterPosition == buttonMenuList.size - 1) {
                        isUpdateHeight = true
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    companion object {
        private var fontDownloadHandler: Handler? = null
    }
}
