/*
 * Shows the sub-menus of one menu, chosen by an id in the fragment arguments, as a wrapped,
 * centred grid of buttons placed at the top, middle or bottom, with an image switcher behind them.
 * onCreate resolves the menu and its style from app settings. onViewCreated positions the list,
 * prepares the switcher and attaches a ButtonMenuAdapter, then may click a stored button to
 * restore app state. A main-thread handler posts ImagesRunnable from onResume while the menu has
 * top images, and onPause and onDestroy remove it, with isHandlerRunning preventing a second post.
 */
package com.jalrotec.tac.buttonMenu

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.jalrotec.tac.R
import com.jalrotec.tac.app.AppCore
import com.jalrotec.tac.common.entities.Menu
import com.jalrotec.tac.common.fragment.HomeFragment
import com.jalrotec.tac.home.HomeActivity

class ButtonMenuFragment : HomeFragment() {

    /**
     * Set only by setUserVisibleHint; for tab-menu fragments it decides whether the stored button
     * is clicked when the adapter is attached.
     */
    private var isFragmentVisible: Boolean = false
    /**
     * True between posting imagesRunnable and removing it, so onResume does not post twice and
     * removal is skipped when nothing was posted.
     */
    private var isHandlerRunning: Boolean = false
    private var isFromTabMenu: Boolean = false
    var imageDisplayPosition: Int = 0
    private var mActivity: HomeActivity? = null
    /**
     * Index of the button to click for state restore; -1 means no stored id matched.
     */
    private var performClickPosition = -1


    var currentMenu: Menu? = null
    private var buttonMenuCss: ButtonMenuCSS? = null
    /**
     * Replaced in onCreate by the menu's sub-menu list, which may be null, in which case no
     * adapter is set.
     */
    private var buttonMenuList: List<Menu>? = mutableListOf()

    val mDisplayImagesHandler = Handler(Looper.getMainLooper())
    private val imagesRunnable = ImagesRunnable(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // A missing id reads as 0.
            val menuId = arguments!!.getInt(ARG_MENU_ID)
            isFromTabMenu = arguments!!.getBoolean(ARG_IS_FROM_TAB_MENU)
            currentMenu = AppCore.getInstance().appSettings.findMenuWithID(menuId)
            buttonMenuList = currentMenu?.subMenuList
            buttonMenuCss = currentMenu?.buttonMenuCSS
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mActivity = activity as HomeActivity?
        return inflater.inflate(R.layout.fragment_button_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The defaults are top alignment and 10 px. Any other string adds no vertical rule, so
        // RelativeLayout leaves the list at the top with no top margin; the comparisons are
        // case-sensitive.
        val buttonVerticalAlignment = buttonMenuCss?.buttonVerticalAlignment ?: "top"
        val buttonSpacingTopOrBottom = buttonMenuCss?.buttonSpacingTopOrBottom ?: 10

        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // This start margin plus each button's end margin makes the spanCount + 1 gaps the adapter
        // subtracts from the screen width, for example 20 + 3 × 20 = 80 px for three buttons.
        lp.marginStart = (buttonMenuCss?.spaceBetweenButtons ?: 20)

        if (buttonVerticalAlignment == "top") {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            lp.topMargin = buttonSpacingTopOrBottom

        } else if (buttonVerticalAlignment == "middle") {
            lp.addRule(RelativeLayout.CENTER_IN_PARENT)

        } else if (buttonVerticalAlignment == "bottom") {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            lp.bottomMargin = buttonSpacingTopOrBottom
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_button_menu).layoutParams = lp



        displayImage()

        setButtonMenuAdapter()
    }

    private fun setButtonMenuAdapter() {
        if (buttonMenuList != null) {
            val adapter = ButtonMenuAdapter(context, buttonMenuList!!, buttonMenuCss)

            requireView().findViewById<RecyclerView>(R.id.recycler_button_menu).isNestedScrollingEnabled=false

            // Buttons wrap onto new rows, and each row, including a short last one, is centred.
            val layoutManager = FlexboxLayoutManager(context)
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.justifyContent = JustifyContent.CENTER
            layoutManager.alignItems = AlignItems.CENTER

            requireView().findViewById<RecyclerView>(R.id.recycler_button_menu).layoutManager = layoutManager


            requireView().findViewById<RecyclerView>(R.id.recycler_button_menu).adapter = adapter
            // A tab-menu fragment restores its clicked button only if it was already marked
            // visible; other fragments always try.
            if (isFromTabMenu) {
                if (isFragmentVisible)
                    performViewClick()
            } else {
                performViewClick()
            }


        }
    }

    companion object {

        private var ARG_MENU_ID = "menu_index"
        /**
         * Kept in each instance's arguments, so it survives recreation and is not shared.
         */
        private var ARG_IS_FROM_TAB_MENU = "is_from_tab_menu"

        fun newInstance(menuId: Int, isTabMenu: Boolean): ButtonMenuFragment {
            val fragment = ButtonMenuFragment()
            val args = Bundle()
            args.putInt(ARG_MENU_ID, menuId)
            args.putBoolean(ARG_IS_FROM_TAB_MENU, isTabMenu)
            fragment.arguments = args
            return fragment
        }
    }

    private fun displayImage() {
        // The factory must be set before the switcher shows any image; it makes full-size,
        // centre-cropped views.
        requireView().findViewById<ImageSwitcher>(R.id.image_switcher_button_menu).setFactory {
            val imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            imageView
        }

        // The fade animations are attached in a post and only when the menu has top images; their
        // 800 ms duration overrides the one loaded from resources.
        requireView().findViewById<ImageSwitcher>(R.id.image_switcher_button_menu).post {

            if ((currentMenu?.tabMenuTopImagesList?.size ?: 0) > 0) {
                val fadeIn = AnimationUtils.loadAnimation(context, R.anim.fadein)
                val fadeOut = AnimationUtils.loadAnimation(context, R.anim.fadeout)
                fadeIn.duration = 800
                fadeOut.duration = 800
                requireView().findViewById<ImageSwitcher>(R.id.image_switcher_button_menu).inAnimation = fadeIn
                requireView().findViewById<ImageSwitcher>(R.id.image_switcher_button_menu).outAnimation = fadeOut
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Starts the image runnable only when there are top images and it is not already pending.
        if ((currentMenu?.tabMenuTopImagesList?.size
                        ?: 0) > 0 && !isHandlerRunning) {
            isHandlerRunning = true
            mDisplayImagesHandler.post(imagesRunnable)
        }
    }

    override fun onPause() {
        super.onPause()
        removeHandlerCallBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        removeHandlerCallBack()
    }

    /**
     * Removes pending posts of imagesRunnable from the main handler and clears the flag so a later
     * onResume can start it again.
     */
    private fun removeHandlerCallBack() {
        if (isHandlerRunning) {
            isHandlerRunning = false
            mDisplayImagesHandler.removeCallbacks(imagesRunnable)
        }
    }

    override fun onAppStateCall() {
        // Takes the first stored menu id and finds its index in this list, with the last match
        // winning if ids repeat. For example, stored id 42 and ids [7, 42, 9] set
        // performClickPosition to 1. The stored item is removed even when no button matches.
        if (AppCore.getInstance().appStoredStateList.size > 0) {
            val storedMenuId = AppCore.getInstance().appStoredStateList[0]
            if (buttonMenuList != null) {
                for (i in 0 until buttonMenuList!!.size) {
                    val menuId = buttonMenuList!![i].id
                    if (storedMenuId == menuId) {
                        performClickPosition = i
                    }
                }
            }
            AppCore.getInstance().removeStoredStackItem()
        }
    }

    private fun performViewClick() {
        // Does nothing unless the app keeps state.
        if (AppCore.getInstance().isAppStateMaintain) {
            onAppStateCall()
            if (performClickPosition != -1) {
                // Posted so the RecyclerView has laid out its holders; if the holder at that
                // position is not laid out, nothing is clicked. The click runs the adapter's
                // listener, which opens that menu.
                requireView().findViewById<RecyclerView>(R.id.recycler_button_menu).post {
                    val holder = requireView().findViewById<RecyclerView>(R.id.recycler_button_menu)
                            .findViewHolderForAdapterPosition(performClickPosition)
                    holder?.itemView?.performClick()
                }
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Recorded for setButtonMenuAdapter, which reads it when the view is created.
        isFragmentVisible = isVisibleToUser
    }
}
