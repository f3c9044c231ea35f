/*
 * Shows a menu's image with tappable areas that lead to its sub menus. onCreate finds the menu by
 * the id in the arguments and keeps only the areas whose target menu exists and has a type listed
 * in ServerConstants.menuTypeArray. onViewCreated starts the Picasso download into target and
 * builds coordinateHelper, whose override attaches the area layer to the fragment's root layout.
 * Once the bitmap arrives, it is shown, the areas are placed over it and the progress indicator is
 * hidden. When the app is restoring state, the first stored menu id is then used to replay a tap
 * on the matching area.
 */
package com.jalrotec.tac.imageMenu

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.jalrotec.tac.R
import com.jalrotec.tac.app.AppCore
import com.jalrotec.tac.common.entities.Menu
import com.jalrotec.tac.common.fragment.HomeFragment
import com.jalrotec.tac.constants.ServerConstants

class ImageMenuFragment : HomeFragment(){
    /**
     * Assigned in onViewCreated; the image callback relies on it being set by then.
     */
    lateinit var coordinateHelper: CoordinateHelper
    private var currentMenu: Menu? = null
    private var imageUrl: String? = null
    internal var isFragmentVisible = false
    /**
     * Filtered areas in their original order; this order also fixes the positions that
     * performClickPosition refers to.
     */
    internal var imageSelectedAreaList: MutableList<SelectedArea> = mutableListOf()
    /**
     * Index of the placed area to tap on restore, or -1 for none.
     */
    private var performClickPosition = -1

    /**
     * Kept in a field because Picasso holds its targets weakly, and a target referenced only by
     * the call could be collected before the image arrives.
     */
    val target: Target = object  : Target{
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            e?.printStackTrace()
            // On failure the image stays empty and no areas are placed.
            parentActivity.showProgress(false)
        }

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            val imageView = requireView().findViewById<ImageView>(R.id.img_menu)
            // wait until the image view is laid out to know its size
            imageView.post {
                imageView.setImageBitmap(bitmap)
                // The posted block runs after onViewCreated returns, so coordinateHelper is
                // already assigned even when Picasso answers at once from memory; the laid-out
                // view size is used to scale the areas.
                coordinateHelper.calculateRect(bitmap!!, imageSelectedAreaList, imageView.width, imageView.height)
                parentActivity.showProgress(false)
                // The areas must be placed before a restored tap can be replayed on one of them.
                performViewClick()
            }
        }
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val menuId = it.getInt(ARG_MENU_ID)

            currentMenu = AppCore.getInstance().appSettings.findMenuWithID(menuId)

            if (currentMenu != null) {
                val selectedAreaList:  List<SelectedArea>? = currentMenu!!.selectedAreaList


                if (selectedAreaList != null) {

                    for (selectedArea in selectedAreaList) {
                        val menu: Menu? =  AppCore.getInstance().appSettings.findMenuWithID(
                            selectedArea.menu_id?:  -1)
                        if (menu != null) {
                            // An area is added once for each matching entry in the type array.
                            for (menuTypeId in ServerConstants.menuTypeArray) {
                                if (menuTypeId == menu.menuTypeId) {
                                    imageSelectedAreaList.add(selectedArea)
                                }
                            }
                        }
                    }
                }
            }

            // No menu or no image gives an empty URL, which skips the download in onViewCreated.
            imageUrl = currentMenu?.menu_image ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_image_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

         this.parentActivity.showProgress(true)

        // A missing colour falls back to -1, which as an ARGB int is opaque white.
        val backgroundColor: Int = (currentMenu?.menu_css?.backgroundColor) ?: -1

         requireView().findViewById<RelativeLayout>(R.id.constraint_main)!!.setBackgroundColor(backgroundColor)

        if (imageUrl != "") {

            Picasso.get().load(imageUrl).into(this.target)

        }
        else{
            this.parentActivity.showProgress(false)
        }

        context?.let {
            coordinateHelper = object :
                CoordinateHelper(it) {
                // Attaches the area layer to the root layout with the size and margins that
                // calculateRect worked out.
                override fun addLayoutToParent(
                    relativeView: RelativeLayout,
                    layoutParams: RelativeLayout.LayoutParams
                ) {
                    super.addLayoutToParent(relativeView, layoutParams)
                    requireView().findViewById<RelativeLayout>(R.id.constraint_main)!!.addView(relativeView, layoutParams)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The image is loaded for this view, and its callback fills the view.
        Picasso.get().cancelRequest(target)
    }

    internal fun performViewClick() {
        // Acts only while the app is restoring state; onAppStateCall sets performClickPosition
        // before the replay.
        if (AppCore.getInstance().isAppStateMaintain) {
            onAppStateCall()

            // -1 means no stored id matched a sub menu with an area.
            if (performClickPosition != -1) {
                coordinateHelper.performImageClick(performClickPosition)
            }
        }
    }

    override fun onAppStateCall() {
        // Reads the first stored id and drops it afterwards whether or not it matched, so each
        // call uses up one entry.
        if (AppCore.getInstance().appStoredStateList.size > 0) {
            val lastStoredId: Int? = AppCore.getInstance().appStoredStateList[0]

            if (currentMenu != null) {
                val subMenuList: List<Menu>? = currentMenu!!.subMenuList

                if (subMenuList != null) {
                    for (i in subMenuList.indices) {
                        // Only a sub menu of this menu counts: stored id 7 with kept areas for
                        // menus 3 and 7 gives position 1, while an id without a kept area gives
                        // -1.
                        if (lastStoredId != null && subMenuList[i].id == lastStoredId) {
                            // performImageClick takes an index among the placed areas, which
                            // follow imageSelectedAreaList, so that menu's area is looked up there.
                            performClickPosition = imageSelectedAreaList.indexOfFirst { it.menu_id == lastStoredId }
                        }
                    }
                }
            }

            AppCore.getInstance().removeStoredStackItem()
        }
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        this.isFragmentVisible = isVisibleToUser

    }


    companion object {
        //arguments keys
        private const val ARG_MENU_ID = "menu_index"

        /**
         * A companion field, so all instances share it and it holds whatever the last newInstance
         * call passed.
         */
        var isFromTabMenu = false

        /**
         * Only the menu id goes into the arguments; the tab flag is set on the companion straight
         * away.
         */
        fun newInstance(menuId: Int, isTabMenu: Boolean): ImageMenuFragment {
            val fragment = ImageMenuFragment()

            val args = Bundle()
            args.putInt(ARG_MENU_ID, menuId)
            isFromTabMenu = isTabMenu
            fragment.arguments = args

            return fragment
        }
    }
}
