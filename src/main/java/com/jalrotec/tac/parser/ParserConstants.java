/*
 * Defines the string keys under the parser package, grouped by the section comments into global
 * app data, framework settings, images, menus, splash, animation-list styling, tab menu, tutorial,
 * button layout, content CSS and form elements. Every member is implicitly public, static and
 * final, and each value is a compile-time constant. Java inlines such constants into the classes
 * that use them, so changing a value means recompiling those classes too. Values mix camelCase,
 * snake_case and all-lowercase spellings, and Java compares strings exactly and case-sensitively,
 * so each value must be kept letter for letter.
 */
package com.jalrotec.tac.parser;

/**
 * Declares no methods, so a class that implements this interface gains only these names; a class
 * can also reach them as ParserConstants.NAME without implementing it.
 */
public interface ParserConstants {
    // Global keys
    String APPLICATION = "application";
    /**
     * The value ends in upper-case "ID", while ANALYTICS_ID and CRASHLYTICS_ID use a lower-case
     * "_id" suffix; each spelling is a separate key.
     */
    String APP_ID = "appID";
    String APP_JSON_VERSION = "appJSONVersion";
    String APP_INFO = "appInfo";
    String ANALYTICS_ID = "analytics_id";
    String APP_NAME = "appName";
    /**
     * Snake_case among camelCase neighbours such as APP_NAME; match the value, not the naming
     * style of the group.
     */
    String APP_ICON = "app_icon";
    String APP_BUNDLE_ID = "appBundleId";
    String APP_DESCRIPTION = "appDescription";
    String GOOGLE_ANALYTICS_ID = "googleAnalyticId";
    String CRASHLYTICS_ID = "crashlytics_id";
    String FIREBASE_ID = "firebase_id";
    String FIRST_VIEW  = "first_view";
    String RATE_APP = "rateApp";
    String IOS = "ios";
    String ANDROID = "android";
    String IOS_APP_ID = "ios_app_id";
    String VERSION = "version";
    String REMEMBER_LAST_OPENED = "rememberLastOpened";
    String DISPLAY = "display";
    String USES_UNTIL_PROMPT = "uses_until_prompt";

    // Frameworks configurations
    String FRAMEWORK_CONFIG = "frameworkConfig";
    String REWARD_TOKEN = "token";
    String GOOGLE_PHOTOS_ACCESS_TOKEN = "google_access_token";

    // Notification keys
    String NOTIFICATION = "notification";

    // Image
    String IMAGE = "image";
    String IMAGE_URL = "imageUrl";
    String SELECTED_AREA = "selected_area";
    String IMAGES = "images";
    /**
     * VALUE and VALUES differ only by a trailing "s", so choosing the wrong constant reads a
     * different key.
     */
    String VALUE = "value";

    // Value keys
    String VALUES = "values";
    String X_COORDINATE = "x";
    String Y_COORDINATE = "y";
    String WIDTH = "width";
    String HEIGHT = "height";
    /**
     * The value is shorter than the constant name, so search by the value when tracing this key in
     * data.
     */
    String ANDROID_APP_ID = "andr_app_id";

    // Colors
    String COLOR = "color";

    // Menu type id
    String MENU_TYPE_ID = "menuTypeId";
    /**
     * Holds the same text as SIDE_MENU_CSS_SUB_MENU below, so an equality check against either
     * constant also matches the other.
     */
    String MENU_TYPE_SUBMENU = "subMenu";

    // Menu
    String MENU = "menu";
    String MENU_ID = "menu_id";
    String MENU_ICON = "menu_icon";
    String MENU_IMAGE = "menu_image";
    String MENU_TYPE_ICON = "menu_type_icon";

    // Splash
    String SPLASH_SCREEN = "splash_Screen";
    String TIME = "time";
    String MESSAGE = "message";
    String SPONSOR_SPLASH_SCREEN = "sponsorSplash_screen";
    String TOGGLE_ICON = "toggleIcon";

    // AnimList
    String BUTTON_NAME = "buttonName";
    String TYPE = "type";
    String SUB_TYPE = "subtype";
    String KIND = "kind";
    String FLAG = "flag";
    String ALIGNMENT = "alignment";
    String SIZE = "size";
    String ID = "id";
    String INDEX = "index";
    String CLASS_NAME = "className";
    String MENU_LOCATION_TYPE = "menu_location_type";
    String APP_SPECIFIC = "appSpecific";
    String NAME = "name";

    // AnimList - Animation Object

    String ANIM_SCREEN_BACKGROUND = "screenBackgroundColor";
    String ANIM_LIST_TITLE_BACKGROUND_COLOR = "listTitleBackgroundColor";
    String KENBURN_ANIMATION = "kenburnAnimation";
    String KENBURN_HEADER = "kenburnHeader";
    String KENBURN_ICON = "kenburnIcon";
    String KENBURN_LIST_BANNER = "kenburnListBanner";
    String KENBURN_LIST_TITLE = "kenburnListTitle";
    String DURATION = "duration";
    String BACKGROUND_COLOR = "backgroundColor";
    String BUTTON1 = "button1";
    String BUTTON2 = "button2";
    String LABEL = "label";
    String BACK_ARROW = "backArrow";
    String POPUPS = "popups";
    String TUTORIAL = "tutorial";
    String UPDATE_APP = "updateApp";
    String IS_SHOW = "isShow";
    String HOMEPAGE_INDEX = "homePageIndex";

    // AnimList - Button Object

    String SLUG = "slug";

    String BUTTON_BACKGROUND_COLOR = "buttonBackgroundColor";
    String BUTTON_COLOR = "buttonColor";
    /**
     * All lower case, while TAB_FONT_COLOR below is "fontColor"; the two are distinct keys because
     * string comparison is case-sensitive.
     */
    String FONT_COLOR = "fontcolor";
    String FONTNAME = "fontName";
    String FONT_SELECTED_COLOR = "fontSelectedColor";
    String SELECTED_COLOR = "selectedColor";
    String NON_SELECTED_COLOR = "nonSelectedColor";
    String NON_SELECTED_FONT_COLOR = "nonSelectedFontColor";
    String SELECTED_FONT_COLOR = "selectedFontColor";
    String BUTTON_FONT_COLOR = "buttonFontColor";
    String TAB_FONT_COLOR = "fontColor";
    /**
     * Written entirely in lower case with no separators, unlike the camelCase FONT_SIZE just
     * below.
     */
    String FONT_SIZE_TAB = "fontsizetab";
    String INPUT_FONT_COLOR = "inputFontColor";
    String INPUT_FONT_STYLE = "inputFontStyle";
    String INNER_BACKGROUND_COLOR="innerBackgroundColor";
    String INPUT_BACKGROUND_COLOR="inputBackgrounColor";

    String BUTTON_CSS = "buttonCss";
    String FONT_SIZE = "fontSize";
    String HEADER_FONT_SIZE = "headerFontSize";
    String TEXT_ALIGNMENT ="textAlignment";
    String LINE_HEIGHT ="lineHeight";
    String LABEL_FONT_SIZE ="labelFontSize";
    String BUTTON_FONT_SIZE = "buttonFontSize";
    String BUTTON_BORDER_WIDTH = "buttonBorderWidth";
    String BUTTON_BORDER_COLOR = "buttonBorderColor";
    String ARROW_SIZE = "arrowSize";
    String SRC = "src";
    String ICON_BACKGROUND_COLOR = "iconBackgroundColor";
    String ARROW_HIDE = "hideArrow";
    String ARROW_COLOR = "arrowColor";
    String ARROW = "arrow";
    String ARROW_CSS = "arrowCss";
    String ARROW_STYLE = "arrowStyle";
    String BUTTON_LEFT_PADDING = "buttonLeftPadding";
    String BUTTON_RIGHT_PADDING = "buttonRightPadding";
    String BUTTON_BOTTOM_PADDING = "buttonBottomPadding";
    String BUTTON_TOP_PADDING = "buttonTopPadding";
    String BUTTON_CORNER_RADIUS = "buttonCornerRadius";
    String BUTTON_FONT_NAME = "buttonFontName";
    String BUTTON_FONT_STYLE ="buttonFontStyle";
    String DISABLE_TITLE = "disableTitleText";
    String HEADER_FONT_STYLE = "headerFontStyle";
    /**
     * The value has no "tab" prefix even though the constant name does.
     */
    String TAB_ICON_ONLY = "iconOnly";
    String LABEL_FONT_STYLE = "labelFontStyle";
    String BOTTOM_PADDING = "bottomPadding";
    String MARGIN = "margin";
    String MARGIN_TOP = "marginTop";
    String LABEL_CSS = "labelCss";
    String LEFT_PADDING = "leftPadding";
    String RIGHT_PADDING = "rightPadding";
    String TOP_PADDING = "topPadding";
    String PADDING = "padding";
    String PADDING_BOTTOM = "paddingBottom";
    String PADDING_TOP = "paddingTop";
    String PADDING_LEFT = "paddingLeft";
    String PADDING_RIGHT = "paddingRight";
    String RADIUS = "radius";
    String BUTTON_VERTICAL_ALIGNMENT ="buttonVerticalAlignment";
    String VERTICAL_ALIGN = "verticalAlign";
    String BUTTON_SPACING_TOP_OR_BOTTOM="buttonSpacingTopOrBottom";

    // AnimList - Positions

    String LEFT = "left";
    String RIGHT = "right";
    String TOP = "top";
    String BOTTOM = "bottom";
    String POSITION = "position";
    String TO = "to";
    String FROM = "from";

    // AnimList - Menu Objects

    String TITLE = "title";
    /**
     * CONTENT_URL is the bare "url", while CONTENT_EDITOR_URL is "content_url"; the names do not
     * mirror the values.
     */
    String CONTENT_URL = "url";
    String CONTENT_EDITOR_URL = "content_url";
    String TEXT_CSS = "textCss";
    String IMG_CSS = "imgCss";
    String CSS = "css";
    String CSS_STRING_JSON = "css_string_json";
    String COMPLETE_ALBUM_URL = "complete_album_url";
    String SELECTED_COMPLETED_ALBUM_URL = "selected_complete_album_url";
    String IMAGE_ASPECT_RATIO = "imageAspectRatio";
    String PAGER_CSS = "pagerCss";
    String BUTTON_PER_ROW = "buttonsPerRow";
    String SIDE_MENU_IMG = "sideMenuImg";
    String SIDE_MENU_CSS = "sideMenuCss";
    String SIDE_MENU_CSS_MAIN_MENU = "mainMenu";
    /**
     * Same text as MENU_TYPE_SUBMENU above.
     */
    String SIDE_MENU_CSS_SUB_MENU = "subMenu";
    String TAB_MENU_CSS = "tabMenuCss";
    /**
     * "tabMenu" here and TAB_MENU's "tabmenu" below differ only in case and name different keys.
     */
    String TAB_MENU_CSS_TAB_MENU = "tabMenu";
    String MENU_ICON_CSS = "menuIconCss";
    String VIDEO_LIST_CSS = "videoListCss";
    String SOURCE = "source";
    String ITEM_INNER = "itemInner";
    String BORDER_BOTTOM = "borderBottom";
    String BORDER = "border";
    String ALBUM_URL = "album_url";
    String ALBUM_TITLE = "album_title";
    String ALBUM_ID = "album_id";
    String HEADER_CSS = "headerCss";
    String HEADER_ICON = "headerIcon";
    String BACKGROUND = "background";
    /**
     * Lower case throughout, unlike SIDE_MENU_CSS's "sideMenuCss".
     */
    String SIDE_MENU = "sidemenu";
    String TAB_MENU = "tabmenu";
    String CANCEL_BUTTON = "cancelButton";
    String REMIND_LATER_BUTTON = "remindLaterButton";
    String RATE_THIS_BUTTON = "rateThisButton";
    String RATE_TITLE = "rateTitle";
    /**
     * The same text is used as the argument key ARG_PDF_SHARE in PdfViewFragment.
     */
    String PDF_SHARE = "pdf_share";
    String CAPTION_CHECK = "caption_check";
    /**
     * The only value that uses hyphens as separators.
     */
    String LANGUAGE_JSON_NAME = "language-json-name";

    // Tab Menu

    String TAB_MENU_ICON_SIZE = "iconSize";
    String TAB_MENU_IS_EQUAL_SIZE = "equalSize";
    String TAB_MENU_HEIGHT = "menuHeight";
    String TAB_MENU_SPACING = "menuSpacing";
    /**
     * "tabheight" is a different key from TAB_MENU_HEIGHT's "menuHeight".
     */
    String TAB_HEIGHT = "tabheight";
    String TAB_SHOW = "tab_show";

    /**
     * The selected-state keys in this group use snake_case, while the line keys after them use
     * camelCase.
     */
    String TAB_SELECTED_BG_COLOR = "selected_bg_color";
    String TAB_SELECTED_FONT_COLOR = "selected_font_color";
    String TAB_TOP_LINE_HEIGHT = "topLineHeight";
    String TAB_TOP_LINE_COLOR = "topLineColor";
    String TAB_SELECTED_TAB_LINE_HEIGHT = "selectedTabLineHeight";
    String TAB_SELECTED_TAB_LINE_COLOR = "selectedTabLineColor";

    // Status Bar Color

    String STATUS_BAR_CSS = "statusBarCss";

    // Tutorial

    String LINE_DIVIDER_HEIGHT = "lineDividerHeight";
    String LINE_DIVIDER_COLOR = "lineDividerColor";

    // Button text layout
    String ONE_LINE_BUTTON_TEXT = "one_line_button_text";
    String SPACE_BETWEEN_ROWS = "space_between_rows";
    String SPACE_BETWEEN_BUTTONS = "space_between_buttons";
    String ADD_IPAD_SCREENSHOT = "add_ipad_screenshot";

    // Content Css
    String CONTENT_CSS = "contentCss";
    String GLOBAL_CONTENT_CSS = "globalContentCss";
    /**
     * Upper-case "CSS" here, while GLOBAL_CONTENT_CSS and CONTENT_CSS end in "Css".
     */
    String GLOBAL_CSS = "globalCSS";

    // Form elements
    String SPACE_BETWEEN_FORM_ELEMENTS = "spaceBetweenFormElements";
    String HEADER_FONT_COLOR = "headerFontColor";
    String LABEL_FONT_COLOR = "labelFontColor";
}
