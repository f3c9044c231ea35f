/*
 * Shows the sub-menus of one menu as tabs over a ViewPager, with a page fragment built for each
 * sub-menu's type and the tab bar styled from the menu's sub-tab CSS. onCreate resolves the menu
 * from the id argument, and onViewCreated fills the adapter and then styles and selects the tabs.
 * Selecting a tab records its menu id in the last entry of AppCore's local stack, and
 * onAppStateCall restores a stored id before the view exists. When the menu has top images, a
 * collapsing header with an ImageSwitcher is shown: onResume posts imagesRunnable on the main
 * looper, and onPause or onDestroy removes it. Reward-program tabs start as placeholders, and a
 * Volley response later swaps in the real page and rebuilds the custom tab views.
 */
package com.jalrotec.tac.subTabMenu

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.jalrotec.tac.R
import com.jalrotec.tac.app.AppCore
import com.jalrotec.tac.buttonMenu.ButtonMenuFragment
import com.jalrotec.tac.common.entities.Menu
import com.jalrotec.tac.common.fragment.HomeFragment
import com.jalrotec.tac.contact.ContactFragment
import com.jalrotec.tac.content.ContentViewFragment
import com.jalrotec.tac.contentEditor.ContentEditorFragment
import com.jalrotec.tac.home.AnimPanelsFragment
import com.jalrotec.tac.home.HomeActivity
import com.jalrotec.tac.imageMenu.ImageMenuFragment
import com.jalrotec.tac.menu.MenuListFragment
import com.jalrotec.tac.notification.NotificationListFragment
import com.jalrotec.tac.pdf.PdfViewFragment
import com.jalrotec.tac.picasa.PicasaFragment
import com.jalrotec.tac.reward.RWHomeFragment
import com.jalrotec.tac.reward.RequestQueueSingleton
import com.jalrotec.tac.reward.RewardLoginFragment
import com.jalrotec.tac.rss.RssFeedFragment
import com.jalrotec.tac.utils.FontUtils
import com.jalrotec.tac.web.WebViewFragment
import com.jalrotec.tac.youtube.YouTubeListFragment
import com.jalrotec.tac.constants.AppConstants
import com.jalrotec.tac.constants.ServerConstants

import org.json.JSONException
import org.json.JSONObject

class TabMenuFragment : HomeFragment() {
    /**
     * Set in onCreateView; stays null if the fragment has no activity, and then setupSelectedTab
     * skips the status-button call.
     */
    private var mActivity: HomeActivity? = null

    var currentMenu: Menu? = null
    /**
     * Starts as an empty list, and onCreate replaces it with the menu's subMenuList, which is null
     * if the menu id was not found. Its index order is the tab order that setUICSS, onTabSelected
     * and setupSelectedTab index into.
     */
    private var tabMenuItemList: List<Menu>? = ArrayList<Menu>()
    private lateinit var tabAdapter: TabAdapter

    /**
     * Holds a menu id, not a tab position; if no sub-menu has this id, setUICSS falls back to the
     * first tab.
     */
    private var selectedTabId = 0

    /**
     * Stops repeated onResume calls from posting imagesRunnable twice, and makes removal happen
     * only after a post.
     */
    private var isHandlerRunning = false
    var imageDisplayPosition = 0

    private var requestQueue: RequestQueue? = null

    /**
     * Backs the TabAdapter. Entries are added in the same order as tabMenuItemList, so a tab
     * position indexes both lists.
     */
    private var listTabMenu = mutableListOf<TabMenuModel>()

    /**
     * Tags the reward settings request so onDestroyView can cancel it; also used as the log tag.
     */
    internal val REQ_TAG = "RW_SETTING"

    /**
     * Takes the first stored id as the tab to select, writes it into the last local stack entry,
     * then drops that stored item. This runs during attach, before onViewCreated reads
     * selectedTabId.
     */
    override fun onAppStateCall() {
        if (AppCore.getInstance().appStoredStateList.size > 0) {
            selectedTabId = AppCore.getInstance().appStoredStateList[0]
            AppCore.getInstance().updateLocalStackItem(AppCore.getInstance().appLocalStateList.size - 1, selectedTabId)
            AppCore.getInstance().removeStoredStackItem()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // HomeActivity.onAttachFragment, which runs next, calls onAppStateCall on this listener.
        parentActivity.setAppStateListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Bundle.getInt returns 0 when the key is absent.
            val menuId = arguments!!.getInt(ARG_MENU_ID)

            // If no menu matches, currentMenu and tabMenuItemList become null and no tabs are
            // built.
            currentMenu = AppCore.getInstance().appSettings.findMenuWithID(menuId)
            tabMenuItemList = currentMenu?.subMenuList
        }
        // The queue comes from a singleton built with the application context and is used for the
        // reward settings request.
        requestQueue = RequestQueueSingleton.getInstance(activity!!.applicationContext).getRequestQueue()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast throws ClassCastException if the host activity is not a HomeActivity.
        mActivity = activity as HomeActivity?
        return inflater.inflate(R.layout.fragment_tab_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter and tabs must exist before setUICSS can look up and style tabs by position.
        setTabAdapter()
        setUICSS(selectedTabId)
    }

    private fun setTabAdapter() {
        // The child fragment manager makes the page fragments children of this fragment.
        tabAdapter = TabAdapter(getChildFragmentManager(), listTabMenu)

        requireView().findViewById<ViewPager>(R.id.viewPager).setAdapter(tabAdapter)
        // Keeps every page alive while off screen; for example, 4 sub-menus give a limit of 4.
        // ViewPager raises values below 1, including the null case of 0, to 1.
        requireView().findViewById<ViewPager>(R.id.viewPager).setOffscreenPageLimit(tabMenuItemList?.size ?: 0)
        // The list is still empty here. Once a TabLayout is set up with the pager, it rebuilds its
        // tabs when the adapter's data changes, so the notify call below creates them.
        requireView().findViewById<TabLayout>(R.id.tab_menu).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))

        // menuActionInPage runs before the add, so listTabMenu.size equals the index the new entry
        // gets. For example, the third sub-menu sees size 2 and is stored at index 2, which is the
        // position a reward request later replaces.
        tabMenuItemList?.forEach {
            listTabMenu.add(TabMenuModel(menuActionInPage(it), it.title))
        }
        tabAdapter.notifyDataSetChanged()
    }

    /**
     * Finds the tab whose menu id matches; if ids repeat, the last match wins, and if none match
     * the first tab is used.
     */
    private fun setUICSS(selectedTabMenuId: Int) {
        val subTabMenuCSS = currentMenu?.subTabMenuCSS
        val tabNormalTextColor = subTabMenuCSS?.fontColor ?: Color.BLACK
        val tabSelectedTextColor = subTabMenuCSS?.fontSelectedColor ?: Color.BLUE

        var tabPosition = 0
        tabMenuItemList?.let {
            var i = 0
            for (menuItem in tabMenuItemList!!) {
                if (menuItem.id == selectedTabMenuId) {
                    tabPosition = i
                }
                i++
            }
        }
        // The tab listener is not yet attached, so this first selection does not write to
        // AppCore's stack. Custom views are not set yet either; setTabMenuFontSizeAndName colors
        // the selected tab afterwards.
        setupSelectedTab(requireView().findViewById<TabLayout>(R.id.tab_menu).getTabAt(tabPosition), tabSelectedTextColor)
        subTabMenuCSS?.backgroundColor?.let {
            requireView().findViewById<TabLayout>(R.id.tab_menu)?.setBackgroundColor(it)
        }
        requireView().findViewById<TabLayout>(R.id.tab_menu)?.setTabTextColors(tabNormalTextColor, tabSelectedTextColor)
        subTabMenuCSS?.selectedTabLineColor?.let {
            requireView().findViewById<TabLayout>(R.id.tab_menu).setSelectedTabIndicatorColor(it)
        }
        subTabMenuCSS?.selectedTabLineHeight?.let {
            requireView().findViewById<TabLayout>(R.id.tab_menu).setSelectedTabIndicatorHeight(it)
        }
        subTabMenuCSS?.menuHeight?.let {
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_menu)
            // The height is applied in pixels, and requestLayout makes the new height take effect.
            tabLayout.layoutParams.height = it
            requireView().findViewById<TabLayout>(R.id.tab_menu).requestLayout()

        }
        // Equal size is the default: MODE_FIXED shares the width among the tabs, and
        // MODE_SCROLLABLE sizes each tab to its text.
        val isEqualSize = subTabMenuCSS?.equalSize ?: true

        if (isEqualSize) {
            requireView().findViewById<TabLayout>(R.id.tab_menu).setTabMode(TabLayout.MODE_FIXED)
        } else {
            requireView().findViewById<TabLayout>(R.id.tab_menu).setTabMode(TabLayout.MODE_SCROLLABLE)
        }

        setTabMenuFontSizeAndName()

        requireView().findViewById<TabLayout>(R.id.tab_menu).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Only custom TextView tabs are recolored; tabs without a custom view keep the
                // TabLayout text colors.
                val textView = tab?.customView as? TextView
                textView?.let { view ->
                    view.setTextColor(tabNormalTextColor)
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tabMenuItemList?.let {
                    // A null tab maps to index 0. The chosen menu id goes into the same last local
                    // stack slot that onAppStateCall writes.
                    val mMenu = tabMenuItemList!![tab?.position ?: 0]
                    mMenu?.let { menu ->
                        AppCore.getInstance().updateLocalStackItem(AppCore.getInstance().appLocalStateList.size - 1, menu.id)
                    }
                }

                setupSelectedTab(tab, tabSelectedTextColor)
            }
        })

        // Set a factory to init and return our UI to embed inside the ImageSwitcher
        requireView().findViewById<ImageSwitcher>(R.id.img_top_tab).setFactory(object : ViewSwitcher.ViewFactory {
            // ImageSwitcher calls the factory for each of its two child views; each child fills
            // the frame and is center-cropped.
            override fun makeView(): View {
                val imageView = ImageView(this@TabMenuFragment.context)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT)
                return imageView
            }
        })
        // The collapsing header is shown only when the menu has top images, and otherwise it is
        // removed from the layout.
        val topImageCount: Int = currentMenu?.tabMenuTopImagesList?.size ?: 0
        if (topImageCount > 0) {
            requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).visibility = View.VISIBLE

            // Initialize ImageSwitcher layout on runnable
            requireView().findViewById<ImageSwitcher>(R.id.img_top_tab).post(object : Runnable {
                override fun run() {
                    // The ratio is element 1 over element 0, with 2/1 when the values are missing.
                    // For example, an aspect ratio of [16, 9] gives 0.5625, so on a 1080 px wide
                    // screen the header is 607 px tall after truncation.
                    val imageRatio = (subTabMenuCSS?.imageAspectRatio?.get(1)
                            ?: 2f) / (subTabMenuCSS?.imageAspectRatio?.get(0) ?: 1f)

                    val params = requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)?.layoutParams
                    params?.height = (imageRatio * deviceDisplayMetrics.widthPixels).toInt()
                    requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).layoutParams = params


                    val inAnimation = AnimationUtils.loadAnimation(this@TabMenuFragment.context, R.anim.fadein)
                    val outAnimation = AnimationUtils.loadAnimation(this@TabMenuFragment.context, R.anim.fadeout)

                    // Fixed 800 ms fades replace the durations from the animation resources.
                    inAnimation.duration = 800
                    outAnimation.duration = 800

                    requireView().findViewById<ImageSwitcher>(R.id.img_top_tab).inAnimation = inAnimation
                    requireView().findViewById<ImageSwitcher>(R.id.img_top_tab).outAnimation = outAnimation
                }
            })
        } else {
            requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).visibility = View.GONE
        }
    }

    /**
     * Clears the activity's web view buttons on every selection. For a website tab other than
     * "Rewards Program", it hands that page's WebViewFragment to the activity. The cast holds
     * because menuActionInPage builds a WebViewFragment for exactly those tabs.
     */
    private fun setupSelectedTab(tab: TabLayout.Tab?, tabSelectedTextColor: Int) {
        mActivity?.setStatusWebViewButton(false, false, false)

        if (tab != null && (tabMenuItemList?.let { tabMenuItemList!![tab.position] })?.menuTypeId == ServerConstants.MENU_TYPE_Website) {
            val menuTitle = (tabMenuItemList?.get(tab.position))?.title
            if (menuTitle != "Rewards Program") (parentActivity).setWebViewFragment(listTabMenu[tab.position].fragment as WebViewFragment)
        }

        (tab?.customView as? TextView)?.let { view ->
            view.setTextColor(tabSelectedTextColor)
        }
        tab?.select()
    }

    private fun setTabMenuFontSizeAndName() {
        // A missing size and a size of 0 both become 14 sp.
        var tabSize = currentMenu?.subTabMenuCSS?.fontSize ?: 14
        val tabSelectedTextColor = currentMenu?.subTabMenuCSS?.fontSelectedColor ?: Color.BLUE
        val tabNormalTextColor = currentMenu?.subTabMenuCSS?.fontColor ?: Color.BLACK

        // set custom Font Name Tab Menu
        val fontName: String? = currentMenu?.subTabMenuCSS?.fontName
        if (tabSize == 0)
            tabSize = 14

        if (requireView().findViewById<TabLayout>(R.id.tab_menu) != null) {
            for (i in 0 until requireView().findViewById<TabLayout>(R.id.tab_menu).getTabCount()) {
                // Inflating with no parent means the root layout_ attributes of item_tab_child are
                // not applied.
                val textView = LayoutInflater.from(context).inflate(R.layout.item_tab_child, null) as TextView
                // The custom view replaces the tab's built-in text, so the selected color has to
                // be set here as well as in the listener.
                if (i == requireView().findViewById<TabLayout>(R.id.tab_menu).selectedTabPosition) {
                    textView.setTextColor(tabSelectedTextColor)
                } else {
                    textView.setTextColor(tabNormalTextColor)
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabSize.toFloat())

                // Every tab's font request shares the one "fonts" thread handler.
                FontUtils.requestDownload(fontName, textView, context, getHandlerThreadHandler())
                requireView().findViewById<TabLayout>(R.id.tab_menu).getTabAt(i)?.let { tabAt ->
                    tabAt.setCustomView(textView)
                }
            }
        }
    }

    /**
     * Builds fresh metrics on each read. If the context is not an Activity, every field stays 0,
     * and the header height computed from widthPixels becomes 0.
     */
    private val deviceDisplayMetrics: DisplayMetrics
        get() {
            val displayMetrics = DisplayMetrics()
            (context as? Activity)?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            return displayMetrics
        }

    private fun getHandlerThreadHandler(): Handler {
        // The "fonts" thread is created lazily once, and its handler is reused by every later
        // call of every instance.
        if (mHandler == null) {
            val thread = HandlerThread("fonts")
            thread.start()
            mHandler = Handler(thread.looper)
        }
        return mHandler as Handler
    }

    /**
     * Maps the menu type to a page fragment. Unknown types, a failed Picasa parse and both reward
     * cases end with a null fragment, which becomes a PlaceHolderFragment; the reward placeholder
     * is replaced when its request succeeds.
     */
    fun menuActionInPage(targetMenu: Menu): Fragment {
        var fragment: Fragment? = null
        when (targetMenu.menuTypeId) {
            ServerConstants.MENU_TYPE_ANIMATED_PANEL
            -> fragment = AnimPanelsFragment.newInstance(targetMenu.id, true)
            ServerConstants.MENU_TYPE_VIDEO_LIST
            -> fragment = YouTubeListFragment.newInstance(targetMenu.id, true)
            ServerConstants.MENU_TYPE_LIST_MENU
            -> fragment = MenuListFragment.newInstance(targetMenu.id, true)
            ServerConstants.MENU_TYPE_RSS_FEED
            -> fragment = RssFeedFragment.newInstance(targetMenu.id, true)
            ServerConstants.MENU_TYPE_NOTIFICATION
            -> fragment = NotificationListFragment.newInstance(targetMenu.id)
            ServerConstants.MENU_TYPE_GOOGLE_PICASSA
            -> {
                // The value must be JSON with an "album_id" string; any failure is caught, so the
                // tab gets a placeholder.
                val value = targetMenu.value
                try {
                    val json = JSONObject(value)
                    val albumId = json.getString("album_id")
                    Log.d("My App", json.toString())
                    fragment = PicasaFragment.newInstance(albumId)
                } catch (t: Throwable) {
                    Log.e("My App", "Could not parse malformed JSON: \"$value\"")
                }

            }
            ServerConstants.MENU_TYPE_PDF
            -> fragment = PdfViewFragment.newInstance(targetMenu.value, false)
            // A website titled exactly "Rewards Program" is treated as the reward program;
            // setupSelectedTab checks the same title to skip the WebViewFragment cast.
            ServerConstants.MENU_TYPE_Website
            -> if (targetMenu.title== "Rewards Program")
                fragment = readRewardSettingInPage(listTabMenu.size)
            else
                fragment = WebViewFragment.newInstance(targetMenu.value, targetMenu.id, targetMenu.title, true)
            ServerConstants.MENU_TYPE_CONTACT_FORM
            -> fragment = ContactFragment.newInstance(targetMenu.id)
            ServerConstants.MENU_TYPE_CONTENT_FORM
            -> fragment = ContentViewFragment.newInstance(targetMenu.id)
            ServerConstants.MENU_TYPE_REWARD_PROGRAM
            -> fragment = readRewardSettingInPage(listTabMenu.size)
            ServerConstants.MENU_TYPE_IMAGE_MENU
            -> fragment = ImageMenuFragment.newInstance(targetMenu.id, true)
            ServerConstants.MENU_TYPE_BUTTON_MENU
            -> fragment = ButtonMenuFragment.newInstance(targetMenu.id, true)
            ServerConstants.MENU_TYPE_CONTENT_EDITOR
            -> fragment = ContentEditorFragment.newInstance(targetMenu.contentUrl, targetMenu.id, targetMenu.title, true)
        }
        return if (fragment == null) {
            PlaceHolderFragment()
        } else fragment
    }

    /**
     * The runnable holds this fragment, and ImagesTarget reaches the header view through it; it is
     * posted on the main looper handler below.
     */
    private val imagesRunnable: ImagesRunnable = ImagesRunnable(this)
    val mDisplayImagesHandler = Handler(Looper.getMainLooper())

    /**
     * Posts the runnable only when top images exist and it is not already posted.
     */
    override fun onResume() {
        super.onResume()

        val topImageCount: Int = currentMenu?.tabMenuTopImagesList?.size ?: 0

        if (topImageCount > 0) {
            if (!isHandlerRunning) {
                isHandlerRunning = true
                mDisplayImagesHandler.post(imagesRunnable)
            }

        }
    }

    override fun onPause() {
        super.onPause()
        // Pending runs are removed while the fragment is not visible; onResume posts again.
        removeHandlerCallBack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The reward settings request is started with the view, and its answer rebuilds the tabs.
        requestQueue?.cancelAll(REQ_TAG)
    }

    override fun onDestroy() {
        super.onDestroy()
        // onPause normally clears it first, so the flag makes this call do nothing.
        removeHandlerCallBack()
    }

    private fun removeHandlerCallBack() {
        if (isHandlerRunning) {
            isHandlerRunning = false
            mDisplayImagesHandler.removeCallbacks(imagesRunnable)
        }
    }

    // The reward fragment is put into the tab at the given position once the settings arrive;
    // the value returned here is still the initial null.
    private fun readRewardSettingInPage(position: Int): Fragment? {
        var fragment: Fragment? = null
        // The URL is built from the reward base format, the settings API path and the app ID.
        val url = String.format(AppConstants.REWARD_BASE_URL,
                AppConstants.REWARD_SETTING_API, AppCore.getInstance().appSettings.appID)

        // Progress stays visible until either listener hides it.
        parentActivity.showProgress(true)

        val mRequest = JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener<JSONObject> { response ->
                    Log.w(REQ_TAG, "Got reward settings")
                    try {
                        // A missing "settings" key throws JSONException, leaves the placeholder in
                        // place, and still hides progress below.
                        val strSetting = response.getString("settings")
                        parentActivity.mAppSettings = AppCore.getInstance().appSettings
                        parentActivity.mAppSettings.setRewardSettingJson(strSetting)
                        val rewardToken = AppCore.getInstance().rewardToken

                        // With no reward token the tab shows the login page; otherwise it shows
                        // the reward home page.
                        fragment = if (rewardToken == null)
                            RewardLoginFragment()
                        else {
                            RWHomeFragment()
                        }
                        // The position captured when the request was made picks the entry to
                        // replace.
                        listTabMenu[position].fragment = fragment
                        tabAdapter.notifyDataSetChanged()
                        // The adapter change makes the TabLayout recreate its tabs, dropping the
                        // custom text views, so they are built again.
                        setTabMenuFontSizeAndName()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    parentActivity.showProgress(false)
                },
                Response.ErrorListener {
                    // The context is null once the fragment is detached, and then no toast is
                    // shown.
                    if (context != null) {
                        Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show()
                    }

                    parentActivity.showProgress(false)
                })
        mRequest.setTag(REQ_TAG)
        // With no queue the request is never sent, and the tab keeps its placeholder.
        if (requestQueue != null)
            requestQueue!!.add(mRequest)

        return fragment;
    }

    companion object {
        /**
         * The key newInstance writes and onCreate reads.
         */
        private var ARG_MENU_ID = "menu_index"
        /**
         * Kept in the companion, so the font thread handler is shared by all instances.
         */
        private var mHandler: Handler? = null

        /**
         * Puts the menu id into the arguments, where onCreate resolves it to the menu and its
         * sub-menus.
         */
        fun newInstance(menuId: Int): TabMenuFragment {
            val fragment = TabMenuFragment()
            val args = Bundle()
            args.putInt(ARG_MENU_ID, menuId)
            fragment.setArguments(args)
            return fragment
        }
    }

}
