/*
 * Shows the sub-menus of one menu as a styled vertical list and can replay a stored click on one
 * of its rows. onCreate looks the menu up by the id in its arguments. onCreateView then styles the
 * list from that menu's css and binds a MenuListAdapter to its subMenuList, so it relies on
 * onCreate having found the menu. When app-state restoring is on, onViewCreated takes the first
 * stored menu id, finds the matching row, scrolls to it and clicks it. For tab menus this replay
 * only happens if setUserVisibleHint reported the fragment visible before the view was created.
 */
package com.jalrotec.tac.menu;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.common.fragment.HomeFragment;
import com.jalrotec.tac.home.MenuListAdapter;
import com.jalrotec.tac.utils.StringUtils;
import com.jalrotec.tac.youtube.SeparatorDecoration;

public class MenuListFragment extends HomeFragment {
	private static final String ARG_MENU_ID = "menu_id";
	private static final String ARG_VIDEO_TITLE = "video_title";
	private static final String ARG_VIDEO_URL = "video_url";
	private static final String ARG_IS_TAB_MENU = "is_tab_menu";
	private RecyclerView menuListView;
	private Menu currentMenu;
	/**
	 * Read from the arguments in onCreate, so each instance keeps the value its newInstance got.
	 */
	private boolean isFromTabMenu;
	/**
	 * Row index to click during state replay; -1 means no row. Only onAppStateCall sets it.
	 */
	private int performClickPosition = -1;
	private MenuListAdapter menuListAdapter;
	/**
	 * Kept up to date by setUserVisibleHint and read once in onViewCreated to decide whether a
	 * tab-menu instance replays the stored click.
	 */
	private boolean isFragmentVisible = false;

	/**
	 * The menu id and the tab-menu flag go into the arguments bundle.
	 */
	public static MenuListFragment newInstance(int menuId, boolean isTabMenu) {
		Bundle bundle = new Bundle();
		MenuListFragment menuListFragment = new MenuListFragment();
		bundle.putInt(ARG_MENU_ID, menuId);
		bundle.putBoolean(ARG_IS_TAB_MENU, isTabMenu);

		menuListFragment.setArguments(bundle);
		return menuListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			int menuId = getArguments().getInt(ARG_MENU_ID);
			isFromTabMenu = getArguments().getBoolean(ARG_IS_TAB_MENU);
			currentMenu = AppCore.getInstance().getAppSettings().findMenuWithID(menuId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu_list, container, false);

		menuListView = rootView.findViewById(R.id.menu_recycler);
        RelativeLayout menuListLayer = rootView.findViewById(R.id.menu_list_layer);
		menuListView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		menuListView.setLayoutManager(layoutManager);

		// The css border height is passed through StringUtils.getDPsFromPixels before it becomes
		// the separator thickness.
		int separatorHeight = StringUtils.getDPsFromPixels(parentActivity, currentMenu.menu_css.borderBottom_height);
		// A background color of 0 is treated as unset and falls back to white, so a fully
		// transparent black background cannot be chosen.
		menuListLayer.setBackgroundColor(currentMenu.menu_css.backgroundColor !=0 ? currentMenu.menu_css.backgroundColor: Color.WHITE );
		SeparatorDecoration sep = new SeparatorDecoration(parentActivity, currentMenu.menu_css.borderBottom_color, separatorHeight);
		menuListView.addItemDecoration(sep);
		menuListAdapter = new MenuListAdapter(currentMenu.subMenuList, parentActivity);

		menuListView.setAdapter(menuListAdapter);
		menuListAdapter.setMenuInfo(currentMenu);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // A non-tab list always attempts the replay. A tab list attempts it only if it was already
        // marked visible.
        if(isFromTabMenu){
			if(isFragmentVisible){
				performViewClick();
			}
		}else{
			performViewClick();
		}

	}

	/**
	 * On View performClick event
	 */
	private void performViewClick() {
		// The whole replay is skipped unless AppCore's isAppStateMaintain flag is set.
		if(AppCore.getInstance().isAppStateMaintain){
			onAppStateCall();
			if(performClickPosition != -1) {
				// The row is scrolled to first, so the pending layout pass makes its view holder even
				// when it lies below the rows that fit on screen; post defers the click until after
				// that pass. A holder the layout has not made yet gets no click.
				menuListView.scrollToPosition(performClickPosition);
				menuListView.post(() -> {
					RecyclerView.ViewHolder holder = menuListView.findViewHolderForAdapterPosition(performClickPosition);
					if (holder != null) holder.itemView.performClick();
				});
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isFragmentVisible = isVisibleToUser;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onAppStateCall() {
		// Only the head of the stored list is used. Every sub-menu is scanned, so if several share
		// the id the last one wins; if none matches, performClickPosition keeps its old value. For
		// example, stored ids [42, 7] and sub-menu ids [10, 42, 55] give position 1.
		// removeStoredStackItem is called whether or not a row matched.
		if(AppCore.getInstance().appStoredStateList.size() > 0){
			int storedMenuId= AppCore.getInstance().appStoredStateList.get(0);
			for (int i= 0; i < currentMenu.subMenuList.size(); i++){
				if(currentMenu.subMenuList.get(i).id == storedMenuId){
					performClickPosition = i;
				}
			}
			AppCore.getInstance().removeStoredStackItem();
		}
	}
}
