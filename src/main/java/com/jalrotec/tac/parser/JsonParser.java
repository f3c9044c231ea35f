package com.jalrotec.tac.parser;

import com.jalrotec.tac.buttonMenu.ButtonMenuCSS;
import com.jalrotec.tac.common.entities.AppSettings;
import com.jalrotec.tac.common.entities.ContentItem;
import com.jalrotec.tac.common.entities.KenburnSettings;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.common.entities.Menu_CSS;
import com.jalrotec.tac.constants.ServerConstants;
import com.jalrotec.tac.contact.ContactCss;
import com.jalrotec.tac.imageMenu.SelectedArea;
import com.jalrotec.tac.model.SubTabMenuCSS;
import com.jalrotec.tac.model.UiSettings;
import com.jalrotec.tac.rss.RssItem;
import com.jalrotec.tac.subTabMenu.TabMenuTopImageModel;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the settings JSON of an app into AppSettings (with the Menu tree), UiSettings and the popup
 * JSON, and parses the RSS proxy answer and the contact form css.
 *
 * Settings shape (keys from ParserConstants): the app fields (appID, appName, ...,
 * menu_location_type, frameworkConfig) and "menu" sit at the top level beside the look
 * (headerCss, headerIcon, menuIconCss, sideMenuCss {mainMenu, subMenu, arrow}, tabMenuCss
 * {tabMenu}, globalCSS, rememberLastOpened) and "popups". A menu is an object with id, title, type,
 * menuTypeId, tab_show, value, css and the optional keys read in parseMenu; its children are again
 * a "menu" array. value and css may be JSON objects or strings; both are kept as text. Colours are
 * CSS strings ("rgba(r,g,b,a)", "#RRGGBB"), sizes "14px" or plain numbers, paddings the CSS
 * shorthand "top right bottom left".
 */
public abstract class JsonParser extends JsonParserCommon {

	/**
	 * "display" value that opens a type 4 menu as its own screen in drawer mode.
	 */
	private static final String DISPLAY_FULL_SCREEN = "fullscreen";

	/**
	 * Reads one side of a CSS padding or margin shorthand: side 0 top, 1 right, 2 bottom, 3 left.
	 * One, two, three or four values are accepted as in CSS ("10px", "10px 5px", ...). null or no
	 * value gives 0.
	 */
	public static int getPadding(String cssPadding, int side) {
		if (cssPadding == null || cssPadding.trim().isEmpty() || side < 0 || side > 3) {
			return 0;
		}
		String[] parts = cssPadding.trim().split("\\s+");
		int index;
		switch (parts.length) {
			case 1:
				index = 0;
				break;
			case 2:
				index = side % 2;
				break;
			case 3:
				index = side == 3 ? 1 : side;
				break;
			default:
				index = side;
				break;
		}
		return StringUtils.getRealValueFromPX(parts[index]);
	}

	/**
	 * Parses the RSS proxy answer {"status":1,"items":[{"title","description","permalink"}]}. A
	 * missing items array throws. The list is mutable.
	 */
	public static List<RssItem> parseRssList(JSONObject root) throws JSONException {
		JSONArray items = root.getJSONArray("items");
		List<RssItem> list = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			list.add(new RssItem(getValue(item, TITLE), getValue(item, "description"), getValue(item, "permalink")));
		}
		return list;
	}

	/**
	 * Style of the contact form (type 11) from the menu's css. Missing keys take the defaults that
	 * ContactFragment uses without css.
	 */
	public static ContactCss parseContactCss(JSONObject css) {
		ContactCss c = new ContactCss();
		c.leftPadding = px(css, LEFT_PADDING, 0);
		c.topPadding = px(css, TOP_PADDING, 0);
		c.rightPadding = px(css, RIGHT_PADDING, 0);
		c.bottomPadding = px(css, BOTTOM_PADDING, 0);
		c.spaceBetweenFormElements = px(css, SPACE_BETWEEN_FORM_ELEMENTS, 10);

		c.headerFontColor = color(css, HEADER_FONT_COLOR, ColorUtils.DEFAULT_COLOR);
		c.headerFontSize = px(css, HEADER_FONT_SIZE, 20);
		c.headerFontStyle = text(css, HEADER_FONT_STYLE);

		c.labelFontColor = color(css, LABEL_FONT_COLOR, ColorUtils.DEFAULT_COLOR);
		c.labelFontSize = px(css, LABEL_FONT_SIZE, 16);
		c.labelFontStyle = text(css, LABEL_FONT_STYLE);

		c.inputBackgroundColor = color(css, INPUT_BACKGROUND_COLOR, 0xFFFFFFFF);
		c.inputFontColor = color(css, INPUT_FONT_COLOR, ColorUtils.DEFAULT_COLOR);
		c.inputFontStyle = text(css, INPUT_FONT_STYLE);

		c.buttonColor = color(css, BUTTON_COLOR, ColorUtils.getARGBColorFromRGBA("#0275d8"));
		c.buttonFontColor = color(css, BUTTON_FONT_COLOR, 0xFFFFFFFF);
		c.buttonFontSize = px(css, BUTTON_FONT_SIZE, 16);
		c.buttonFontStyle = text(css, BUTTON_FONT_STYLE);
		return c;
	}

	/**
	 * The app fields and the Menu tree. menuArrayList is never null.
	 */
	public static AppSettings parseAppSettings(JSONObject root) throws JSONException {
		AppSettings s = new AppSettings();
		s.setAppID(getValue(root, APP_ID));
		s.setAppName(text(root, APP_NAME));
		s.setAppBundleId(text(root, APP_BUNDLE_ID));
		s.setAppJSONVersion(text(root, APP_JSON_VERSION));
		s.setAppDescription(text(root, APP_DESCRIPTION));
		s.setHomePageIndex(text(root, HOMEPAGE_INDEX));
		s.setGoogleAnalyticId(text(root, GOOGLE_ANALYTICS_ID));
		s.setFirebase_id(text(root, FIREBASE_ID));
		s.setAnalytics_id(text(root, ANALYTICS_ID));
		s.setCrashlytics_id(text(root, CRASHLYTICS_ID));
		s.setAdd_ipad_screenshot(text(root, ADD_IPAD_SCREENSHOT));
		s.setAppIconUrl(text(root, APP_ICON));
		s.setMenu_location_type(getIntValue(root, MENU_LOCATION_TYPE));
		s.setGooglePhotosAccessToken(text(getJSONValue(root, FRAMEWORK_CONFIG), GOOGLE_PHOTOS_ACCESS_TOKEN));
		ArrayList<Menu> menus = parseMenuList(getJSONArray(root, MENU), null);
		s.setMenuArrayList(menus != null ? menus : new ArrayList<>());
		return s;
	}

	/**
	 * The look of header, drawer and tabs. Keys that are missing keep the UiSettings defaults.
	 */
	public static UiSettings parseUiSettings(JSONObject root) throws JSONException {
		UiSettings ui = new UiSettings();
		ui.rememberLastOpened = getValue(root, REMEMBER_LAST_OPENED, ui.rememberLastOpened);
		ui.globalCSS = getValue(root, GLOBAL_CSS, ui.globalCSS);

		JSONObject header = getJSONValue(root, HEADER_CSS);
		ui.header_color = color(header, BACKGROUND_COLOR, ui.header_color);
		ui.header_height = px(header, HEIGHT, ui.header_height);
		String headerBorder = text(header, BORDER_BOTTOM);
		if (headerBorder != null) {
			ui.header_borderBottom_height = StringUtils.getHeightFromBorderBottom(headerBorder);
			ui.header_borderBottom_color = StringUtils.getColorFromBorderBottom(headerBorder);
		}
		ui.header_icon = text(root, HEADER_ICON);
		ui.menuIcon_color = color(getJSONValue(root, MENU_ICON_CSS), COLOR, ui.menuIcon_color);

		JSONObject side = getJSONValue(root, SIDE_MENU_CSS);
		JSONObject main = side == null ? null : getJSONValue(side, SIDE_MENU_CSS_MAIN_MENU);
		ui.sideMenu_main_backgroundColor = color(main, BACKGROUND_COLOR, ui.sideMenu_main_backgroundColor);
		ui.sideMenu_main_sideMenuImg = text(main, SIDE_MENU_IMG);
		String mainBorder = text(main, BORDER_BOTTOM);
		if (mainBorder != null) {
			ui.sideMenu_main_borderBottom_height = StringUtils.getHeightFromBorderBottom(mainBorder);
			ui.sideMenu_main_borderBottom_color = StringUtils.getColorFromBorderBottom(mainBorder);
		}
		ui.sideMenu_main_selectedColor = color(main, SELECTED_COLOR, ui.sideMenu_main_selectedColor);
		ui.sideMenu_main_nonSelectedColor = color(main, NON_SELECTED_COLOR, ui.sideMenu_main_nonSelectedColor);
		ui.sideMenu_main_selectedFontColor = color(main, SELECTED_FONT_COLOR, ui.sideMenu_main_selectedFontColor);
		ui.sideMenu_main_nonSelectedFontColor = color(main, NON_SELECTED_FONT_COLOR, ui.sideMenu_main_nonSelectedFontColor);
		ui.sideMenu_main_fontSize = px(main, FONT_SIZE, (int) ui.sideMenu_main_fontSize);
		ui.sideMenu_main_fontName = text(main, FONTNAME);
		String mainPadding = text(main, PADDING);
		if (mainPadding != null) {
			ui.sideMenu_main_paddingTop = getPadding(mainPadding, 0);
			ui.sideMenu_main_paddingRight = getPadding(mainPadding, 1);
			ui.sideMenu_main_paddingBottom = getPadding(mainPadding, 2);
			ui.sideMenu_main_paddingLeft = getPadding(mainPadding, 3);
		}
		ui.sideMenu_main_lineDividerHeight = px(main, LINE_DIVIDER_HEIGHT, ui.sideMenu_main_lineDividerHeight);
		ui.sideMenu_main_lineDividerColor = color(main, LINE_DIVIDER_COLOR, ui.sideMenu_main_lineDividerColor);

		JSONObject sub = side == null ? null : getJSONValue(side, SIDE_MENU_CSS_SUB_MENU);
		ui.sideMenu_sub_selectedColor = color(sub, SELECTED_COLOR, ui.sideMenu_sub_selectedColor);
		ui.sideMenu_sub_nonSelectedColor = color(sub, NON_SELECTED_COLOR, ui.sideMenu_sub_nonSelectedColor);
		ui.sideMenu_sub_selectedFontColor = color(sub, SELECTED_FONT_COLOR, ui.sideMenu_sub_selectedFontColor);
		ui.sideMenu_sub_nonSelectedFontColor = color(sub, NON_SELECTED_FONT_COLOR, ui.sideMenu_sub_nonSelectedFontColor);
		ui.sideMenu_sub_fontSize = px(sub, FONT_SIZE, (int) ui.sideMenu_sub_fontSize);
		ui.sideMenu_sub_fontName = text(sub, FONTNAME);
		String subPadding = text(sub, PADDING);
		if (subPadding != null) {
			ui.sideMenu_sub_paddingTop = getPadding(subPadding, 0);
			ui.sideMenu_sub_paddingRight = getPadding(subPadding, 1);
			ui.sideMenu_sub_paddingBottom = getPadding(subPadding, 2);
			ui.sideMenu_sub_paddingLeft = getPadding(subPadding, 3);
		}
		String subBorder = text(sub, BORDER);
		if (subBorder != null) {
			ui.sideMenu_sub_border_height = StringUtils.getHeightFromBorderBottom(subBorder);
			ui.sideMenu_sub_border_color = StringUtils.getColorFromBorderBottom(subBorder);
		}
		JSONObject arrow = side == null ? null : getJSONValue(side, ARROW);
		ui.sideMenu_arrow_arrowColor = color(arrow, ARROW_COLOR, ui.sideMenu_arrow_arrowColor);

		JSONObject tabs = getJSONValue(root, TAB_MENU_CSS);
		JSONObject tab = tabs == null ? null : getJSONValue(tabs, TAB_MENU_CSS_TAB_MENU);
		ui.tabMenu_backgroundColor = color(tab, BACKGROUND_COLOR, ui.tabMenu_backgroundColor);
		ui.tabMenu_selectedTabColor = color(tab, TAB_SELECTED_BG_COLOR, ui.tabMenu_selectedTabColor);
		ui.tabMenu_height = px(tab, TAB_HEIGHT, ui.tabMenu_height);
		ui.tabMenu_top_line_color = color(tab, TAB_TOP_LINE_COLOR, ui.tabMenu_top_line_color);
		ui.tabMenu_top_line_height = px(tab, TAB_TOP_LINE_HEIGHT, ui.tabMenu_top_line_height);
		ui.tabMenu_fontSize = px(tab, FONT_SIZE, (int) ui.tabMenu_fontSize);
		ui.tabMenu_fontName = text(tab, FONTNAME);
		ui.tabMenu_fontColor = color(tab, TAB_FONT_COLOR, ui.tabMenu_fontColor);
		ui.tabMenu_selectedFontColor = color(tab, TAB_SELECTED_FONT_COLOR, ui.tabMenu_selectedFontColor);
		ui.tabMenu_icon_only = tab != null && getBooleanValue(tab, TAB_ICON_ONLY);
		ui.tabMenu_iconSize = px(tab, TAB_MENU_ICON_SIZE, ui.tabMenu_iconSize);
		return ui;
	}

	/**
	 * The "popups" object as JSON text, holding "auto_upgrade_popup" and "rate_popup"; "{}" when
	 * the settings have none, so the readers find no popup instead of failing on null.
	 */
	public static String parsePopupSettings(JSONObject root) {
		JSONObject popups = getJSONValue(root, POPUPS);
		return popups != null ? popups.toString() : "{}";
	}

	/**
	 * null when the array is missing, so a menu without children keeps a null subMenuList.
	 */
	private static ArrayList<Menu> parseMenuList(JSONArray array, Menu parent) throws JSONException {
		if (array == null) {
			return null;
		}
		ArrayList<Menu> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add(parseMenu(item, parent));
			}
		}
		return list;
	}

	private static Menu parseMenu(JSONObject o, Menu parent) throws JSONException {
		Menu m = new Menu();
		m.id = getIntValue(o, ID);
		m.title = getValue(o, TITLE);
		m.type = getValue(o, TYPE);
		m.menuTypeId = getIntValue(o, MENU_TYPE_ID);
		m.tab_show = getValue(o, TAB_SHOW, "0");
		m.first_view = getBooleanValue(o, FIRST_VIEW);
		m.pdf_share = getBooleanValue(o, PDF_SHARE);
		m.isFullScreen = DISPLAY_FULL_SCREEN.equalsIgnoreCase(getValue(o, DISPLAY));
		m.value = getValue(o, VALUE);
		m.css = getValue(o, CSS);
		m.contentUrl = getValue(o, CONTENT_EDITOR_URL);
		m.image = text(o, IMAGE);
		m.background = text(o, BACKGROUND);
		m.menu_icon = text(o, MENU_ICON);
		m.menu_image = text(o, MENU_IMAGE);

		// each entry of "values" is kept as JSON text (type 6 channel rows); never null
		m.valueList = new ArrayList<>();
		JSONArray values = getJSONArray(o, VALUES);
		for (int i = 0; values != null && i < values.length(); i++) {
			m.valueList.add(values.get(i).toString());
		}

		JSONObject css = toJSONObject(m.css);
		m.menu_css = parseMenuCss(css);
		m.kbSettings = parseKenburnSettings(css, parent != null ? parent.kbSettings : null);
		if (m.menuTypeId == ServerConstants.MENU_TYPE_SUB_TAB_MENU) {
			m.subTabMenuCSS = parseSubTabMenuCss(css);
		}
		if (m.menuTypeId == ServerConstants.MENU_TYPE_BUTTON_MENU) {
			m.buttonMenuCSS = parseButtonMenuCss(css);
		}
		if (m.menuTypeId == ServerConstants.MENU_TYPE_CONTENT_FORM) {
			m.contentList = parseContentList(o.optJSONArray(VALUE));
		}

		JSONArray areas = getJSONArray(o, SELECTED_AREA);
		if (areas != null) {
			m.selectedAreaList = new ArrayList<>();
			for (int i = 0; i < areas.length(); i++) {
				JSONObject a = areas.getJSONObject(i);
				m.selectedAreaList.add(new SelectedArea(getIntValue(a, MENU_ID), getIntValue(a, X_COORDINATE),
						getIntValue(a, Y_COORDINATE), getIntValue(a, WIDTH), getIntValue(a, HEIGHT), null));
			}
		}

		JSONArray images = getJSONArray(o, IMAGES);
		if (images != null) {
			m.tabMenuTopImagesList = new ArrayList<>();
			for (int i = 0; i < images.length(); i++) {
				JSONObject image = images.optJSONObject(i);
				String url = image != null ? text(image, IMAGE_URL) : images.getString(i);
				m.tabMenuTopImagesList.add(new TabMenuTopImageModel(url));
			}
		}

		m.subMenuList = parseMenuList(getJSONArray(o, MENU), m);
		return m;
	}

	/**
	 * List row style: color, fontSize, fontName, padding (shorthand), borderBottom,
	 * backgroundColor.
	 */
	private static Menu_CSS parseMenuCss(JSONObject css) {
		Menu_CSS c = new Menu_CSS();
		c.backgroundColor = color(css, BACKGROUND_COLOR, c.backgroundColor);
		c.fontColor = color(css, COLOR, c.fontColor);
		c.fontSize = px(css, FONT_SIZE, (int) c.fontSize);
		c.fontName = text(css, FONTNAME);
		String padding = text(css, PADDING);
		if (padding != null) {
			c.paddingTop = getPadding(padding, 0);
			c.paddingRight = getPadding(padding, 1);
			c.paddingBottom = getPadding(padding, 2);
			c.paddingLeft = getPadding(padding, 3);
		}
		String border = text(css, BORDER_BOTTOM);
		if (border != null) {
			c.borderBottom_height = StringUtils.getHeightFromBorderBottom(border);
			c.borderBottom_color = StringUtils.getColorFromBorderBottom(border);
		}
		return c;
	}

	/**
	 * Panel style from a css with kenburnAnimation / kenburnListBanner / kenburnListTitle / arrow.
	 * A css without them (the panels themselves) shares the parent's settings, or gets the
	 * defaults, so every menu has non-null kbSettings.
	 */
	private static KenburnSettings parseKenburnSettings(JSONObject css, KenburnSettings parentSettings) throws JSONException {
		JSONObject anim = css == null ? null : getJSONValue(css, KENBURN_ANIMATION);
		JSONObject banner = css == null ? null : getJSONValue(css, KENBURN_LIST_BANNER);
		JSONObject title = css == null ? null : getJSONValue(css, KENBURN_LIST_TITLE);
		if (anim == null && banner == null && title == null) {
			return parentSettings != null ? parentSettings : new KenburnSettings();
		}
		KenburnSettings kb = new KenburnSettings();
		kb.kbPanelScreenBgColor = color(css, ANIM_SCREEN_BACKGROUND, kb.kbPanelScreenBgColor);
		String padding = text(css, PADDING);
		if (padding != null) {
			kb.panelPaddingTop = getPadding(padding, 0);
			kb.panelPaddingRight = getPadding(padding, 1);
			kb.panelPaddingBottom = getPadding(padding, 2);
			kb.panelPaddingLeft = getPadding(padding, 3);
		}
		if (anim != null) {
			kb.kbAnim_Duration = getValue(anim, DURATION, kb.kbAnim_Duration);
			if (anim.has(FROM)) {
				kb.kbAnim_ScaleFrom = getDoubleValue(anim, FROM);
			}
		}
		if (banner != null) {
			kb.kbBannerRadius = px(banner, RADIUS, kb.kbBannerRadius);
			String border = text(banner, BORDER);
			if (border != null) {
				kb.kbBorderWidth = StringUtils.getHeightFromBorderBottom(border);
				kb.kbBorderColor = StringUtils.getColorFromBorderBottom(border);
			}
			kb.panelCellPaddingBottom = px(banner, PADDING_BOTTOM, kb.panelCellPaddingBottom);
			kb.imageAspectRatio = aspectRatio(banner, kb.imageAspectRatio);
		}
		if (title != null) {
			kb.kbTitleDisable = getBooleanValue(title, DISABLE_TITLE);
			kb.kbTitleColor = getValue(title, COLOR, kb.kbTitleColor);
			kb.kbTitleBgColor = getValue(title, ANIM_LIST_TITLE_BACKGROUND_COLOR, kb.kbTitleBgColor);
			kb.kbTitleFontName = text(title, FONTNAME);
			kb.kbTitleFontSize = px(title, FONT_SIZE, (int) kb.kbTitleFontSize);
			kb.kbTitleAlign = getValue(title, ALIGNMENT, kb.kbTitleAlign);
			String titlePadding = text(title, PADDING);
			if (titlePadding != null) {
				kb.kbPaddingTop = getPadding(titlePadding, 0);
				kb.kbPaddingRight = getPadding(titlePadding, 1);
				kb.kbPaddingBottom = getPadding(titlePadding, 2);
				kb.kbPaddingLeft = getPadding(titlePadding, 3);
			}
		}
		JSONObject arrow = getJSONValue(css, ARROW);
		if (arrow != null) {
			kb.hideArrow = getBooleanValue(arrow, ARROW_HIDE, false);
			kb.arrowSize = px(arrow, ARROW_SIZE, kb.arrowSize);
			kb.arrowColor = color(arrow, ARROW_COLOR, kb.arrowColor);
			kb.arrowStyle = text(arrow, ARROW_STYLE);
		}
		return kb;
	}

	private static SubTabMenuCSS parseSubTabMenuCss(JSONObject css) {
		SubTabMenuCSS c = new SubTabMenuCSS();
		c.fontColor = colorOrNull(css, TAB_FONT_COLOR);
		c.fontSelectedColor = colorOrNull(css, FONT_SELECTED_COLOR);
		c.backgroundColor = colorOrNull(css, BACKGROUND_COLOR);
		c.selectedTabLineColor = colorOrNull(css, TAB_SELECTED_TAB_LINE_COLOR);
		c.selectedTabLineHeight = pxOrNull(css, TAB_SELECTED_TAB_LINE_HEIGHT);
		c.menuHeight = pxOrNull(css, TAB_MENU_HEIGHT);
		c.equalSize = boolOrNull(css, TAB_MENU_IS_EQUAL_SIZE);
		c.imageAspectRatio = aspectRatio(css, null);
		c.fontSize = pxOrNull(css, FONT_SIZE);
		c.fontName = text(css, FONTNAME);
		return c;
	}

	private static ButtonMenuCSS parseButtonMenuCss(JSONObject css) {
		ButtonMenuCSS c = new ButtonMenuCSS();
		c.buttonVerticalAlignment = text(css, BUTTON_VERTICAL_ALIGNMENT);
		c.buttonSpacingTopOrBottom = pxOrNull(css, BUTTON_SPACING_TOP_OR_BOTTOM);
		c.spaceBetweenButtons = pxOrNull(css, SPACE_BETWEEN_BUTTONS);
		c.spaceBetweenRows = pxOrNull(css, SPACE_BETWEEN_ROWS);
		Integer perRow = pxOrNull(css, BUTTON_PER_ROW);
		// 0 would divide by zero in the adapter; null lets it use its default
		c.buttonsPerRow = perRow != null && perRow > 0 ? perRow : null;
		c.buttonTopPadding = pxOrNull(css, BUTTON_TOP_PADDING);
		c.buttonBottomPadding = pxOrNull(css, BUTTON_BOTTOM_PADDING);
		c.isTextLine = boolOrNull(css, ONE_LINE_BUTTON_TEXT);
		c.buttonFontName = text(css, BUTTON_FONT_NAME);
		c.buttonFontSize = pxOrNull(css, BUTTON_FONT_SIZE);
		c.buttonFontColor = colorOrNull(css, BUTTON_FONT_COLOR);
		c.buttonBackgroundColor = colorOrNull(css, BUTTON_BACKGROUND_COLOR);
		c.buttonCornerRadius = pxOrNull(css, BUTTON_CORNER_RADIUS);
		c.buttonBorderWidth = pxOrNull(css, BUTTON_BORDER_WIDTH);
		c.buttonBorderColor = colorOrNull(css, BUTTON_BORDER_COLOR);
		return c;
	}

	/**
	 * Blocks of a type 12 page from its "value" array: {type, title?, value?, url?, css?}. Never
	 * null.
	 */
	private static ArrayList<ContentItem> parseContentList(JSONArray array) throws JSONException {
		ArrayList<ContentItem> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			ContentItem item = new ContentItem();
			item.type = getValue(o, TYPE);
			item.title = text(o, TITLE);
			item.value = text(o, VALUE);
			item.url = text(o, CONTENT_URL);
			item.css = getValue(o, CSS);
			list.add(item);
		}
		return list;
	}

	/**
	 * imageAspectRatio as [width, height] or "width:height"; anything else gives the default.
	 */
	private static float[] aspectRatio(JSONObject o, float[] defaultValue) {
		String[] parts = null;
		JSONArray array = o == null ? null : o.optJSONArray(IMAGE_ASPECT_RATIO);
		if (array != null && array.length() >= 2) {
			parts = new String[]{array.opt(0).toString(), array.opt(1).toString()};
		} else {
			String s = text(o, IMAGE_ASPECT_RATIO);
			if (s != null) {
				parts = s.split("[:/x]");
			}
		}
		if (parts == null || parts.length < 2) {
			return defaultValue;
		}
		try {
			float w = Float.parseFloat(parts[0].trim());
			float h = Float.parseFloat(parts[1].trim());
			return w > 0 && h > 0 ? new float[]{w, h} : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * A css value kept as text back as an object; null when it is empty or not an object.
	 */
	private static JSONObject toJSONObject(String text) {
		if (text == null || !text.trim().startsWith("{")) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The value as text; null when the object is null or the value is missing, JSON null or empty.
	 */
	private static String text(JSONObject o, String key) {
		if (o == null || o.isNull(key)) {
			return null;
		}
		String s = o.opt(key).toString();
		return s.isEmpty() ? null : s;
	}

	private static int px(JSONObject o, String key, int defaultValue) {
		String s = text(o, key);
		return s != null ? StringUtils.getRealValueFromPX(s) : defaultValue;
	}

	private static int color(JSONObject o, String key, int defaultValue) {
		String s = text(o, key);
		return s != null ? ColorUtils.getARGBColorFromRGBA(s) : defaultValue;
	}

	private static Integer pxOrNull(JSONObject o, String key) {
		String s = text(o, key);
		return s != null ? StringUtils.getRealValueFromPX(s) : null;
	}

	private static Integer colorOrNull(JSONObject o, String key) {
		String s = text(o, key);
		return s != null ? ColorUtils.getARGBColorFromRGBA(s) : null;
	}

	private static Boolean boolOrNull(JSONObject o, String key) {
		String s = text(o, key);
		if (s == null) {
			return null;
		}
		return s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y");
	}
}
