/*
 * Holds the app-wide settings as plain fields with getters and setters, and finds a menu by id in
 * the menu tree. The top-level menus in menuArrayList are the roots of that tree. findMenuWithID
 * searches it depth-first and goes down into subMenuList only for the five container menu types.
 * setMenuArrayList must be called before findMenuWithID, because the search calls size() on the
 * list and a null list throws a NullPointerException.
 */
package com.jalrotec.tac.common.entities;

import com.jalrotec.tac.api.interfaces.UiSettingsInterface;
import com.jalrotec.tac.constants.AppConstants;

import java.util.ArrayList;

public class AppSettings implements UiSettingsInterface, AppConstants {

	private final static String TAG = AppSettings.class.getSimpleName();

	public static final int HOME_LAYOUT_SLIDE = 1;
	public static final int HOME_LAYOUT_TAB = 2;

	/**
	 * Roots of the menu tree. Nested items live in each container menu's own subMenuList, not in
	 * this list.
	 */
	private ArrayList<Menu> menuArrayList;
	/**
	 * Stays 0 until it is set, because it is a primitive int.
	 */
	private int menu_location_type;
	private String appID;
	private String appName;
	private String appBundleId;
	private String appJSONVersion;
	private String appDescription;
	private String homePageIndex;
	private String googleAnalyticId;

	private String googlePhotosAccessToken;

	private String firebase_id;
	private String analytics_id;
	private String crashlytics_id;
	private String add_ipad_screenshot;

	/**
	 * Boxed Boolean, so it stays null until it is set. A caller that unboxes the getter's result
	 * before the setter has run gets a NullPointerException.
	 */
	private Boolean tutorial_first_view;

	private String appIconUrl;

	private String rewardSettingJson;

	public ArrayList<Menu> getMenuArrayList() {
		return menuArrayList;
	}

	public void setMenuArrayList(ArrayList<Menu> menuArrayList) {
		this.menuArrayList = menuArrayList;
	}

	public int getMenu_location_type() {
		return menu_location_type;
	}

	public void setMenu_location_type(int menu_location_type) {
		this.menu_location_type = menu_location_type;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppBundleId() {
		return appBundleId;
	}

	public void setAppBundleId(String appBundleId) {
		this.appBundleId = appBundleId;
	}

	public String getAppJSONVersion() {
		return appJSONVersion;
	}

	public void setAppJSONVersion(String appJSONVersion) {
		this.appJSONVersion = appJSONVersion;
	}

	public String getAppDescription() {
		return appDescription;
	}

	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}


	public String getHomePageIndex() {
		return homePageIndex;
	}

	public void setHomePageIndex(String homePageIndex) {
		this.homePageIndex = homePageIndex;
	}

	public String getGoogleAnalyticId() {
		return googleAnalyticId;
	}

	public void setGoogleAnalyticId(String googleAnalyticId) {
		this.googleAnalyticId = googleAnalyticId;
	}

	public String getGooglePhotosAccessToken() {
		return googlePhotosAccessToken;
	}

	public void setGooglePhotosAccessToken(String googlePhotosAccessToken) {
		this.googlePhotosAccessToken = googlePhotosAccessToken;
	}

	public String getFirebase_id() {
		return firebase_id;
	}

	public void setFirebase_id(String firebase_id) {
		this.firebase_id = firebase_id;
	}

	public String getAnalytics_id() {
		return analytics_id;
	}

	public void setAnalytics_id(String analytics_id) {
		this.analytics_id = analytics_id;
	}

	public String getCrashlytics_id() {
		return crashlytics_id;
	}

	public void setCrashlytics_id(String crashlytics_id) {
		this.crashlytics_id = crashlytics_id;
	}

	public String getAdd_ipad_screenshot() {
		return add_ipad_screenshot;
	}

	public void setAdd_ipad_screenshot(String add_ipad_screenshot) {
		this.add_ipad_screenshot = add_ipad_screenshot;
	}

	public Boolean getTutorial_first_view() {
		return tutorial_first_view;
	}

	public void setTutorial_first_view(Boolean tutorial_first_view) {
		this.tutorial_first_view = tutorial_first_view;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}

	public String getRewardSettingJson() {
		return rewardSettingJson;
	}

	public void setRewardSettingJson(String rewardSettingJson) {
		this.rewardSettingJson = rewardSettingJson;
	}

	/**
	 * Returns the first match in pre-order, or null when no menu in the tree has this id.
	 */
	public Menu findMenuWithID(int menuId) {
		return findMenuFromList(menuId, menuArrayList);
	}

	/**
	 * Checks the node itself before its children and stops at the first hit, so duplicate ids
	 * resolve to the earliest one. Example: for [A (id 1, list menu, subs [B id 5]), C (id 5)],
	 * searching for 5 returns B, not C. A menu of any other type is never searched below, even
	 * when its subMenuList is set.
	 */
	private Menu findMenuFromList(int menuId, ArrayList<Menu> menuList) {
		Menu menu = null;
		for (int i = 0; i < menuList.size(); i++) {
			Menu tempMenu = menuList.get(i);
			if (tempMenu.id == menuId) {
				menu = tempMenu;
				break;
			} else if (tempMenu.menuTypeId == MENU_TYPE_LIST_MENU || tempMenu.menuTypeId == MENU_TYPE_ANIMATED_PANEL || tempMenu.menuTypeId == MENU_TYPE_SUB_TAB_MENU || tempMenu.menuTypeId == MENU_TYPE_IMAGE_MENU || tempMenu.menuTypeId == MENU_TYPE_BUTTON_MENU) {
				// menu types that carry sub menus are searched recursively
				if (tempMenu.subMenuList != null) {
					// menu is still null at this point, because a match would already have broken
					// the loop, so overwriting it loses nothing.
					menu = findMenuFromList(menuId, tempMenu.subMenuList);
				}
				// Stops only on a hit in the subtree. Otherwise the loop moves on to the next
				// sibling.
				if (menu != null) {
					break;
				}
			}
		}
		return menu;
	}
}
