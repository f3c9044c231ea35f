/*
 * Each getter returns its field unchanged, with no checks or conversion. The fields are public and
 * non-final, so any code holding an instance can overwrite them directly. parseUiSettings starts
 * from a new instance and replaces only the fields whose keys it finds, so a default here is
 * exactly what a screen sees for a missing key.
 */
package com.jalrotec.tac.model;

import com.jalrotec.tac.api.interfaces.UiSettingsInterface;
import com.jalrotec.tac.constants.AppConstants;

/**
 * App-wide look: header, side drawer, bottom tabs and the global CSS. JsonParser.parseUiSettings
 * fills the public fields; the screens read the getters. Every field has a default, so a settings
 * file without some keys (or no settings at all) still renders. Sizes are pixels, colours ARGB
 * ints.
 */
public class UiSettings implements UiSettingsInterface {

	/**
	 * "true" turns on restoring the last opened screen; compared as a string by HomeActivity.
	 */
	public String rememberLastOpened = "false";
	/**
	 * Empty by default, so ContentViewFragment's style block then holds only its newline and the
	 * menu's contentCss.
	 */
	public String globalCSS = "";

	// header
	public int header_color = 0xFF3F51B5;
	public int header_height = AppConstants.DEFAULT_HEADER_HEIGHT;
	/**
	 * Height and colour stay 0 unless the header css has a border-bottom. The parser then sets
	 * both from that one string.
	 */
	public int header_borderBottom_color = 0;
	public int header_borderBottom_height = 0;
	/**
	 * null when the settings name no header icon; unlike the colours, this field has no default.
	 */
	public String header_icon;
	public int menuIcon_color = 0xFFFFFFFF;

	// side drawer, top-level rows
	public int sideMenu_main_backgroundColor = 0xFF3F51B5;
	public String sideMenu_main_sideMenuImg;
	public int sideMenu_main_borderBottom_color = 0;
	public int sideMenu_main_borderBottom_height = 0;
	public int sideMenu_main_selectedColor = 0xFFE0E0E0;
	public int sideMenu_main_nonSelectedColor = 0xFFFFFFFF;
	public int sideMenu_main_selectedFontColor = 0xFF000000;
	public int sideMenu_main_nonSelectedFontColor = 0xFF333333;
	/**
	 * The type is float, but the parser reads it through px, which returns an int, so a size taken
	 * from the settings is always a whole number.
	 */
	public float sideMenu_main_fontSize = 16;
	public String sideMenu_main_fontName;
	/**
	 * The four paddings are replaced together, and only when the css has a padding shorthand. With
	 * "10px 5px", top and bottom take the first value and right and left the second.
	 */
	public int sideMenu_main_paddingLeft = 24;
	public int sideMenu_main_paddingTop = 16;
	public int sideMenu_main_paddingRight = 24;
	public int sideMenu_main_paddingBottom = 16;
	/**
	 * Divider height and colour are read from their own keys, separate from the border-bottom pair
	 * above.
	 */
	public int sideMenu_main_lineDividerHeight = 1;
	public int sideMenu_main_lineDividerColor = 0xFFDDDDDD;

	// side drawer, sub-menu rows
	public int sideMenu_sub_selectedColor = 0xFFE0E0E0;
	public int sideMenu_sub_nonSelectedColor = 0xFFF5F5F5;
	public int sideMenu_sub_selectedFontColor = 0xFF000000;
	public int sideMenu_sub_nonSelectedFontColor = 0xFF555555;
	public float sideMenu_sub_fontSize = 14;
	public String sideMenu_sub_fontName;
	public int sideMenu_sub_paddingLeft = 16;
	public int sideMenu_sub_paddingTop = 12;
	public int sideMenu_sub_paddingRight = 24;
	public int sideMenu_sub_paddingBottom = 12;
	/**
	 * Filled from the sub-menu's full border key through the same helpers that split a
	 * border-bottom string; both stay 0 without that key.
	 */
	public int sideMenu_sub_border_height = 0;
	public int sideMenu_sub_border_color = 0;
	public int sideMenu_arrow_arrowColor = 0xFF555555;

	// bottom tabs
	public int tabMenu_backgroundColor = 0xFFFFFFFF;
	public int tabMenu_selectedTabColor = 0xFFEEEEEE;
	/**
	 * In pixels, like every size here. 110 applies when tabMenuCss or its tabMenu object is
	 * missing.
	 */
	public int tabMenu_height = 110;
	public int tabMenu_top_line_color = 0xFFDDDDDD;
	public int tabMenu_top_line_height = 1;
	public float tabMenu_fontSize = 12;
	public String tabMenu_fontName;
	public int tabMenu_fontColor = 0xFF757575;
	public int tabMenu_selectedFontColor = 0xFF3F51B5;
	/**
	 * Stays false unless the tabMenu object exists and its icon-only key reads as true.
	 */
	public boolean tabMenu_icon_only = false;
	/**
	 * 0 means unset; TabMenuItemView then uses 28.
	 */
	public int tabMenu_iconSize = 0;

	/**
	 * Despite the is-prefix, this returns the stored text rather than a boolean; the default is
	 * "false".
	 */
	public String isRememberLastOpened() {
		return rememberLastOpened;
	}

	/**
	 * Concatenated verbatim into the content page's style element.
	 */
	public String getGlobalCSS() {
		return globalCSS;
	}

	public int getHeader_color() {
		return header_color;
	}

	public int getHeader_height() {
		return header_height;
	}

	public int getHeader_borderBottom_color() {
		return header_borderBottom_color;
	}

	public int getHeader_borderBottom_height() {
		return header_borderBottom_height;
	}

	public String getHeader_icon() {
		return header_icon;
	}

	public int getMenuIcon_color() {
		return menuIcon_color;
	}

	public int getSideMenu_main_backgroundColor() {
		return sideMenu_main_backgroundColor;
	}

	public String getSideMenu_main_sideMenuImg() {
		return sideMenu_main_sideMenuImg;
	}

	public int getSideMenu_main_borderBottom_color() {
		return sideMenu_main_borderBottom_color;
	}

	public int getSideMenu_main_borderBottom_height() {
		return sideMenu_main_borderBottom_height;
	}

	public int getSideMenu_main_selectedColor() {
		return sideMenu_main_selectedColor;
	}

	public int getSideMenu_main_nonSelectedColor() {
		return sideMenu_main_nonSelectedColor;
	}

	public int getSideMenu_main_selectedFontColor() {
		return sideMenu_main_selectedFontColor;
	}

	public int getSideMenu_main_nonSelectedFontColor() {
		return sideMenu_main_nonSelectedFontColor;
	}

	public float getSideMenu_main_fontSize() {
		return sideMenu_main_fontSize;
	}

	public String getSideMenu_main_fontName() {
		return sideMenu_main_fontName;
	}

	public int getSideMenu_main_paddingLeft() {
		return sideMenu_main_paddingLeft;
	}

	public int getSideMenu_main_paddingTop() {
		return sideMenu_main_paddingTop;
	}

	public int getSideMenu_main_paddingRight() {
		return sideMenu_main_paddingRight;
	}

	public int getSideMenu_main_paddingBottom() {
		return sideMenu_main_paddingBottom;
	}

	public int getSideMenu_main_lineDividerHeight() {
		return sideMenu_main_lineDividerHeight;
	}

	public int getSideMenu_main_lineDividerColor() {
		return sideMenu_main_lineDividerColor;
	}

	public int getSideMenu_sub_selectedColor() {
		return sideMenu_sub_selectedColor;
	}

	public int getSideMenu_sub_nonSelectedColor() {
		return sideMenu_sub_nonSelectedColor;
	}

	public int getSideMenu_sub_selectedFontColor() {
		return sideMenu_sub_selectedFontColor;
	}

	public int getSideMenu_sub_nonSelectedFontColor() {
		return sideMenu_sub_nonSelectedFontColor;
	}

	public float getSideMenu_sub_fontSize() {
		return sideMenu_sub_fontSize;
	}

	public String getSideMenu_sub_fontName() {
		return sideMenu_sub_fontName;
	}

	public int getSideMenu_sub_paddingLeft() {
		return sideMenu_sub_paddingLeft;
	}

	public int getSideMenu_sub_paddingTop() {
		return sideMenu_sub_paddingTop;
	}

	public int getSideMenu_sub_paddingRight() {
		return sideMenu_sub_paddingRight;
	}

	public int getSideMenu_sub_paddingBottom() {
		return sideMenu_sub_paddingBottom;
	}

	public int getSideMenu_sub_border_height() {
		return sideMenu_sub_border_height;
	}

	public int getSideMenu_sub_border_color() {
		return sideMenu_sub_border_color;
	}

	public int getSideMenu_arrow_arrowColor() {
		return sideMenu_arrow_arrowColor;
	}

	/**
	 * The tab getters below return the values parseUiSettings took from tabMenuCss.tabMenu, or the
	 * defaults above.
	 */
	public int getTabMenu_backgroundColor() {
		return tabMenu_backgroundColor;
	}

	public int getTabMenu_selectedTabColor() {
		return tabMenu_selectedTabColor;
	}

	public int getTabMenu_height() {
		return tabMenu_height;
	}

	public int getTabMenu_top_line_color() {
		return tabMenu_top_line_color;
	}

	public int getTabMenu_top_line_height() {
		return tabMenu_top_line_height;
	}

	public float getTabMenu_fontSize() {
		return tabMenu_fontSize;
	}

	public String getTabMenu_fontName() {
		return tabMenu_fontName;
	}

	public int getTabMenu_fontColor() {
		return tabMenu_fontColor;
	}

	public int getTabMenu_selectedFontColor() {
		return tabMenu_selectedFontColor;
	}

	public boolean isTabMenu_icon_only() {
		return tabMenu_icon_only;
	}

	public int getTabMenu_iconSize() {
		return tabMenu_iconSize;
	}
}
