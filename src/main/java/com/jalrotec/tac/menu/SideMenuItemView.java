/*
 * Draws one row of the side menu and turns clicks into actions on the hosting HomeActivity. Rows
 * are styled from UiSettings, using either the main or the sub values depending on isSubMenu.
 * setMenu applies the fixed styling and decides whether the row is expandable (list-menu type).
 * updatePage reapplies the selection colors and the arrow state each time selection or expansion
 * changes. Clicking an expandable row toggles it and reports the new state through
 * sideMenuSubAction. Clicking any other row, or an expandable full-screen row, calls
 * processSideMenuAction.
 */
package com.jalrotec.tac.menu;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.constants.AppConstants;
import com.jalrotec.tac.home.HomeActivity;
import com.jalrotec.tac.model.UiSettings;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.FontUtils;

public class SideMenuItemView extends RelativeLayout implements View.OnClickListener, AppConstants {
    Menu menuInfo;
    View rootView;
    RelativeLayout containerView;
    ImageView iconView;
    TextView titleView;
    ImageView iconArrowView;
    View borderBottomView;
    HomeActivity parentContext;
    boolean isSubMenu;
    boolean isExpandable;
    boolean isSelected;
    boolean isExpanded;
    boolean isLast;
    boolean currentShowing = false;

    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;
    protected int arrowRotationAngleStart = 0;
    protected int arrowRotationAngleEnd = 180;
    /**
     * Static, so every SideMenuItemView shares one font thread. It is separate from the thread
     * TabMenuItemView keeps.
     */
    private static Handler mHandler = null;

    public SideMenuItemView(Context context) {
        super(context);
        initialize(context);
    }

    public SideMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        processAttributeSet(attrs);
        initialize(context);
    }

    public SideMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        processAttributeSet(attrs);
        initialize(context);
    }

    private void processAttributeSet(AttributeSet attrs) {

    }

    private void initialize(Context context) {
        rootView = inflate(context, R.layout.menu_side_item, this);
        // The cast throws ClassCastException unless the view is created with a HomeActivity
        // context.
        parentContext = (HomeActivity) context;
        containerView = rootView.findViewById(R.id.container);
        iconView = rootView.findViewById(R.id.icon);
        titleView = rootView.findViewById(R.id.title);
        iconArrowView = rootView.findViewById(R.id.icon_arrow);
        borderBottomView = rootView.findViewById(R.id.border_bottom);
        // Because this view is passed as the root, inflate returns this view, so the listener
        // covers the whole row.
        rootView.setOnClickListener(this);

        iconView.setVisibility(View.GONE);
        iconArrowView.setVisibility(View.GONE);

        isExpandable = false;
        isExpanded = false;
        isSelected = false;

    }

    /**
     * Padding is stored before initialPage applies it. initialPage must run before updatePage,
     * because it sets the isExpandable flag that updatePage reads.
     */
    public void setMenu(Menu menuInfo, boolean isSubMenu, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, boolean isLast) {
        this.isSubMenu = isSubMenu;
        this.isLast = isLast;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.menuInfo = menuInfo;

        titleView.setText(this.menuInfo.title);

        initialPage();
        updatePage();
    }

    public Menu getMenuInfo() {
        return menuInfo;
    }

    /**
     * Returns -1 until setMenu has supplied a menu.
     */
    public int getMenuId() {
        if (menuInfo == null) {
            return -1;
        }
        return menuInfo.id;
    }

    public boolean getExpandable() {
        return isExpandable;
    }

    /**
     * Only onClick changes this flag: true after a click expands the row, false after a click
     * collapses it. setExpanded leaves it untouched.
     */
    public boolean getCurrentShowing() {
        return currentShowing;
    }

    /**
     * Both branches apply the same steps and differ only in which UiSettings values they read. A
     * row is expandable exactly when its menuTypeId equals MENU_TYPE_LIST_MENU. The divider height
     * is written straight into the layout params, so the setting is taken as pixels.
     */
    private void initialPage() {
        UiSettings uiSettings = AppCore.getInstance().getUiSettings();
        iconArrowView.setColorFilter(uiSettings.getSideMenu_arrow_arrowColor());
        iconArrowView.requestLayout();

        borderBottomView.setVisibility(VISIBLE);

        if (!isSubMenu) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, uiSettings.getSideMenu_main_fontSize());
            FontUtils.requestDownload(uiSettings.getSideMenu_main_fontName(),
                    titleView, parentContext, getHandlerThreadHandler());
            containerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            if (menuInfo.menuTypeId == MENU_TYPE_LIST_MENU)
                isExpandable = true;
            else
                isExpandable = false;
            borderBottomView.getLayoutParams().height = uiSettings.getSideMenu_main_lineDividerHeight();
            borderBottomView.requestLayout();
            borderBottomView.setBackgroundColor(uiSettings.getSideMenu_main_lineDividerColor());
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, uiSettings.getSideMenu_sub_fontSize());
            FontUtils.requestDownload(uiSettings.getSideMenu_sub_fontName(),
                    titleView, parentContext, getHandlerThreadHandler());
            containerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            if (menuInfo.menuTypeId == MENU_TYPE_LIST_MENU)
                isExpandable = true;
            else
                isExpandable = false;
            borderBottomView.getLayoutParams().height = uiSettings.getSideMenu_sub_border_height();
            borderBottomView.requestLayout();
            borderBottomView.setBackgroundColor(uiSettings.getSideMenu_sub_border_color());

        }

    }

    private void updatePage() {
        UiSettings uiSettings = AppCore.getInstance().getUiSettings();

        if (!isSubMenu) {
            if (isSelected) {
                // The selected background is whatever ColorUtils.composite returns for the
                // selected color combined with the non-selected color.
                int currentSelectedColor = ColorUtils.composite(
                        uiSettings.getSideMenu_main_selectedColor(), uiSettings.getSideMenu_main_nonSelectedColor()
                );
                containerView.setBackgroundColor(currentSelectedColor);
                titleView.setTextColor(uiSettings.getSideMenu_main_selectedFontColor());
            } else {
                containerView.setBackgroundColor(uiSettings.getSideMenu_main_nonSelectedColor());
                titleView.setTextColor(uiSettings.getSideMenu_main_nonSelectedFontColor());
            }
        } else {
            if (isSelected) {
                int currentSelectedColor = ColorUtils.composite(
                        uiSettings.getSideMenu_sub_selectedColor(), uiSettings.getSideMenu_sub_nonSelectedColor()
                );
                containerView.setBackgroundColor(currentSelectedColor);
                titleView.setTextColor(uiSettings.getSideMenu_sub_selectedFontColor());
            } else {
                containerView.setBackgroundColor(uiSettings.getSideMenu_sub_nonSelectedColor());
                titleView.setTextColor(uiSettings.getSideMenu_sub_nonSelectedFontColor());
            }
        }

        // Full-screen expandable rows hide the arrow and skip sideMenuSubAction. Their clicks
        // reach processSideMenuAction from onClick instead.
        if (isExpandable) {
            if (!menuInfo.isFullScreen) {
                iconArrowView.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    // The arrow rotates to an absolute angle, 180 when expanded and 0 when
                    // collapsed, so repeated refreshes never add up.
                    ViewCompat.animate(iconArrowView).
                            rotation(arrowRotationAngleEnd)
                            .start();
                } else {
                    ViewCompat.animate(iconArrowView).
                            rotation(arrowRotationAngleStart)
                            .start();
                }
                // This runs on every refresh of an expandable, non-full-screen row, each time
                // passing the current expansion state. That includes calls from setMenu and
                // setSelected, and twice per click: once from setExpanded and once from the
                // updatePage after it.
                parentContext.sideMenuSubAction(menuInfo, isExpanded);
            } else {
                iconArrowView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before setMenu are ignored.
        if (menuInfo == null)
            return;
        if (isExpandable) {
            if (isExpanded) {
                currentShowing = false;
                setExpanded(false);
            } else {
                currentShowing = true;
                setExpanded(true);
            }
            updatePage();
            if (menuInfo.isFullScreen)
                parentContext.processSideMenuAction(menuInfo);
        } else {
            parentContext.processSideMenuAction(menuInfo);
        }
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
        updatePage();
    }

    /**
     * super is not called, so the selection shows only through the colors set in updatePage and
     * not through the view's own selected state.
     */
    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
        updatePage();
    }

    // Lazily starts a background thread used for font downloads.
    private Handler getHandlerThreadHandler() {
        // The first row's font request creates the thread, and every row shares it for the life
        // of the process.
        if (mHandler == null) {
            HandlerThread fontThread = new HandlerThread("fonts");
            fontThread.start();
            mHandler = new Handler(fontThread.getLooper());
        }
        return mHandler;
    }

}
