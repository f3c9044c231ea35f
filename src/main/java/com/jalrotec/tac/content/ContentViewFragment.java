/*
 * newInstance stores the menu id in the fragment's arguments and onCreate reads it back.
 * onCreateView then finds that menu in AppCore's settings and loads the page that buildPage
 * assembles into a WebView with JavaScript on. buildPage puts both style sources into one style
 * element, then writes one div per content item.
 */
package com.jalrotec.tac.content;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.entities.ContentItem;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.common.fragment.HomeFragment;
import com.jalrotec.tac.constants.AppConstants;
import com.jalrotec.tac.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a type 12 content page: the menu's content items in order, styled by the settings' global
 * CSS and the menu's own contentCss.
 */
public class ContentViewFragment extends HomeFragment {
    private static final String ARG_MENU_ID = "menu_id";

    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private int mMenuID;

    public ContentViewFragment() {
        // Required empty public constructor
    }

    /**
     * Passing the id through arguments lets the system recreate the fragment with its no-argument
     * constructor and still find the id.
     */
    public static ContentViewFragment newInstance(int menuId) {
        ContentViewFragment fragment = new ContentViewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MENU_ID, menuId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMenuID = getArguments().getInt(ARG_MENU_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_view, container, false);
        WebView webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        Menu menu = AppCore.getInstance().getAppSettings().findMenuWithID(mMenuID);
        // 0 is both Menu_CSS's default and the value when the css has no background colour. Only a
        // colour that was actually set replaces the WebView's own background.
        if (menu.menu_css.backgroundColor != 0) {
            webView.setBackgroundColor(menu.menu_css.backgroundColor);
        }
        // Relative addresses in the items resolve against the server.
        webView.loadDataWithBaseURL(AppConstants.BASE_URL, buildPage(menu), "text/html", "utf-8", null);
        return view;
    }

    /**
     * One block per content item: "text" is HTML, "image" and "video" take their address from url.
     */
    static String buildPage(Menu menu) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>");
        html.append(AppCore.getInstance().getUiSettings().getGlobalCSS()).append('\n');
        // menu.css is JSON text. Text that does not parse is logged and skipped, and a css without
        // contentCss adds an empty string.
        if (menu.css != null) {
            try {
                html.append(new JSONObject(menu.css).optString("contentCss"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        html.append("</style></head><body>");
        if (menu.contentList != null) {
            for (ContentItem item : menu.contentList) {
                html.append("<div class=\"content-item\">");
                // Titles, image addresses and video ids are HTML-escaped through encode, so quotes
                // or angle brackets in them cannot break the surrounding markup.
                if (!TextUtils.isEmpty(item.title)) {
                    html.append("<h3>").append(encode(item.title)).append("</h3>");
                }
                if ("image".equals(item.type)) {
                    html.append("<img src=\"").append(encode(item.url)).append("\" style=\"max-width:100%\">");
                } else if ("video".equals(item.type)) {
                    html.append("<iframe width=\"100%\" height=\"240\" frameborder=\"0\" allowfullscreen src=\"https://www.youtube.com/embed/")
                            .append(encode(StringUtils.getVideoIDFromYouTubeLink(item.url))).append("\"></iframe>");
                } else if (item.value != null) {
                    html.append(item.value);
                }
                html.append("</div>");
            }
        }
        return html.append("</body></html>").toString();
    }

    /**
     * null becomes an empty string, so a missing title or url writes nothing instead of the word
     * null.
     */
    private static String encode(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    @Override
    public void onAppStateCall() {

    }
}
