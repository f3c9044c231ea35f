/*
 * Draws one cell of the tab bar and forwards its clicks, with the tab's index, to
 * HomeActivity.processTabMenuAction. updatePage binds a menu and styles the cell from UiSettings.
 * Text color, icon tint and background are all built as selectors keyed on Android's selected
 * state. Because of that, setTabSelected only has to flip the selected flag on the three child
 * views to switch the tab's appearance. The "more" tab shows a bundled icon; other tabs load their
 * icon from the menu's URL with Picasso.
 */
package com.jalrotec.tac.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.squareup.picasso.Picasso;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.home.HomeActivity;
import com.jalrotec.tac.model.UiSettings;
import com.jalrotec.tac.utils.FontUtils;

public class TabMenuItemView extends RelativeLayout implements View.OnClickListener {
    Menu menuInfo;
    View rootView;
    RelativeLayout tabBackgroundView;
    ImageView iconView;
    TextView titleView;
    boolean isMoreTab;
    int index;

    HomeActivity parentContext;
    /**
     * Static, so all tabs share one font thread, separate from the one SideMenuItemView uses.
     */
    private static Handler mHandler = null;

    public TabMenuItemView(Context context) {
        super(context);
        initialize(context);
    }

    public TabMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        processAttributeSet(attrs);
        initialize(context);
    }

    public TabMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        processAttributeSet(attrs);
        initialize(context);
    }

    private void processAttributeSet(AttributeSet attrs) {

    }

    private void initialize(Context context) {
        rootView = inflate(context, R.layout.menu_tab_item, this);
        // The cast throws ClassCastException unless the view is created with a HomeActivity
        // context.
        parentContext = (HomeActivity) context;
        tabBackgroundView = rootView.findViewById(R.id.tab_item_01);
        iconView = rootView.findViewById(R.id.tab_icon);
        titleView = rootView.findViewById(R.id.tab_title);
        rootView.setOnClickListener(this);
    }

    /**
     * Can be called again to rebind the cell. The stored index is what onClick later sends to
     * processTabMenuAction.
     */
    public void updatePage(Menu menuInfo, boolean isMoreTab, int index) {
        this.menuInfo = menuInfo;
        this.isMoreTab = isMoreTab;
        this.index = index;

        UiSettings uiSettings = AppCore.getInstance().getUiSettings();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, uiSettings.getTabMenu_fontSize());
        ColorStateList tabtextColorStateList = tabFontSelector(uiSettings.getTabMenu_fontColor(), uiSettings.getTabMenu_selectedFontColor());

        // In icon-only mode the title is hidden and no font download is requested.
        if (uiSettings.isTabMenu_icon_only()) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setTextColor(tabtextColorStateList);

            titleView.setText(this.menuInfo.title);
            FontUtils.requestDownload(uiSettings.getTabMenu_fontName(),
                    titleView, parentContext, getHandlerThreadHandler());
        }

        tabBackgroundView.setBackground(getStateListDrawable(uiSettings.getTabMenu_backgroundColor(), uiSettings.getTabMenu_selectedTabColor()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later have the platform tint method; older versions go through the
            // AndroidX compat helper.
            iconView.setImageTintList(tabtextColorStateList);
        } else {
            ImageViewCompat.setImageTintList(iconView, tabtextColorStateList);
        }

        // An icon size of 0 counts as unset and becomes 28. The value goes straight into the
        // layout params, so a setting of 40 gives a 40 by 40 pixel icon.
        int tabIconSize = 28;
        if (uiSettings.getTabMenu_iconSize() != 0) {
            tabIconSize = uiSettings.getTabMenu_iconSize();
        }

        iconView.getLayoutParams().height = tabIconSize;
        iconView.getLayoutParams().width = tabIconSize;
        iconView.requestLayout();

        if (isMoreTab)
            iconView.setImageResource(R.drawable.icon_more);
        else {
            // A null menu_icon loads nothing, so a rebound cell keeps whatever image it already
            // showed.
            if (this.menuInfo.menu_icon != null) {
                Picasso.get().load(Uri.parse(this.menuInfo.menu_icon)).into(iconView);
            }
        }
    }


    /**
     * Entry order matters, because the first matching state set wins. The empty set matches every
     * state, so the selected entry must come before it.
     */
    public static ColorStateList tabFontSelector(int normalStateColorCode, int selectedStateColorCode) {
        int[][] status = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = new int[]{
                selectedStateColorCode,
                normalStateColorCode
        };
        return new ColorStateList(status, colors);
    }


    /**
     * Same ordering rule as tabFontSelector: the selected state goes first and the empty catch-all
     * last.
     */
    public static StateListDrawable getStateListDrawable(int normalStateColorCode, int selectedStateColorCode) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(
                new int[]{android.R.attr.state_selected},
                new ColorDrawable(selectedStateColorCode)
        );
        stateListDrawable.addState(
                new int[]{},
                new ColorDrawable(normalStateColorCode)
        );
        return stateListDrawable;
    }

    @Override
    public void onClick(View v) {
        // Clicks before updatePage has supplied a menu are ignored.
        if (menuInfo == null)
            return;
        parentContext.processTabMenuAction(menuInfo, index);
    }

    /**
     * The three child views use the selectors set in updatePage, so their selected flag alone
     * changes the text color, icon tint and background.
     */
    public void setTabSelected(boolean selected) {
        titleView.setSelected(selected);
        iconView.setSelected(selected);
        tabBackgroundView.setSelected(selected);
    }

    // Lazily starts a background thread used for font downloads, shared by every tab for the life
    // of the process.
    private Handler getHandlerThreadHandler() {
        if (mHandler == null) {
            HandlerThread fontThread = new HandlerThread("fonts");
            fontThread.start();
            mHandler = new Handler(fontThread.getLooper());
        }
        return mHandler;
    }
}
