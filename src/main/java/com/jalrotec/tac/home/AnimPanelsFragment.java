/*
 * Shows a menu's sub-menus as a vertical column of AnimatedPanelItemView rows, built in
 * onCreateView from the Menu that onCreate looks up by id. Every row's image load, whether it
 * succeeds, fails or has no image, calls onSuccess, which counts the reports. When the count
 * equals the number of rows, onSuccess may replay a stored click and then runs a scale animation
 * that makes the hidden rows visible. For tab menus the replay also needs setUserVisibleHint to
 * have marked the fragment visible.
 */
package com.jalrotec.tac.home;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.entities.KenburnSettings;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.common.fragment.HomeFragment;
import com.jalrotec.tac.utils.StringUtils;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class AnimPanelsFragment extends HomeFragment implements AnimPanelAdapter.SuccessResponse {
    private static final String ARG_MENU_ID = "menu_index";
    private static final String ARG_IS_TAB_MENU = "is_tab_menu";
    private Menu currentMenu;
    /**
     * Kept in the arguments Bundle and read back in onCreate, so each instance has its own value.
     */
    private boolean isFromTabMenu = false;
    private int loadedImageCount = 0;
    private boolean isFragmentVisible = false;
    /**
     * Id of a row whose click should be replayed, with -1 meaning none; onAppStateCall fills it
     * and a row click resets it.
     */
    private int menuClickId = -1;

    /**
     * Only the menu id and tab flag travel in the arguments; the Menu itself is looked up again in
     * onCreate.
     */
    public static AnimPanelsFragment newInstance(int menuId, boolean isTabMenu) {
        AnimPanelsFragment fragment = new AnimPanelsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MENU_ID, menuId);
        args.putBoolean(ARG_IS_TAB_MENU, isTabMenu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int menuID = getArguments().getInt(ARG_MENU_ID);
            isFromTabMenu = getArguments().getBoolean(ARG_IS_TAB_MENU);
            // parentActivity comes from HomeFragment; currentMenu stays null when there are no
            // arguments.
            currentMenu = parentActivity.mAppSettings.findMenuWithID(menuID);
        }
    }

    private LinearLayout mListLayout;
    private ArrayList<Menu> mProductsArray;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_animpanel, container, false);
        // Each view creation builds its rows again, so their image reports are counted from zero.
        loadedImageCount = 0;
        mListLayout = v.findViewById(R.id.list_layout);
        mListLayout.removeAllViews();
        KenburnSettings kenburnSettings = currentMenu.kbSettings;

        // The background colour is applied as stored, without the RGBA conversion the item views
        // use for title colours.
        v.setBackgroundColor(kenburnSettings.kbPanelScreenBgColor);
        mListLayout.setPadding(kenburnSettings.panelPaddingLeft, kenburnSettings.panelPaddingTop, kenburnSettings.panelPaddingRight, kenburnSettings.panelPaddingBottom);

        // A fresh list is assigned first so the clear inside loadProductList empties this
        // throwaway list; without it a second view creation would clear the previous
        // currentMenu.subMenuList itself.
        mProductsArray = new ArrayList<>();
        loadProductList();

        if (mProductsArray == null) {
            mProductsArray = new ArrayList<>();
        }
        // The first image report hides this again, not the last one. With no rows nothing
        // reports, so it is not shown.
        parentActivity.showProgress(!mProductsArray.isEmpty());
        for (int i = 0; i < mProductsArray.size(); i++) {
            Menu tempMenu = mProductsArray.get(i);
            final AnimatedPanelItemView view = new AnimatedPanelItemView(parentActivity);
            // setLastCell, setUIParams and setDimension must all precede setMenu, which styles the
            // row at once and reads these values only then.
            if (i == mProductsArray.size() - 1) {
                view.setLastCell(true);
            }
            view.setUIParams(currentMenu.kbSettings);
            view.setDimension(AppCore.getInstance().getDeviceWidth());
            view.successResponse = AnimPanelsFragment.this;
            view.setMenu(tempMenu);
            // The menu id as tag lets viewPerformClick find this row with findViewWithTag.
            view.setTag(tempMenu.id);
            // Rows stay hidden until StartAnimation makes them visible.
            view.setVisibility(View.INVISIBLE);
            mListLayout.addView(view);
            // A click opens the row's menu through the activity, pushes its id onto the local
            // stack and clears any pending replay id.
            view.setOnClickListener(v1 -> {
                Menu menuInfo = view.getMenuInfo();
                parentActivity.menuActionInPage(menuInfo);
                AppCore.getInstance().addLocalStackItem(menuInfo.id);
                menuClickId = -1;
            });

        }
        // Runs after every row has been added, since loading walks the layout's children.
        loadImageUrls();
        return v;
    }

    private void loadImageUrls() {
        int radius = currentMenu.kbSettings.kbBannerRadius;
        RoundedCornersTransformation cornersTransformation = new RoundedCornersTransformation(radius, 0);
        for (int i = 0; i < mListLayout.getChildCount(); i++) {
            AnimatedPanelItemView view = (AnimatedPanelItemView) mListLayout.getChildAt(i);
            Menu tempMenuInfo = view.getMenuInfo();
            if (tempMenuInfo != null) {
                // Every child reports exactly once, on success, on error or immediately when it
                // has no image, so loadedImageCount can reach the list size.
                if (tempMenuInfo.image != null && tempMenuInfo.image.length() != 0) {
                    Picasso.get().load(Uri.parse(tempMenuInfo.image))
                            .transform(cornersTransformation)
                            .fit()
                            .into(view.imgViewContent, new Callback() {
                                @Override
                                public void onSuccess() {
                                    AnimPanelsFragment.this.onSuccess();
                                }

                                @Override
                                public void onError(Exception e) {
                                    // A failed load counts as a report too, so one broken image
                                    // does not hold back the animation.
                                    AnimPanelsFragment.this.onSuccess();
                                }
                            });
                } else {
                    // Reported synchronously, so if no row has an image the count can complete and
                    // the animation run while onCreateView is still building the view.
                    onSuccess();
                    view.imgViewContent.setImageResource(R.drawable.no_image);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the list makes any image callbacks arriving after destruction fail the size
        // check in onSuccess.
        mListLayout.removeAllViews();
        mProductsArray = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadProductList() {
        if (mProductsArray != null)
            mProductsArray.clear();
        if (currentMenu != null) {
            mProductsArray = currentMenu.subMenuList;
        }
    }

    private void StartAnimation() {
        float fromScaleX = (float) currentMenu.kbSettings.kbAnim_ScaleFrom;
        float fromScaleY = (float) currentMenu.kbSettings.kbAnim_ScaleFrom;
        // Same millisecond conversion as the views' setUIParams: 3 seconds gives 3000.
        long animDuration = (long) StringUtils.getSecond(currentMenu.kbSettings.kbAnim_Duration) * 1000L;

        for (int i = 0; i < mListLayout.getChildCount(); i++) {
            AnimatedPanelItemView view = (AnimatedPanelItemView) mListLayout.getChildAt(i);
            view.setVisibility(View.VISIBLE);
            // Each panel scales from kbAnim_ScaleFrom to full size around its centre; with 1.2 it
            // starts at 120% and settles at 100%.
            ScaleAnimation animation = new ScaleAnimation(
                    fromScaleX, 1f,
                    fromScaleY, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(animDuration);
            // Keeps the final scale after the animation ends instead of snapping back.
            animation.setFillAfter(true);
            view.contentView.setAnimation(animation);
            animation.startNow();
        }
    }

    @Override
    public void onSuccess() {
        parentActivity.showProgress(false);
        loadedImageCount++;
        // This fires only when the count equals the size exactly. An empty list never reports, so
        // no animation runs.
        if (mProductsArray != null && loadedImageCount == mProductsArray.size()) {
            // A tab menu replays the stored click only while visible to the user, other menus
            // always try, and the animation runs either way.
            if (isFromTabMenu) {
                if (isFragmentVisible) viewPerformClick();
            } else {
                viewPerformClick();
            }
            StartAnimation();
        }

    }

    private void viewPerformClick() {
        // Only when the app keeps state: pops the next stored id and, if one was found, clicks the
        // row tagged with it.
        if (AppCore.getInstance().isAppStateMaintain) {
            onAppStateCall();
            if (menuClickId != -1) {
                View clickedView = mListLayout.findViewWithTag(menuClickId);
                clickedView.performClick();
            }
        }
    }

    @Override
    public void onAppStateCall() {
        // Takes the first stored id and has AppCore remove a stored item; with nothing stored,
        // menuClickId keeps its earlier value.
        if (AppCore.getInstance().appStoredStateList.size() > 0) {
            menuClickId = AppCore.getInstance().appStoredStateList.get(0);
            AppCore.getInstance().removeStoredStackItem();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recorded for onSuccess, which checks it before replaying a click in tab menus.
        isFragmentVisible = isVisibleToUser;
    }
}
