package com.jalrotec.tac;

/**
 * One app of the preview list (GET_APP_LIST_URL): its name, code and icon URL.
 */
public class AppItem {

    private final String app_name, app_code, app_icon;

    public AppItem(String app_name, String app_code, String app_icon) {
        this.app_name = app_name;
        this.app_code = app_code;
        this.app_icon = app_icon;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_code() {
        return app_code;
    }

    public String getApp_icon() {
        return app_icon;
    }
}
