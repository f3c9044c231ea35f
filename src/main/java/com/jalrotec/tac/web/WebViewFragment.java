package com.jalrotec.tac.web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrotec.tac.R;
import com.jalrotec.tac.common.fragment.HomeFragment;

/**
 * Shows the web page of a type 9 menu. The header's previous and next buttons drive this WebView.
 */
public class WebViewFragment extends HomeFragment {
    private static final String ARG_WEB_URL = "web_url";
    private static final String ARG_WEB_TITLE = "web_title";
    private static final String ARG_MENU_ID = "menu_id";
    private static final String ARG_IS_FROM_TAB_MENU = "isFromTabMenu";

    private String mLoadingUrl;
    private boolean isFromTabMenu;
    private WebView webView;

    public WebViewFragment() {
        // Required empty public constructor
    }

    public static WebViewFragment newInstance(String url, int menuId, String title, boolean isFromTabMenu) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_WEB_URL, url);
        args.putString(ARG_WEB_TITLE, title);
        args.putInt(ARG_MENU_ID, menuId);
        args.putBoolean(ARG_IS_FROM_TAB_MENU, isFromTabMenu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLoadingUrl = getArguments().getString(ARG_WEB_URL);
            isFromTabMenu = getArguments().getBoolean(ARG_IS_FROM_TAB_MENU);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                parentActivity.showProgress(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                parentActivity.showProgress(false);
                // A tab page that is not shown leaves the header buttons to the shown one.
                if (!isFromTabMenu || getUserVisibleHint()) {
                    updateHeaderButtons();
                }
            }
        });
        // In a tab menu every page is created at once, so only the shown one takes the buttons.
        if (!isFromTabMenu || getUserVisibleHint()) {
            parentActivity.setWebView(webView);
        }
        webView.loadUrl(mLoadingUrl);
        return view;
    }

    private void updateHeaderButtons() {
        parentActivity.setWebView(webView);
        parentActivity.setStatusWebViewButton(true, webView.canGoBack(), webView.canGoForward());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Posted, so it comes after the tab menu has reset the buttons for the newly selected tab.
        if (isVisibleToUser && webView != null && parentActivity != null) {
            webView.post(this::updateHeaderButtons);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (parentActivity != null) {
            parentActivity.setStatusWebViewButton(false, false, false);
        }
    }

    @Override
    public void onAppStateCall() {

    }
}
