/*
 * Holds server parameter codes, notification endpoints and the integer codes of menu types, all
 * inherited by AppConstants. The two notification URLs are built from AppConstants.BASE_URL, so
 * reading them initialises AppConstants. The literal codes are compile-time constants and are
 * inlined without initialising anything.
 */
package com.jalrotec.tac.constants;

public interface ServerConstants {

    String APP_CODE_PARAM = "7725968";
    String APP_CODE_PARAM_LIBERTY = "1260671";
    /**
     * BASE_URL is read from a system property, so reading these initialises AppConstants, which
     * calls AppCore: read them only after CoreApplication has started.
     */
    String BASE_NOTIFICATION_URL = AppConstants.BASE_URL + "/api/save_firebase_app_token";
    String BASE_NOTIFICATION_CHANNEL_URL = AppConstants.BASE_URL + "/api/save_selected_channel";

    String APP_LIST_CODE = "12071941";

    /**
     * Menu type codes run consecutively from 1 to 17.
     */
    int MENU_TYPE_ANIMATED_PANEL = 1;
    int MENU_TYPE_SINGLE_VIDEO = 2;
    int MENU_TYPE_VIDEO_LIST = 3;
    int MENU_TYPE_LIST_MENU = 4;
    int MENU_TYPE_RSS_FEED = 5;
    int MENU_TYPE_NOTIFICATION = 6;
    int MENU_TYPE_GOOGLE_PICASSA = 7;
    int MENU_TYPE_PDF = 8;
    int MENU_TYPE_Website = 9;
    int MENU_TYPE_TUTORIAL = 10;
    int MENU_TYPE_CONTACT_FORM = 11;
    int MENU_TYPE_CONTENT_FORM = 12;
    int MENU_TYPE_REWARD_PROGRAM = 13;
    int MENU_TYPE_SUB_TAB_MENU = 14;
    int MENU_TYPE_IMAGE_MENU = 15;
    int MENU_TYPE_BUTTON_MENU = 16;
    int MENU_TYPE_CONTENT_EDITOR = 17;

    /**
     * Lists every menu type in ascending order, so index i holds type i + 1; for example, index 12
     * holds MENU_TYPE_REWARD_PROGRAM, which is 13. Keep it in step when a type is added.
     */
    int[] menuTypeArray = {
            MENU_TYPE_ANIMATED_PANEL,
            MENU_TYPE_SINGLE_VIDEO,
            MENU_TYPE_VIDEO_LIST,
            MENU_TYPE_LIST_MENU,
            MENU_TYPE_RSS_FEED,
            MENU_TYPE_NOTIFICATION,
            MENU_TYPE_GOOGLE_PICASSA,
            MENU_TYPE_PDF,
            MENU_TYPE_Website,
            MENU_TYPE_TUTORIAL,
            MENU_TYPE_CONTACT_FORM,
            MENU_TYPE_CONTENT_FORM,
            MENU_TYPE_REWARD_PROGRAM,
            MENU_TYPE_SUB_TAB_MENU,
            MENU_TYPE_IMAGE_MENU,
            MENU_TYPE_BUTTON_MENU,
            MENU_TYPE_CONTENT_EDITOR
    };

}
