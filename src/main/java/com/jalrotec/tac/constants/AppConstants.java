/*
 * Gathers URL templates, saved-state keys and layout numbers in one interface that also extends
 * ServerConstants, CachingConstants and ParserConstants, so code that uses it reaches all of them.
 * Interface fields are static final and are evaluated once, when the interface is initialised. The
 * plain string literals are compile-time constants and are inlined. BASE_URL, APP_VERSION,
 * INIT_URL_DEV_QA and APP_URL are not, so the first read of any of them runs the system-property
 * lookup and all three AppCore calls.
 */
package com.jalrotec.tac.constants;

import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.parser.ParserConstants;

public interface AppConstants extends ServerConstants, CachingConstants, ParserConstants {

    String VERSION_URL = "https://backend.example/projects/%s/version.json";

    // by app id
    String INIT_URL_FORMAT = "https://backend.example/projects/%s/setting.json";
    String INIT_URL_STAGING = "http://203.0.113.10/projects/%s/setting28.json";

    // without app id; the JVM system property "tac.server" (never set on a phone) points it at
    // another server, such as the replacement server of runs and tests
    String BASE_URL = System.getProperty("tac.server", "https://backend.example");
    String BASE_URL_STAGING = "http://203.0.113.10";

    //analytics url for app
    String BASE_URL_TAC_ANALYTICS= BASE_URL + "/api/%s";

    String REWARD_SETTING_API = "settings";
    String DEFAULT_VERSION = "1.0";
    String LIBERTY_VERSION = "1.1";
    /**
     * Evaluated only once, so a version that AppCore reports later is not picked up; the next two
     * fields behave the same way.
     */
    String APP_VERSION = AppCore.getInstance().getAppVersionFromJson();
    String INIT_URL_DEV_QA = AppCore.getAppBaseUrl(DEFAULT_VERSION);
    String APP_URL = AppCore.getAppBaseUrl(APP_VERSION);


    /**
     * Takes two arguments in order: the page, then the app id.
     */
    String REWARD_HELP_API = BASE_URL + "/api/getConditionPageData?page=%s&app_id=%s";
    String RSS_FEED_URL = BASE_URL + "/api/read_rss_feed";
    String GET_APP_LIST_URL = BASE_URL + "/api/get_app_list";
    String REWARD_BASE_URL = BASE_URL + "/api/rewards/%s?app_id=%s";
    /**
     * Joins the app id with "&" rather than "?", so the result forms a valid query only when the
     * first argument already carries its own "?" part.
     */
    String REWARD_BASE_URL_WITH_QUERY = BASE_URL + "/api/rewards/%s&app_id=%s";
    String REWARD_BASE_URL_NO_APP_ID = BASE_URL + "/api/rewards/%s";
    String GOOGLE_PHOTOS_URL = BASE_URL + "/api/getGooglePhotos?";
    long SPLASH_DELAY_TIME = 3000l;

    String APP_STATE_LIST = "AppState"; //Application state variable key saved on the device
    String COPY_APP_STATE_LIST = "CopyAppState";
    String ARTICLE_URL = "ARTICLE_URL";
    String ARTICLE_TITLE = "ARTICLE_TITLE";
    String ARTICLE_DESCRIPTION = "ARTICLE_DESCRIPTION";
    String ARTICLE_PUTDATE = "ARTICLE_PUTDATE";
    String IS_APP_LIST_CODE = "IS_APP_LIST_CODE";
    int DEFAULT_HEADER_HEIGHT = 100;

    String DEFAULT_FONT_NAME = "Alegreya";
    String ANDROID_USER_AGENT = "Android";
    String SETTINGS_ROOT_NAME = "tac.application.settings";
    String VALID_APP_ID = "VALID_APP_ID";

    /**
     * The four sides are numbered clockwise from the top, 0 to 3.
     */
    int ORIENTATION_TOP = 0;
    int ORIENTATION_RIGHT = 1;
    int ORIENTATION_BOTTOM = 2;
    int ORIENTATION_LEFT = 3;

    String IS_FIRST_TIME = "is_first_time";
}
