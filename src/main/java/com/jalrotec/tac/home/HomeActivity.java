/*
 * Runs the app's main screen. It reads the app and UI settings from AppCore and builds either a
 * side drawer or a bottom tab bar from the configured menus. Each chosen menu opens in one of
 * three ways: as a fragment in main_layer, as a separate activity, or in the menu list layer over
 * the current screen. onCreate sets the order: the stored navigation path is loaded and checked
 * against the current menus, the views are bound and styled, and then the chosen navigation is
 * built and its first or restored item opened. Drawer and tab choices go through menuAction, which
 * replaces the root screen, while menuActionInPage pushes screens onto the back stack; both keep
 * the currentScreen breadcrumb, send screen tracking and log an analytics event. Reward settings
 * are fetched with Volley before a reward screen opens, and the update and rating prompts are
 * driven by the popup settings JSON.
 */
package com.jalrotec.tac.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;
import com.jalrotec.tac.AppStateListener;
import com.jalrotec.tac.BaseActivity;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.app.CoreApplication;
import com.jalrotec.tac.buttonMenu.ButtonMenuFragment;
import com.jalrotec.tac.common.entities.AppSettings;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.constants.AppConstants;
import com.jalrotec.tac.contact.ContactFragment;
import com.jalrotec.tac.content.ContentViewFragment;
import com.jalrotec.tac.contentEditor.ContentEditorFragment;
import com.jalrotec.tac.imageMenu.ImageMenuFragment;
import com.jalrotec.tac.menu.MenuListFragment;
import com.jalrotec.tac.menu.SideMenuItemView;
import com.jalrotec.tac.menu.TabMenuItemView;
import com.jalrotec.tac.model.UiSettings;
import com.jalrotec.tac.notification.NotificationListFragment;
import com.jalrotec.tac.pdf.PdfViewFragment;
import com.jalrotec.tac.picasa.PicasaFragment;
import com.jalrotec.tac.reward.RWHomeFragment;
import com.jalrotec.tac.reward.RequestQueueSingleton;
import com.jalrotec.tac.reward.RewardLoginFragment;
import com.jalrotec.tac.reward.RwSettingDialog;
import com.jalrotec.tac.roomDb.AppDatabase;
import com.jalrotec.tac.roomDb.NotificationItem;
import com.jalrotec.tac.roomDb.NotificationItemDao;
import com.jalrotec.tac.rss.RssFeedFragment;
import com.jalrotec.tac.subTabMenu.TabMenuFragment;
import com.jalrotec.tac.tutorial.TutorialActivity;
import com.jalrotec.tac.utils.StringUtils;
import com.jalrotec.tac.web.WebViewFragment;
import com.jalrotec.tac.youtube.SeparatorDecoration;
import com.jalrotec.tac.youtube.YouTubeActivity;
import com.jalrotec.tac.youtube.YouTubeListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing AppConstants brings the constants used unqualified below into scope: the MENU_TYPE_
 * values, the state list preference keys, SETTINGS_ROOT_NAME and the reward URL parts.
 */
public class HomeActivity extends BaseActivity implements AppConstants {

    /**
     * Set in initSettingsData and taken again from AppCore when a reward settings answer arrives,
     * before the new reward JSON is stored on it. checkAppStatePath and buildTabNavigation resolve
     * menu ids through it, and onPreInit reads the menu location type from it.
     */
    public AppSettings mAppSettings;
    /**
     * Breadcrumb of screen titles that is joined for screen tracking. replaceFragment resets it,
     * addFragment appends to it (an empty entry for a screen pushed with no title) and popFragment
     * drops the last entry.
     */
    public List<String> currentScreen = new ArrayList<>();
    RelativeLayout mProgressView;
    ImageView mAnimateView;
    RelativeLayout mainLayer;
    ImageButton menuListBackButton;
    NavigationView navigationView;
    private RelativeLayout headerBar;
    private ImageView menuImage;
    public ImageView settingsIcon;
    public ImageView shareFileIcon;
    private ImageView backImage;
    private ScrollView sideMenu_scrollView;
    private LinearLayout sideMenu_container;
    private RelativeLayout sideMenu_topBar;
    private View sideMenu_topBar_separator;
    private ImageView sideMenu_topBar_icon;
    private ImageView mBtnNext;
    private ImageView mBtnPrev;
    /**
     * Holds one view per drawer row, in the order buildSideMenuList added them, with nested rows
     * included. processSideMenuAction and sideMenuSubAction find rows by matching menu ids against
     * this list.
     */
    private ArrayList<SideMenuItemView> sideMenuItemViews;
    private ImageView headerIcon;
    private View headerBorder;
    private LinearLayout tabLayer;
    private View tabTopLine;
    private TabMenuItemView tabItem_01;
    private TabMenuItemView tabItem_02;
    private TabMenuItemView tabItem_03;
    private TabMenuItemView tabItem_04;
    private TabMenuItemView tabItem_05;
    /**
     * Fixed by onPreInit before loadUI runs. True builds the drawer and false builds the tab bar;
     * the back stack listener and the list menu case of menuAction also branch on it.
     */
    private boolean useDrawMenu;
    /**
     * The overlay that lists a menu's sub-menus through menuListAdapter. processTabMenuAction
     * shows it for the more tab, and each drawer or tab choice hides it first.
     */
    private RelativeLayout menuListLayer;
    private RelativeLayout menuListTopBar;
    private RecyclerView menuListView;
    private TextView menuListTitle;
    private MenuListAdapter menuListAdapter;
    private DrawerLayout drawerLayout;
    /**
     * True while the list layer shows a list menu opened from a row of the more list. In that mode
     * the layer's back button hands control to the fifth tab item instead of simply hiding the
     * layer.
     */
    private boolean isMoreMenuList;
    /**
     * The fifth tab when the settings have more than five tab menus: it lists the tab menus from
     * the fifth on. Not part of the menu tree.
     */
    private Menu moreMenu;
    /**
     * Set by setWebViewFragment and by the website cases of both menu action methods.
     */
    private WebViewFragment webViewFragment;
    /**
     * The WebView that the header's previous and next buttons drive. It is only set through
     * setWebView.
     */
    private WebView webView;
    /**
     * Recorded by setPdfReadyToShare. The header share button is shown only when this is true and
     * the caller also asks to show it.
     */
    private boolean isPdfReadyToShare = false;

    public void setWebViewFragment(WebViewFragment webViewFragment) {
        this.webViewFragment = webViewFragment;
    }

    public void setWebView(WebView view) {
        webView = view;
    }

    /**
     * Called from onAttachFragment when a TabMenuFragment attaches while app state restoring is
     * on.
     */
    public AppStateListener appStateListener;

    /**
     * Any false argument hides the share button. replaceFragment, addFragment and the back stack
     * listener hide it again, so it stays visible only until the next navigation or back stack
     * change.
     */
    public void setPdfReadyToShare(boolean isReady, boolean show) {
        this.isPdfReadyToShare = isReady;
        if (this.isPdfReadyToShare && show) {
            shareFileIcon.setVisibility(View.VISIBLE);
        } else {
            shareFileIcon.setVisibility(View.GONE);
        }
    }


    public void setAppStateListener(AppStateListener listener) {
        appStateListener = listener;
    }

    /**
     * Assigned in checkFragmentState and used by the settings dialog, the keyboard lookup and the
     * store links. Those uses all run from later clicks, after onCreate has finished.
     */
    private Context mContext;
    private RequestQueue requestQueue;

    /**
     * Marks both reward settings requests and names their log lines; cancelAll in onDestroy
     * matches on this tag.
     */
    static final String REQ_TAG = "RW_SETTING";

    /**
     * Turns app state restoring on only when the UI setting isRememberLastOpened is exactly the
     * string "true". A null value, an empty value or any other text leaves it off, and the method
     * then returns before touching preferences. When restoring is on, it copies the string kept
     * under COPY_APP_STATE_LIST into APP_STATE_LIST in AppCore's rootPrefs; onCreate calls it
     * before AppCore.getStoredAppState.
     */
    private void getDataForAppState() {
        AppCore.getInstance().isAppStateMaintain = (AppCore.getInstance().getUiSettings().isRememberLastOpened() != null && !AppCore.getInstance().getUiSettings().isRememberLastOpened().isEmpty() && AppCore.getInstance().getUiSettings().isRememberLastOpened().equals("true"));
        if (!AppCore.getInstance().isAppStateMaintain) return;
        // The default is the empty string, so when no copy was saved, APP_STATE_LIST is
        // overwritten with an empty value.
        String copiedState = AppCore.getInstance().rootPrefs.getString(COPY_APP_STATE_LIST, "");
        SharedPreferences.Editor editor = AppCore.getInstance().rootPrefs.edit();
        editor.putString(APP_STATE_LIST, copiedState);
        // apply updates the in-memory preferences at once and writes to disk in the background. A
        // read through the same SharedPreferences object right afterwards therefore already sees
        // the copied value.
        editor.apply();
    }

    /**
     * The call order matters. The copied path is put in place before getStoredAppState loads it,
     * and setupUI binds views before anything styles or shows them. mAppSettings is set before
     * checkAppStatePath resolves ids through it, and onPreInit picks drawer or tabs before loadUI
     * builds them. The back stack listener is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getDataForAppState();
        // Only the two reward settings requests use this queue. It is obtained with the
        // application context.
        requestQueue = RequestQueueSingleton.getInstance(this.getApplicationContext()).getRequestQueue();
        setContentView(R.layout.activity_home);
        AppCore.getInstance().getStoredAppState();
        setupUI();
        initSettingsData();
        checkAppStatePath();
        onPreInit();
        loadUI();
        checkFragmentState();
    }

    // Walks the stored state path: ids for top-level menus, then sub-menu positions; clears the state if it no longer resolves.
    private void checkAppStatePath() {
        // Checks that the stored path still resolves against the current settings. The first value
        // is always a menu id, so currentMenu is non-null whenever the position branch runs.
        // Example with path [12, 40, 2]: 12 is looked up by id. If menu 12 has type 4, then 40 is
        // also looked up by id. If menu 40 has type 9, then 2 is read as an index into menu 40's
        // subMenuList.
        List<Integer> statePath = AppCore.getInstance().appStoredStateList;
        Menu currentMenu = null;
        boolean isSearchMenu = true;
        // With an empty path the walk is skipped, and the navigation builders then open their
        // default first item.
        if (statePath.size() > 0) {

            for (Integer value : statePath) {
                // A value is looked up as a menu id while the last resolved menu's type makes
                // isNextStateValueMenuId return true. Otherwise the value is read as an index into the
                // current menu's subMenuList.
                if (isSearchMenu) {
                    Log.d("HomeActivityAppState", "onCreate: isSearchBy Menu " + value);
                    currentMenu = mAppSettings.findMenuWithID(value);
                    if (currentMenu == null) {
                        Log.d("HomeActivityAppState", "onCreate: Path break");
                        // The path no longer fits the menus, so the in-memory list and both stored
                        // copies are emptied. buildDrawNavigation or buildTabNavigation then find
                        // no stored id and open their defaults.
                        AppCore.getInstance().appStoredStateList.clear();
                        // These writes go through getSharedPreferences(SETTINGS_ROOT_NAME), not
                        // through AppCore's rootPrefs.
                        SharedPreferences sPrefs = getSharedPreferences(SETTINGS_ROOT_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sPrefs.edit();
                        editor.putString(COPY_APP_STATE_LIST, "");
                        editor.putString(APP_STATE_LIST, "");
                        editor.apply();
                        // The walk stops at the first unresolved value, and later values are not
                        // checked.
                        break;
                    }
                    isSearchMenu = isNextStateValueMenuId(currentMenu.menuTypeId);
                    Log.d("HomeActivityAppState", "onCreate: isSearchMenu " + isSearchMenu);

                } else {
                    Log.d("HomeActivityAppState", "onCreate: isSearchBy Position "+value);
                    // An index outside subMenuList, or a null list, leaves currentMenu
                    // unchanged. The null check below only trips on a null element.
                    if (currentMenu.subMenuList != null && currentMenu.subMenuList.size() > value) {
                        currentMenu = currentMenu.subMenuList.get(value);
                    }
                    if (currentMenu == null) {
                        Log.d("HomeActivityAppState", "onCreate: Path break");
                        AppCore.getInstance().appStoredStateList.clear();
                        SharedPreferences sPrefs = getSharedPreferences(SETTINGS_ROOT_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sPrefs.edit();
                        editor.putString(COPY_APP_STATE_LIST, "");
                        editor.putString(APP_STATE_LIST, "");
                        editor.apply();
                        break;
                    }
                    isSearchMenu = isNextStateValueMenuId(currentMenu.menuTypeId);
                    Log.d("HomeActivityAppState", "onCreate: isSearchMenu " + isSearchMenu);
                }


            }

        }
    }

    /**
     * Besides the back stack, this method assigns mContext and, outside demo mode, runs the update
     * prompt and then the rating prompt. Each prompt returns early on its own settings, so zero,
     * one or both dialogs may open.
     */
    private void checkFragmentState() {

        final FragmentManager manager = getSupportFragmentManager();

        // On every back stack change the header buttons are rebuilt from scratch: the menu, back,
        // settings and share buttons are all hidden first. While any screen is pushed, only the
        // back button returns, and the drawer is locked shut so a swipe cannot open it over a
        // pushed screen.
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                if (manager != null) {
                    int count = manager.getBackStackEntryCount();

                    menuImage.setVisibility(View.GONE);
                    backImage.setVisibility(View.GONE);
                    settingsIcon.setVisibility(View.GONE);
                    shareFileIcon.setVisibility(View.GONE);

                    if (count > 0) {
                        FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(count - 1);
                        String fName = entry.getName();
                        backImage.setVisibility(View.VISIBLE);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        // At the root in drawer mode, the menu button returns and the drawer
                        // unlocks. The settings button comes back only when a visible
                        // RWHomeFragment is among the current fragments. In tab mode the root
                        // header shows none of these buttons.
                        if (useDrawMenu) {
                            menuImage.setVisibility(View.VISIBLE);
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                            for (Fragment fragment : manager.getFragments()) {
                                if (fragment instanceof RWHomeFragment && fragment.isVisible()) {
                                    settingsIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        });

        mContext = this;

        if (!AppCore.isDemoMode()) {
            showUpdateDialog();
            showRateDialog();
        }

    }

    public void replaceFragment(Fragment fragment, String tag) {
        replaceFragment(fragment, tag, null);
    }

    /**
     * Sets a new root screen in main_layer without adding a back stack entry. Existing entries
     * stay, so processTabMenuAction pops them before a tab opens. The breadcrumb restarts with
     * title, or stays empty when title is null or empty. The settings button is shown only for the
     * reward home screen.
     */
    public void replaceFragment(Fragment fragment, String tag, String title) {

        currentScreen.clear();
        if (title != null && !title.isEmpty()) {
            currentScreen.add(title);
        }

        if (fragment instanceof RWHomeFragment) {
            settingsIcon.setVisibility(View.VISIBLE);
        } else {
            settingsIcon.setVisibility(View.GONE);
        }
        shareFileIcon.setVisibility(View.GONE);
        // All-false arguments dim both web buttons, so setStatusWebViewButton ends with both of
        // them GONE.
        setStatusWebViewButton(false, false, false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_layer, fragment);
        // A server answer (the reward settings) can open the screen after the app went to the
        // background and its state was saved.
        ft.commitAllowingStateLoss();
    }


    /**
     * Runs for each fragment attached to this activity. Only a TabMenuFragment triggers
     * onAppStateCall, and only while app state restoring is on; nothing happens when no listener
     * has been set.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

        if (AppCore.getInstance().isAppStateMaintain) {
            if (appStateListener != null) {
                if (childFragment instanceof TabMenuFragment) {
                    appStateListener.onAppStateCall();
                }
            }

        }

    }

    /**
     * Undoes one addFragment. It drops the last breadcrumb entry, pops the top back stack entry
     * and removes the last item of AppCore's local state stack; an empty breadcrumb or an empty
     * local stack is left as it is. popBackStack is asynchronous, so the screen goes on the
     * fragment manager's next pass, and the back stack listener updates the header then.
     */
    public void popFragment() {
        if (currentScreen.size() > 0) {
            currentScreen.remove(currentScreen.size() - 1);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        ft.commit();
        fragmentManager.popBackStack();

        if (AppCore.getInstance().appLocalStateList.size() > 0) {
            AppCore.getInstance().removeLocalStackItem();
        }

    }

    public void addFragment(Fragment fragment, String tag) {
        addFragment(fragment, tag, null);
    }

    /**
     * Pushes fragment over the current screen in main_layer and records the transaction on the
     * back stack under tag. The back button reads that name to decide whether to unwind the reward
     * screens as a group.
     */
    public void addFragment(Fragment fragment, String tag, String title) {
        // Every pushed screen adds one entry, so popFragment drops that screen's and not its parent's.
        currentScreen.add(title != null ? title : "");
        // The web navigation and share buttons start hidden on each pushed screen.
        setStatusWebViewButton(false, false, false);
        shareFileIcon.setVisibility(View.GONE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        ft.add(R.id.main_layer, fragment);
        ft.addToBackStack(tag);
        // As in replaceFragment, a server answer can push the screen after the state was saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * Fetches the reward settings, then pushes the reward login screen when AppCore has no reward
     * token, or the reward home screen when it has one, so back returns to the page that asked.
     * The spinner is hidden in every outcome: on success; when the settings key is missing, where
     * the JSONException is printed and no screen opens; and on a network error, which shows an
     * Error toast.
     */
    private void readRewardSettingInPage() {

        // REWARD_BASE_URL is a format string that takes the API path and then the app id.
        String url = String.format(REWARD_BASE_URL, REWARD_SETTING_API, AppCore.getInstance().getAppSettings().getAppID());
        showProgress(true);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.w(REQ_TAG, "Got Redeem History");

                        try {
                            String details = response.getString("settings");
                            //update appsetting, rwsettings
                            mAppSettings = AppCore.getInstance().getAppSettings();
                            mAppSettings.setRewardSettingJson(details);

                            if (AppCore.getInstance().getRewardToken() == null) {
                                addFragment(new RewardLoginFragment(), "Rw_Login_Frm");
                            } else {
                                addFragment(new RWHomeFragment(), "Rw_Home_Frm");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showProgress(false);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                        showProgress(false);
                    }
                });

        jsonObjectRequest.setTag(REQ_TAG);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sends the same request, with the same outcomes, as readRewardSettingInPage, but the chosen
     * reward screen replaces the root screen. menuAction uses it for a top-level reward menu.
     */
    private void readRewardSetting() {

        String url = String.format(REWARD_BASE_URL, REWARD_SETTING_API, AppCore.getInstance().getAppSettings().getAppID());
        showProgress(true);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.w(REQ_TAG, "Got Redeem History");

                        try {
                            String details = response.getString("settings");
                            //update appsetting, rwsettings
                            mAppSettings = AppCore.getInstance().getAppSettings();
                            mAppSettings.setRewardSettingJson(details);

                            if (AppCore.getInstance().getRewardToken() == null) {
                                replaceFragment(new RewardLoginFragment(), "Rw_Login_Frm");
                            } else {
                                replaceFragment(new RWHomeFragment(), "Rw_Home_Frm");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showProgress(false);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                        showProgress(false);
                    }
                });

        jsonObjectRequest.setTag(REQ_TAG);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * isShow chooses VISIBLE or INVISIBLE, and INVISIBLE keeps the buttons' space in the header.
     * prevEnabled and nextEnabled enable or dim the previous and next buttons independently.
     */
    public void setStatusWebViewButton(boolean isShow, boolean prevEnabled, boolean nextEnabled) {
        if (isShow) {
            mBtnPrev.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.VISIBLE);
        } else {
            mBtnPrev.setVisibility(View.INVISIBLE);
            mBtnNext.setVisibility(View.INVISIBLE);
        }

        if (prevEnabled) {
            mBtnPrev.setAlpha(1f);
            mBtnPrev.setEnabled(true);
        } else {
            mBtnPrev.setAlpha(0.5f);
            mBtnPrev.setEnabled(false);
        }

        if (nextEnabled) {
            mBtnNext.setAlpha(1f);
            mBtnNext.setEnabled(true);
        } else {
            mBtnNext.setAlpha(0.5f);
            mBtnNext.setEnabled(false);
        }

        // When neither direction is enabled, the pair is removed from the layout whatever isShow
        // said. For example, (true, true, false) shows both buttons with next at half opacity, and
        // (true, false, false) ends with both GONE. 0.5f is exact in float, so the compare with
        // 0.5 matches the alpha set above.
        if (mBtnPrev.getAlpha() == 0.5 && mBtnNext.getAlpha() == 0.5) {
            mBtnPrev.setVisibility(View.GONE);
            mBtnNext.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the header, progress, drawer, tab and menu list views and wires their clicks. It must
     * run after setContentView and before loadUI uses the tab and list views.
     */
    private void setupUI() {

        mProgressView = findViewById(R.id.progress_view);
        mAnimateView = findViewById(R.id.animateView);
        mProgressView.setVisibility(View.GONE);

        mBtnNext = findViewById(R.id.btn_next);
        mBtnPrev = findViewById(R.id.btn_prev);
        mBtnNext.setVisibility(View.INVISIBLE);
        mBtnPrev.setVisibility(View.INVISIBLE);

        // The previous and next buttons act on the WebView last handed to setWebView.
        mBtnPrev.setOnClickListener(view -> {
            webView.goBack();
        });

        mBtnNext.setOnClickListener(view -> {
            webView.goForward();
        });

        setupSideMenu();

        headerBar = findViewById(R.id.header_bar);
        headerIcon = findViewById(R.id.header_icon);
        headerBorder = findViewById(R.id.header_border_bottom);

        mainLayer = findViewById(R.id.main_layer);
        menuImage = findViewById(R.id.btn_menu);
        menuImage.setOnClickListener(view -> drawerLayout.openDrawer(Gravity.START));

        backImage = findViewById(R.id.btn_back);
        // The header back button and the system back key, through onBackPressed, share this
        // handler. Screens pushed under the names RESULT_FRM, OTP_FRM or REST_PASS_FRM unwind the
        // whole stack instead of going back one step. A result screen leads to the reward home,
        // and an OTP or password reset screen leads to the reward login.
        backImage.setOnClickListener(view -> {
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();

            if (count > 0) {
                String fName = fm.getBackStackEntryAt(count - 1).getName();

                if (fName.equals("RESULT_FRM")) {
                    // popBackStack is asynchronous, so the count does not change inside this loop
                    // and one pop is queued per entry. For example, with three entries, three pops
                    // are queued.
                    for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                        fm.popBackStack();
                    }
                    replaceFragment(new RWHomeFragment(), "Rw_Home_Frm");
                } else if (fName.equals("OTP_FRM") || fName.equals("REST_PASS_FRM")) {
                    for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                        fm.popBackStack();
                    }
                    replaceFragment(new RewardLoginFragment(), "Rw_Login_Frm");
                } else {
                    // Any other screen goes back one step, and the progress spinner is hidden as
                    // well.
                    popFragment();
                    showProgress(false);
                }
            }
        });

        settingsIcon = findViewById(R.id.btn_setting);
        // Hides the soft keyboard of the focused view, if there is one, before opening the reward
        // settings dialog.
        settingsIcon.setOnClickListener(view -> {

            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            new RwSettingDialog(mContext).show();
        });
        settingsIcon.setVisibility(View.GONE);

        shareFileIcon = findViewById(R.id.btn_share_file);
        // Shares the PDF saved as temp.pdf in the app's internal files directory. Other apps
        // receive it as a FileProvider content URI under the authority "package name plus
        // .provider", with a temporary read grant. A missing file makes the tap do nothing, and
        // any exception, such as getUriForFile rejecting the path, is only printed.
        shareFileIcon.setOnClickListener(view -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            try {
                 File file = new File(this.getFilesDir(), "temp.pdf");
                 if(file.exists())
                 {
                     shareIntent.setType("application/pdf");
                     shareIntent.putExtra(Intent.EXTRA_STREAM,
                             FileProvider.getUriForFile(this, this.getPackageName() + ".provider", file));
                     shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                     startActivity(Intent.createChooser(shareIntent, "Share File"));
                 }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // In the initial header the menu button is shown and the back button hidden; updateMenu
        // and the back stack listener change both later.
        menuImage.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);

        tabLayer = findViewById(R.id.tab_layer);
        tabTopLine = findViewById(R.id.view_tab_layout_top_line);
        tabItem_01 = findViewById(R.id.tab_item_01);
        tabItem_02 = findViewById(R.id.tab_item_02);
        tabItem_03 = findViewById(R.id.tab_item_03);
        tabItem_04 = findViewById(R.id.tab_item_04);
        tabItem_05 = findViewById(R.id.tab_item_05);

        menuListLayer = findViewById(R.id.menu_list_layer);
        menuListBackButton = findViewById(R.id.menu_list_top_back);
        menuListTopBar = findViewById(R.id.menu_list_top_bar);
        menuListTitle = findViewById(R.id.menu_list_title);
        menuListView = findViewById(R.id.menu_recycler);
        // The list's own size does not depend on its rows, so adapter changes need not relayout
        // the RecyclerView itself.
        menuListView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        menuListView.setLayoutManager(mLayoutManager);

        SeparatorDecoration decoration = new SeparatorDecoration(this, Color.WHITE, 1.0f);
        menuListView.addItemDecoration(decoration);

        // In the more-list mode set by processTabMenuAction, back hands control to the fifth tab's
        // click handler; otherwise it only hides the layer.
        menuListBackButton.setOnClickListener(view -> {
            if (isMoreMenuList) {
                tabItem_05.onClick(null);
            } else {
                menuListLayer.setVisibility(View.GONE);
            }
        });

        // The adapter starts with no menus; processTabMenuAction fills it with the chosen menu and
        // its sub-menus.
        menuListAdapter = new MenuListAdapter(null, this);

        menuListView.setAdapter(menuListAdapter);

        // Styling runs last because it needs the header views and icons bound above.
        applyCSS();
    }

    /**
     * Binds only the drawer views; buildDrawNavigation fills and styles them later, and only in
     * drawer mode.
     */
    private void setupSideMenu() {
        navigationView = findViewById(R.id.navigationView);

        drawerLayout = findViewById(R.id.drawer);

        sideMenu_topBar = findViewById(R.id.menu_top_panel);
        sideMenu_topBar_icon = findViewById(R.id.menu_top_icon);
        sideMenu_topBar_separator = findViewById(R.id.menu_top_separator);
        sideMenu_container = findViewById(R.id.menu_form_container);
        sideMenu_scrollView = findViewById(R.id.menu_form);

    }

    /**
     * Colours and sizes the header from UiSettings. A changed layout height takes effect only
     * after requestLayout, so that call follows each height change. The menu icon colour tints the
     * menu, back and share buttons and both web buttons. The header icon loads through Picasso
     * only when a URL is set.
     */
    private void applyCSS() {
        UiSettings uiSettings = AppCore.getInstance().getUiSettings();
        headerBar.setBackgroundColor(uiSettings.getHeader_color());//header background
        headerBar.getLayoutParams().height = uiSettings.getHeader_height();
        headerBar.requestLayout();

        headerBorder.setBackgroundColor(uiSettings.getHeader_borderBottom_color());
        headerBorder.getLayoutParams().height = uiSettings.getHeader_borderBottom_height();
        headerBorder.requestLayout();

        menuImage.setColorFilter(uiSettings.getMenuIcon_color());
        backImage.setColorFilter(uiSettings.getMenuIcon_color());
        mBtnPrev.setColorFilter(uiSettings.getMenuIcon_color());
        shareFileIcon.setColorFilter(uiSettings.getMenuIcon_color());
        mBtnNext.setColorFilter(uiSettings.getMenuIcon_color());

        String url = uiSettings.getHeader_icon();
        if (url != null) {
            Picasso.get().load(Uri.parse(url)).into(headerIcon);
        }

        mBtnNext.setColorFilter(uiSettings.getMenuIcon_color());
        mBtnPrev.setColorFilter(uiSettings.getMenuIcon_color());
    }

    /**
     * Builds the drawer rows from the top-level menus, styles the drawer from UiSettings and then
     * opens one first screen. Rows are scanned in order, and the first row that qualifies is
     * opened. With a stored path, that is the row whose menu id equals the path's first value, and
     * the value is then consumed. Without one, it is the first row, or the first sub-menu of a
     * submenu-type row. If no row's id matches the stored value, nothing opens here.
     */
    private void buildDrawNavigation() {

        ArrayList<Menu> list = AppCore.getInstance().getAppSettings().getMenuArrayList();
        UiSettings uiSettings = AppCore.getInstance().getUiSettings();

        sideMenu_topBar.setBackgroundColor(uiSettings.getSideMenu_main_backgroundColor());
        sideMenu_topBar.getLayoutParams().height = uiSettings.getHeader_height();
        sideMenu_topBar.requestLayout();

        String url = uiSettings.getSideMenu_main_sideMenuImg();
        if (url != null) {
            Picasso.get().load(Uri.parse(url)).into(sideMenu_topBar_icon);
        }

        sideMenu_topBar_separator.setBackgroundColor(uiSettings.getSideMenu_main_borderBottom_color());
        sideMenu_topBar_separator.getLayoutParams().height = uiSettings.getSideMenu_main_borderBottom_height();
        sideMenu_topBar_separator.requestLayout();

        sideMenu_scrollView.setBackgroundColor(uiSettings.getSideMenu_main_nonSelectedColor());

        if (sideMenuItemViews != null) {
            sideMenuItemViews.clear();
        }
        sideMenuItemViews = new ArrayList<>();

        buildSideMenuList(list, false,
                uiSettings.getSideMenu_main_paddingLeft(),
                uiSettings.getSideMenu_main_paddingTop(),
                uiSettings.getSideMenu_main_paddingRight(),
                uiSettings.getSideMenu_main_paddingBottom());

        boolean isFirstShow = true;
        Menu firstShowItem = null;
        for (int i = 0; i < sideMenuItemViews.size(); i++) {
            SideMenuItemView view = sideMenuItemViews.get(i);
            // Every expandable row starts collapsed. Only submenu-type rows scanned before the
            // first screen opens are expanded again.
            if (view.getExpandable()) {
                view.setExpanded(false);
            }

            Menu m = view.getMenuInfo();

            if (isFirstShow) {
                if (m.type.equals(MENU_TYPE_SUBMENU)) {
                    view.setExpanded(true);
                    if (AppCore.getInstance().appStoredStateList.size() > 0) {
                        if (m.id == AppCore.getInstance().appStoredStateList.get(0)) {
                            processSideMenuAction(m);
                            AppCore.getInstance().removeStoredStackItem();
                            isFirstShow = false;
                        }
                    } else {
                        // An empty submenu opens nothing, and the scan continues with the next
                        // row.
                        if (m.subMenuList.size() > 0) {
                            Menu firstSub = m.subMenuList.get(0);
                            processSideMenuAction(firstSub);
                            isFirstShow = false;
                        }
                    }
                } else {
                    if (AppCore.getInstance().appStoredStateList.size() > 0) {
                        if (m.id == AppCore.getInstance().appStoredStateList.get(0)) {
                            processSideMenuAction(m);
                            AppCore.getInstance().removeStoredStackItem();
                            isFirstShow = false;
                        }
                    } else {
                        processSideMenuAction(m);
                        isFirstShow = false;
                    }
                }
            }

            // Separately from the first screen, the first tutorial menu marked first_view is
            // remembered. It opens only while AppCore reports that the tutorial has not been
            // shown, and setTutorialShown then marks it as shown.
            if (firstShowItem == null && m.menuTypeId == MENU_TYPE_TUTORIAL && m.first_view) {
                firstShowItem = m;
            }
        }

        if (firstShowItem != null && !AppCore.getInstance().getTutorialShown()) {
            processSideMenuAction(firstShowItem);
            AppCore.getInstance().setTutorialShown(true);
        }

    }

    /**
     * Adds one row per menu, depth first, so each list menu's children follow it directly in the
     * container and in sideMenuItemViews. Only list menus that are not full screen get nested
     * rows. Children indent by the parent's left padding, plus the menu's own css left padding,
     * plus the sub-menu left padding; top, right and bottom padding come from the sub-menu
     * settings alone. For example, pl 16, menu padding 8 and sub padding 12 give the children a
     * left padding of 36.
     */
    private void buildSideMenuList(ArrayList<Menu> list, boolean isSub, int pl, int pt, int pr, int pb) {

        for (int i = 0; i < list.size(); i++) {

            Menu m = list.get(i);
            SideMenuItemView view = new SideMenuItemView(this);
            // The last flag marks the final row of each list, including nested lists.
            view.setMenu(m, isSub, pl, pt, pr, pb, i == (list.size() - 1));
            sideMenu_container.addView(view);
            sideMenuItemViews.add(view);

            if (m.menuTypeId == MENU_TYPE_LIST_MENU && !m.isFullScreen) {
                if (m.subMenuList != null) {
                    UiSettings uiSettings = AppCore.getInstance().getUiSettings();
                    int subPl = pl + m.menu_css.paddingLeft + uiSettings.getSideMenu_sub_paddingLeft();
                    int subPt = uiSettings.getSideMenu_sub_paddingTop();
                    int subPr = uiSettings.getSideMenu_sub_paddingRight();
                    int subPb = uiSettings.getSideMenu_sub_paddingBottom();
                    buildSideMenuList(m.subMenuList, true, subPl, subPt, subPr, subPb);
                }
            }
            // Notification menus sync their channels as their row is built, including nested ones.
            if (m.menuTypeId == MENU_TYPE_NOTIFICATION) {
                syncNotificationChannels(m);
            }

        }

    }

    /**
     * Opens a drawer choice as a new root screen. AppCore's local state stack is reset to this
     * menu id alone, the list layer is hidden, and the matching row is highlighted while the
     * others are cleared. menuAction then opens the menu and the drawer closes. A null menu does
     * nothing. Tutorial menus leave the highlight as it was, since they start their own activity.
     */
    public void processSideMenuAction(Menu m) {
        if (m == null) {
            return;
        }
        if (AppCore.getInstance().appLocalStateList.size() > 0) {
            AppCore.getInstance().clearLocalStack();
        }
        AppCore.getInstance().addLocalStackItem(m.id);

        menuListLayer.setVisibility(View.GONE);
        if (m.menuTypeId != MENU_TYPE_TUTORIAL) {
            if (sideMenuItemViews != null) {
                for (int i = 0; i < sideMenuItemViews.size(); i++) {
                    SideMenuItemView view = sideMenuItemViews.get(i);
                    if (m.id == view.getMenuId()) {
                        view.setSelected(true);
                    } else {
                        view.setSelected(false);
                    }
                }
            }
        }

        menuAction(m);
        drawerLayout.closeDrawers();


    }

    /**
     * index is the 1-based tab to highlight. An index of 0 means the call comes from a row of the
     * more list: no tab changes, and a list menu switches on more-list mode. Any index above 5
     * highlights the fifth tab. For example, a restored menu that is seventh in the tab list
     * arrives with index 7 and lights tab five.
     */
    public void processTabMenuAction(Menu m, int index) {
        menuListLayer.setVisibility(View.GONE);
        isMoreMenuList = false;
        // A tab opens as the root screen: the screens pushed over the previous tab go.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // The local state stack restarts from this tab's menu id.
        if (AppCore.getInstance().appLocalStateList.size() > 0) {
            AppCore.getInstance().clearLocalStack();
        }
        AppCore.getInstance().addLocalStackItem(m.id);

        if (index > 0) {
            tabItem_01.setTabSelected(false);
            tabItem_02.setTabSelected(false);
            tabItem_03.setTabSelected(false);
            tabItem_04.setTabSelected(false);
            tabItem_05.setTabSelected(false);

            switch (index) {
                case 1:
                    tabItem_01.setTabSelected(true);
                    break;
                case 2:
                    tabItem_02.setTabSelected(true);
                    break;
                case 3:
                    tabItem_03.setTabSelected(true);
                    break;
                case 4:
                    tabItem_04.setTabSelected(true);
                    break;
                case 5:
                    tabItem_05.setTabSelected(true);
                    break;
                default:
                    tabItem_05.setTabSelected(true);
                    break;
            }
        } else {
            if (m.menuTypeId == MENU_TYPE_LIST_MENU) {
                isMoreMenuList = true;
            }
        }

        // The "more" tab, and a type 4 menu opened from its list, show their menus in the list
        // layer over the current screen.
        if (m == moreMenu || isMoreMenuList) {
            menuListTitle.setText(m.title);
            menuListAdapter.setMenuInfo(m);
            menuListAdapter.setMenuList(m.subMenuList);
            menuListLayer.setVisibility(View.VISIBLE);
            return;
        }

        // Any other tab opens its menu as the root screen.
        menuAction(m);
    }

    private void closeAllSubMenu(Menu menu) {

        if (menu.subMenuList != null) {
            for (int i = 0; i < menu.subMenuList.size(); i++) {

                Menu m = menu.subMenuList.get(i);
                if (sideMenuItemViews != null) {

                    for (int j = 0; j < sideMenuItemViews.size(); j++) {

                        SideMenuItemView itemView = sideMenuItemViews.get(j);

                        if (m.id == itemView.getMenuId() && itemView.getExpandable()) {
                            itemView.setExpanded(false);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the drawer rows of the menu's direct sub-menus, each matched by id, with the
     * first matching row per sub-menu used. When showing, a child whose getCurrentShowing is true
     * is expanded again. When hiding, each expandable child is also collapsed. A null sub-menu
     * list does nothing.
     */
    public void sideMenuSubAction(Menu menu, boolean willShow) {

        if (menu.subMenuList != null) {
            for (int i = 0; i < menu.subMenuList.size(); i++) {

                Menu m = menu.subMenuList.get(i);
                if (sideMenuItemViews != null) {

                    for (int j = 0; j < sideMenuItemViews.size(); j++) {

                        SideMenuItemView itemView = sideMenuItemViews.get(j);

                        if (m.id == itemView.getMenuId()) {

                            if (willShow) {
                                itemView.setVisibility(View.VISIBLE);
                                if (itemView.getCurrentShowing()) {
                                    itemView.setExpanded(true);
                                }
                            } else {
                                itemView.setVisibility(View.GONE);
                                if (itemView.getExpandable()) {
                                    itemView.setExpanded(false);
                                }
                            }

                            break;
                        }
                    }
                }
            }
        }

    }

    public void onLoading(View v) {

    }

    /**
     * Opens a menu chosen inside a screen. Most types are pushed with addFragment, so back returns
     * to that screen, while sub tab, image and button menus replace the root screen. Unlike in
     * menuAction, a list menu always opens, a website titled exactly "Rewards Program" goes to the
     * reward flow, and the reward flow pushes its screen instead of replacing the root.
     */
    public void menuActionInPage(Menu m) {
        // A row of the "more" list opens like a tab; the list's adapter then adds the id again.
        if (menuListLayer.getVisibility() == View.VISIBLE) {
            processTabMenuAction(m, 0);
            AppCore.getInstance().removeLocalStackItem();
            return;
        }
        showProgress(false);

        switch (m.menuTypeId) {
            case MENU_TYPE_ANIMATED_PANEL:
                addFragment(AnimPanelsFragment.newInstance(m.id, false), "HOME_FRM", m.title);
                break;

            case MENU_TYPE_SINGLE_VIDEO:

                // Video and tutorial menus start their own activities, and the breadcrumb restarts
                // at their title for tracking.
                currentScreen.clear();
                currentScreen.add(m.title);
                String videoId = StringUtils.getVideoIDFromYouTubeLink(m.value);
                Intent intent = new Intent(this, YouTubeActivity.class);
                intent.putExtra("video_url", videoId);
                intent.putExtra("video_title", m.title);
                startActivity(intent);
                break;

            case MENU_TYPE_VIDEO_LIST:
                addFragment(YouTubeListFragment.newInstance(m.id, false), "YouTubeList_Frm", m.title);
                break;

            case MENU_TYPE_LIST_MENU:
                addFragment(MenuListFragment.newInstance(m.id, false), "MenuList_Frm", m.title);
                break;

            case MENU_TYPE_RSS_FEED:
                addFragment(RssFeedFragment.newInstance(m.id, false), "Rss_Frm", m.title);
                break;

            case MENU_TYPE_NOTIFICATION:
                addFragment(NotificationListFragment.newInstance(m.id), "Notification_Frm", m.title);
                break;

            case MENU_TYPE_GOOGLE_PICASSA:

                // The Picasa value is a JSON object whose album_id is passed on. Malformed JSON or
                // a missing key is logged and no screen opens, though tracking below still runs.
                String albumValue = m.value;
                try {
                    JSONObject albumJson = new JSONObject(albumValue);
                    String albumStr = albumJson.getString("album_id");
                    //then pass the string to the fragment
                    Log.d("My App", albumJson.toString());
                    addFragment(PicasaFragment.newInstance(albumStr), "Google_Frm", m.title);

                } catch (Throwable t) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + albumValue + "\"");
                }
                break;

            case MENU_TYPE_PDF:
                addFragment(PdfViewFragment.newInstance(m.value, m.pdf_share), "PDFView_Frm", m.title);
                break;

            case MENU_TYPE_Website:
                if (m.title.equals("Rewards Program")) {
                    readRewardSettingInPage();
                } else {
                    String url = m.value;
                    // A null url returns at once, so neither the screen tracking nor the analytics
                    // event below is sent.
                    if (url == null) return;
                    webViewFragment = WebViewFragment.newInstance(url, m.id, m.title, false);
                    addFragment(webViewFragment, "WebView_Frm", m.title);
                }
                break;
            case MENU_TYPE_TUTORIAL:

                currentScreen.clear();
                currentScreen.add(m.title);
                intent = new Intent(this, TutorialActivity.class);
                intent.putExtra("menu_id", m.id);
                startActivity(intent);

                break;
            case MENU_TYPE_CONTACT_FORM:
                addFragment(ContactFragment.newInstance(m.id), "Contact_Frm", m.title);
                break;
            case MENU_TYPE_CONTENT_FORM:
                addFragment(ContentViewFragment.newInstance(m.id), "Content_Frm", m.title);
                break;

            case MENU_TYPE_REWARD_PROGRAM:
                readRewardSettingInPage();
                break;
            case MENU_TYPE_SUB_TAB_MENU:
                // The first sub-menu's id is added to the local state stack before the tab screen
                // is created.
                if (m.subMenuList.size() > 0) {
                    AppCore.getInstance().addLocalStackItem(m.subMenuList.get(0).id);
                }
                replaceFragment(TabMenuFragment.Companion.newInstance(m.id), "SUB_TAB_MENU_Frm", m.title);
                break;
            case MENU_TYPE_IMAGE_MENU:

                replaceFragment(ImageMenuFragment.Companion.newInstance(m.id, false), "IMAGE_MENU_Frm", m.title);
                break;

            case MENU_TYPE_BUTTON_MENU:
                replaceFragment(ButtonMenuFragment.Companion.newInstance(m.id, false), "BUTTON_MENU_Frm", m.title);
                break;
            case MENU_TYPE_CONTENT_EDITOR:
                addFragment(ContentEditorFragment.Companion.newInstance(m.contentUrl,m.id, m.title, false), "CONTENT_EDITOR_Frm", m.title);
                 break;
        }

        // The breadcrumb is joined with arrows for screen tracking. For example, [Home, "", News]
        // is tracked as "Home -> News", and an empty breadcrumb sends nothing.
        String screenStr = "";
        for (String s : currentScreen) {
            // The entry of a screen pushed with no title names nothing.
            if (s.isEmpty()) continue;
            if (screenStr.isEmpty()) {
                screenStr = s;
            } else {
                screenStr += " -> " + s;
            }
        }
        if (!screenStr.isEmpty()) {
            CoreApplication.getInstance().trackScreenName(screenStr);
        }

        // The event is logged for every menu that reaches this point, whether or not a screen
        // opened.
        AppCore.getInstance().getTacAnalytics().logEvent("open_item", m.id, m.type, m.title);

    }

    // Menu types whose next value in the stored state path is also a menu id, not a sub-menu position.
    private boolean isNextStateValueMenuId(int menuType) {
        boolean isSearch = false;
        switch (menuType) {
            case MENU_TYPE_ANIMATED_PANEL:
            case MENU_TYPE_LIST_MENU:
            case MENU_TYPE_SUB_TAB_MENU:
            case MENU_TYPE_IMAGE_MENU:
            case MENU_TYPE_BUTTON_MENU:
                isSearch = true;
                break;
            default:
                break;

        }
        return isSearch;
    }


    /**
     * Opens a top-level menu from the drawer or a tab, either as the root screen through
     * replaceFragment or, for videos and tutorials, as an activity. A list menu opens a screen in
     * tab mode or when it is full screen. In drawer mode, a list menu that is not full screen
     * opens nothing, because buildSideMenuList already placed its children as drawer rows.
     */
    private void menuAction(Menu m) {
        showProgress(false);

        switch (m.menuTypeId) {
            case MENU_TYPE_ANIMATED_PANEL:
                replaceFragment(AnimPanelsFragment.newInstance(m.id, false), "HOME_FRM", m.title);
                break;

            case MENU_TYPE_SINGLE_VIDEO:
                currentScreen.clear();
                currentScreen.add(m.title);
                String videoId = StringUtils.getVideoIDFromYouTubeLink(m.value);
                Intent intent = new Intent(this, YouTubeActivity.class);
                intent.putExtra("video_url", videoId);
                intent.putExtra("video_title", m.title);
                startActivity(intent);

                break;

            case MENU_TYPE_VIDEO_LIST:
                replaceFragment(YouTubeListFragment.newInstance(m.id, false), "YouTubeList_Frm", m.title);
                break;

            case MENU_TYPE_LIST_MENU:
                if (!useDrawMenu) {
                    replaceFragment(MenuListFragment.newInstance(m.id, false), "MenuList_Frm", m.title);
                }
                if (m.isFullScreen) {
                    replaceFragment(MenuListFragment.newInstance(m.id, false), "MenuList_Frm", m.title);
                }
                break;

            case MENU_TYPE_RSS_FEED:
                replaceFragment(RssFeedFragment.newInstance(m.id, false), "Rss_Frm", m.title);
                break;

            case MENU_TYPE_NOTIFICATION:
                replaceFragment(NotificationListFragment.newInstance(m.id), "Notification_Frm", m.title);
                break;
            case MENU_TYPE_GOOGLE_PICASSA:
                String albumValue = m.value;
                try {
                    JSONObject albumJson = new JSONObject(albumValue);
                    String albumStr = albumJson.getString("album_id");
                    //then pass the string to the fragment
                    Log.d("My App", albumJson.toString());
                    replaceFragment(PicasaFragment.newInstance(albumStr), "Google_Frm", m.title);

                } catch (Throwable t) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + albumValue + "\"");
                }
                break;

            case MENU_TYPE_PDF:
                replaceFragment(PdfViewFragment.newInstance(m.value, m.pdf_share), "PDFView_Frm", m.title);
                break;

            case MENU_TYPE_Website:
                String url = m.value;
                // A null url returns before tracking and the analytics event, as in
                // menuActionInPage.
                if (url == null) return;
                webViewFragment = WebViewFragment.newInstance(url, m.id, m.title, false);
                replaceFragment(webViewFragment, "WebView_Frm", m.title);
                break;

            case MENU_TYPE_TUTORIAL:
                currentScreen.clear();
                currentScreen.add(m.title);
                intent = new Intent(this, TutorialActivity.class);
                intent.putExtra("menu_id", m.id);
                startActivity(intent);
                break;
            case MENU_TYPE_CONTACT_FORM:
                replaceFragment(ContactFragment.newInstance(m.id), "Contact_Frm", m.title);
                break;
            case MENU_TYPE_CONTENT_FORM:
                replaceFragment(ContentViewFragment.newInstance(m.id), "Content_Frm", m.title);
                break;

            case MENU_TYPE_REWARD_PROGRAM:
                // The breadcrumb is set here because the reward screen opens only when the request
                // answers. The tracking below runs first, with this title.
                currentScreen.clear();
                currentScreen.add(m.title);
                readRewardSetting();
                break;
            case MENU_TYPE_SUB_TAB_MENU:
                // Seeds the local state stack with the first sub-menu's id, when there is one,
                // before the tab screen opens.
                if (m.subMenuList != null && m.subMenuList.size() > 0) {
                    AppCore.getInstance().addLocalStackItem(m.subMenuList.get(0).id);
                }
                replaceFragment(TabMenuFragment.Companion.newInstance(m.id), "SUB_TAB_MENU_Frm", m.title);
                break;
            case MENU_TYPE_IMAGE_MENU:

                replaceFragment(ImageMenuFragment.Companion.newInstance(m.id, false), "IMAGE_MENU_Frm", m.title);
                break;

            case MENU_TYPE_BUTTON_MENU:
                replaceFragment(ButtonMenuFragment.Companion.newInstance(m.id, false), "BUTTON_MENU_Frm", m.title);
                break;
            case MENU_TYPE_CONTENT_EDITOR:
                replaceFragment(ContentEditorFragment.Companion.newInstance(m.contentUrl,m.id, m.title, false), "CONTENT_EDITOR_Frm", m.title);
                break;
        }

        // This is the same breadcrumb join as in menuActionInPage. In the reward case it sends the
        // title set above before the reward screen exists.
        String screenStr = "";
        for (String s : currentScreen) {
            // The entry of a screen pushed with no title names nothing.
            if (s.isEmpty()) continue;
            if (screenStr.isEmpty()) {
                screenStr = s;
            } else {
                screenStr += " -> " + s;
            }
        }
        if (!screenStr.isEmpty()) {
            CoreApplication.getInstance().trackScreenName(screenStr);
        }

        AppCore.getInstance().getTacAnalytics().logEvent("open_item", m.id, m.type, m.title);

    }


    /**
     * Syncs a type 6 menu's notification channels with both OneSignal tags and the local table.
     */
    private void syncNotificationChannels(Menu m) {
        NotificationItemDao dao = AppDatabase.getAppDatabase(this).NotificationItemDao();
        List<NotificationItem> notificationItems = dao.getAll();
        List<NotificationItem> insertItems = new ArrayList<>();
        // Tags of channels the user turned off are first deleted from OneSignal, using the table
        // as it stood before this sync.
        for (NotificationItem item : notificationItems) {
            if (!item.isEnabled()) {
                OneSignal.deleteTag(item.getChannel_key());
            }
        }
        ArrayList<String> valueList = m.valueList;
        // Each valueList entry is a JSON object with key, value and default_subscription_status.
        // An entry missing any of these is printed and skipped, so it drops out of the table.
        for (String str : valueList) {
            try {
                JSONObject json = new JSONObject(str);
                String channel_key = json.getString("key");
                String channel_name = json.getString("value");
                int default_subscription_status = json.getInt("default_subscription_status");

                NotificationItem item = new NotificationItem(channel_key, channel_name);
                // A new channel is on only when its default status is 1. A stored channel with the
                // same name, compared ignoring case, keeps the user's earlier choice instead. For
                // example, a stored "News" that is off and a configured "news" with status 1 stays
                // off.
                item.setEnabled(default_subscription_status == 1);

                for (NotificationItem notiItem : notificationItems) {
                    if (notiItem.getChannel_name().equalsIgnoreCase(channel_name)) {
                        item.setEnabled(notiItem.isEnabled());
                    }
                }
                insertItems.add(item);
                if (item.isEnabled()) {
                    OneSignal.sendTag(channel_key, channel_name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The table is replaced as a whole, so after this call it holds exactly the channels
        // parsed from this menu.
        dao.deleteAll();
        dao.insertAll(insertItems);
    }

    /**
     * Builds the bottom tab bar from the top-level menus whose tab_show is "1", in settings order.
     * Up to five tab items are filled. With more than five candidates, the fifth item becomes the
     * more menu, which lists candidates five onwards. The first tab, or the tab of the stored
     * path's first id, is opened before tabs two to five are filled.
     */
    private void buildTabNavigation() {

        UiSettings uiSettings = AppCore.getInstance().getUiSettings();

        ArrayList<Menu> list = AppCore.getInstance().getAppSettings().getMenuArrayList();
        ArrayList<Menu> tabList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            Menu m = list.get(i);
            // Null entries in the menu list are skipped.
            if (m != null) {
                if (m.tab_show.contentEquals("1")) {
                    tabList.add(m);
                }
                // The tab bar syncs the notification channels as the drawer does.
                if (m.menuTypeId == MENU_TYPE_NOTIFICATION) {
                    syncNotificationChannels(m);
                }
            }
        }

        int total = tabList.size();
        if (total > 5) {
            total = 5;
        }

        tabLayer.setBackgroundColor(uiSettings.getTabMenu_backgroundColor());
        tabLayer.getLayoutParams().height = uiSettings.getTabMenu_height();
        tabTopLine.setBackgroundColor(uiSettings.getTabMenu_top_line_color());
        tabTopLine.getLayoutParams().height = uiSettings.getTabMenu_top_line_height();
        tabTopLine.requestLayout();

        // The weight sum is the number of tab candidates capped at five; for example, three
        // candidates give 3 and eight give 5.
        tabLayer.setWeightSum(total);


        if (tabList.size() > 0) {
            Menu m = tabList.get(0);

            tabItem_01.updatePage(m, false, 1);
            int pos = 0;
            // With a stored path, its first id is consumed and that menu opens. checkAppStatePath
            // already emptied the path if this id did not resolve, so findMenuWithID finds a menu
            // here. pos is the id's place in the tab list, or 0 when the menu is not a tab.
            // moreMenu is still unset during this call, so a restored menu beyond the fifth tab
            // opens directly as the root screen, with tab five lit.
            if (AppCore.getInstance().appStoredStateList.size() > 0) {
                int menuId = AppCore.getInstance().appStoredStateList.get(0);
                AppCore.getInstance().removeStoredStackItem();
                m = mAppSettings.findMenuWithID(menuId);
                for (int i = 0; i < tabList.size(); i++) {
                    Menu search = tabList.get(i);
                    if (search.id == menuId) {
                        pos = i;
                        break;
                    }
                }
            }
            processTabMenuAction(m, pos + 1);

        }

        if (1 < tabList.size()) {
            Menu m = tabList.get(1);
            tabItem_02.updatePage(m, false, 2);
        }

        if (2 < tabList.size()) {
            Menu m = tabList.get(2);
            tabItem_03.updatePage(m, false, 3);
        }

        if (3 < tabList.size()) {
            Menu m = tabList.get(3);
            tabItem_04.updatePage(m, false, 4);
        }

        if (4 < tabList.size()) {
            Menu m = tabList.get(4);
            // With more than five candidates, the fifth item becomes the more menu, with id -1 and
            // the list menu type; its sub-menus are candidates five onwards, copied out of
            // tabList. For example, seven candidates put candidates five, six and seven in the
            // more list.
            if (tabList.size() > 5) {
                moreMenu = new Menu();
                moreMenu.id = -1;
                moreMenu.menuTypeId = MENU_TYPE_LIST_MENU;
                moreMenu.title = getString(R.string.nav_more);
                moreMenu.subMenuList = new ArrayList<>(tabList.subList(4, tabList.size()));
                tabItem_05.updatePage(moreMenu, true, 5);
            } else {
                tabItem_05.updatePage(m, false, 5);
            }
        }

    }


    /**
     * Switches the chrome between the two modes. Drawer mode unlocks the drawer, shows the menu
     * button and hides the tab bar. Tab mode locks the drawer shut, hides the menu button and
     * shows the tab bar. The list layer is hidden in both modes.
     */
    private void updateMenu(boolean useDrawer) {

        if (useDrawer) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            menuImage.setVisibility(View.VISIBLE);
            tabLayer.setVisibility(View.GONE);
            tabTopLine.setVisibility(View.GONE);
            menuListLayer.setVisibility(View.GONE);

        } else {

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            menuImage.setVisibility(View.GONE);
            tabLayer.setVisibility(View.VISIBLE);
            tabTopLine.setVisibility(View.VISIBLE);

            menuListLayer.setVisibility(View.GONE);

        }

    }

    /**
     * In demo mode, an empty menu list raises a notice that cannot be cancelled. Navigation is
     * still built afterwards, and with no menus it opens nothing.
     */
    private void loadUI() {
        updateMenu(useDrawMenu);

        if (AppCore.isDemoMode()) {
            if (AppCore.getInstance().getAppSettings().getMenuArrayList().size() == 0) {
                new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("Oops!")
                        .setMessage("There are not any menu items. Please add menu items to view preview.")
                        .setPositiveButton("OK", (di, i) -> {
                            di.dismiss();
                        })
                        .create().show();
            }
        }

        if (useDrawMenu) {
            buildDrawNavigation();
        } else {
            buildTabNavigation();
        }
    }

    private void initSettingsData() {
        mAppSettings = AppCore.getInstance().getAppSettings();
    }

    /**
     * Only a menu location type of 1 selects the drawer; any other value gives the tab bar.
     */
    private void onPreInit() {
        useDrawMenu = false;
        if (mAppSettings.getMenu_location_type() == 1) {
            useDrawMenu = true;
        }
    }

    @Override
    protected void onDestroy() {
        // The reward settings answers open screens in this activity, so none is delivered after it.
        requestQueue.cancelAll(REQ_TAG);
        super.onDestroy();
    }

    /**
     * An open drawer takes the first back press. Otherwise, while the header back button is
     * visible, which the back stack listener keeps true whenever entries exist, back runs that
     * button's handler. At the root, the default activity back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawers();
                return;
            }
        }
        if (backImage.getVisibility() == View.VISIBLE) {
            backImage.performClick();
        } else {
            super.onBackPressed();
        }
    }

    public void showProgress(final Boolean show) {
        showProgressView(this, mProgressView, mAnimateView, show);
    }

    /**
     * Shows or hides the full-screen progress view. A request to show it while it is already
     * visible returns at once, so the spin is not restarted. Showing spins mAnimateView 350
     * degrees about its centre every 1500 ms, repeating forever with a linear interpolator. Hiding
     * sets the view GONE and clears that animation. A null progress view throws AssertionError, so
     * this must not run before setupUI.
     */
    private void showProgressView(Context context, RelativeLayout mProgressView, ImageView mAnimateView, final Boolean show) {

        if (mProgressView != null && mProgressView.getVisibility() == View.VISIBLE && show) {
            return;
        }

        Animation anim = null;
        if (show) {
            anim = AnimationUtils.loadAnimation(context, R.anim.fadein);
            if (mProgressView != null) {
                mProgressView.setVisibility(View.VISIBLE);

                RotateAnimation rotate = new RotateAnimation(0.0f, 350.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                LinearInterpolator lin = new LinearInterpolator();
                rotate.setInterpolator(lin);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setDuration(1500);

                if (mAnimateView != null) {
                    mAnimateView.startAnimation(rotate);
                }

            } else {
                throw new AssertionError("Object cannot be null");
            }

        } else {

            anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
            if (mProgressView != null) {

                mProgressView.setVisibility(View.GONE);

                if (mAnimateView != null) {
                    mAnimateView.setAnimation(null);
                }

            } else {
                throw new AssertionError("Object cannot be null");
            }
        }

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Reads auto_upgrade_popup from AppCore's popup settings JSON. It shows an upgrade prompt that
     * cannot be cancelled when isShow is true and the configured android version is above this
     * app's version. Malformed JSON or any missing key is printed, and no prompt appears.
     */
    private void showUpdateDialog() {
        String json = AppCore.getInstance().getPopupSettingJson();
        try {
            JSONObject popupSettings = new JSONObject(json);
            JSONObject jsonObject = popupSettings.getJSONObject("auto_upgrade_popup");
            String title = jsonObject.getString("title");
            String msg = jsonObject.getString("message");
            boolean isShow = jsonObject.getBoolean("isShow");
            String buttonName = jsonObject.getString("buttonName");

            JSONObject applicationJson = jsonObject.getJSONObject("application");
            JSONObject androidJson = applicationJson.getJSONObject("android");
            final double latestVersion = androidJson.getDouble("version");

            if (!isShow) {
                return;
            }

            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String versionName = pinfo.versionName;
                int versionCode = pinfo.versionCode;

                // Compared as numbers on the major.minor part of versionName, so "5.4.1" counts as
                // 5.4. Example: "2.10" parses to 2.1, which is below a configured 2.5, so the prompt
                // is shown.
                if (latestVersion <= Double.parseDouble(versionName.replaceFirst("^(\\d+(\\.\\d+)?).*", "$1"))) {
                    return;
                }

                androidx.appcompat.app.AlertDialog dlg = new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle(title)
                        .setCancelable(false)
                        .setMessage(msg)
                        .setNegativeButton(buttonName, (di, i) -> {
                        })
                        .create();
                // getButton returns the dialog's button only after show, so the listener is
                // swapped in afterwards. Setting it this way replaces the default listener that
                // dismisses the dialog, so the prompt stays open after the store page opens.
                dlg.show();

                dlg.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE).setOnClickListener(view -> {
                    final String appPackageName = mContext.getApplicationContext().getPackageName();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                });
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads rate_popup and shows the rating prompt only when four conditions hold: isShow is true,
     * the user has not opted out through AppCore, uses_until_prompt is positive, and the launch
     * count is a multiple of it.
     */
    private void showRateDialog() {
        String json = AppCore.getInstance().getPopupSettingJson();
        try {
            JSONObject popupSettings = new JSONObject(json);
            JSONObject jsonObject = popupSettings.getJSONObject("rate_popup");
            boolean isShow = jsonObject.getBoolean("isShow");

            if (!isShow) {
                return;
            }

            boolean isNeverShow = AppCore.getInstance().getNotShowRateDlgFlag();

            if (isNeverShow) {
                return;
            }

            int usesUntilPrompt = jsonObject.getInt("uses_until_prompt");
            int launchedCount = AppCore.getInstance().getLaunchCount();
            boolean isRateDialogDue = false;

            // For example, with uses_until_prompt 5, launches 5, 10 and 15 prompt and launch 7
            // does not; a value of 0 or below never prompts, and the check on it also avoids a
            // modulo by zero.
            if (usesUntilPrompt > 0 && (launchedCount % usesUntilPrompt == 0)) {
                isRateDialogDue = true;
            }

            if (!isRateDialogDue) {
                return;
            }

            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            String rateThisApp = jsonObject.getString("rateThisButton");
            String cancelButton = jsonObject.getString("cancelButton");
            String remindLaterButton = jsonObject.getString("remindLaterButton");

            // Remind later does nothing, so the prompt returns at the next multiple. The neutral
            // button records the opt-out through setNoRateOption, and the positive button opens
            // this app's store listing. The dialog can be cancelled, and cancelling acts like
            // remind later.
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(remindLaterButton, (di, i1) -> {
                        //remind later
                    })
                    .setNeutralButton(cancelButton, (di, i1) -> {
                        //never show
                        AppCore.getInstance().setNoRateOption();
                    })
                    .setPositiveButton(rateThisApp, (di, i1) -> {

                        final String appPackageName = mContext.getApplicationContext().getPackageName();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

                    })
                    .show();

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
