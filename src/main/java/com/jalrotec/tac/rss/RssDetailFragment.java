/*
 * Shows one article inside the home activity. newInstance packs the title, description and link
 * into the fragment arguments, onCreate unpacks them, and onCreateView binds the views and calls
 * updatePage. updatePage sets the title and description text, configures the WebView and loads the
 * article link in it. Its WebViewClient keeps http and https links inside the view and hands other
 * schemes to outside apps. It also injects the app's global CSS on non-PDF pages and drives the
 * parent activity's progress indicator.
 */
package com.jalrotec.tac.rss;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.fragment.HomeFragment;

import org.json.JSONObject;

public class RssDetailFragment extends HomeFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_PUBDATE = "pub_date";
    private static final String ARG_URL = "url";

    private String title;
    private String description;
    private String pubDate;
    private String permalink;
    private TextView titleView;
    private TextView descriptionView;
    private TextView pubDateView;
    private WebView webView;

    public RssDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The values travel in the argument Bundle because Android restores arguments when it
     * recreates a fragment; it does not keep constructor parameters.
     */
    public static RssDetailFragment newInstance(String title, String description, String url) {
        RssDetailFragment fragment = new RssDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        args.putString(ARG_URL, url);

        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the three fields stay null.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            description = getArguments().getString(ARG_DESCRIPTION);
            permalink = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public void onAppStateCall() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_rss_detail, container, false);
        titleView = view.findViewById(R.id.title);
        descriptionView = view.findViewById(R.id.description);
        pubDateView = view.findViewById(R.id.pubDate);
        webView = view.findViewById(R.id.webview);
        // Back is delegated to the parent activity's onBackPressed.
        view.findViewById(R.id.btn_back).setOnClickListener(v -> parentActivity.onBackPressed());
        // updatePage needs the views found just above, so it runs last, just before the view is
        // returned.
        updatePage();
        return view;
    }

    private void updatePage() {
        titleView.setText(title);
        descriptionView.setText(description);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Hosts are compared with the article's own link, so another page on the article's
                // host returns false and loads in place.
                String host = Uri.parse(permalink).getHost();
                String targetHost = Uri.parse(url).getHost();
                if (host.equals(targetHost)) {
                    // Same host as the article, so let the WebView load the page
                    return false;
                }
                // For other hosts, http and https still load inside the WebView; only other
                // schemes, such as a tel: link, reach the intent below.
                Uri targetUri = Uri.parse(url);
                String scheme = targetUri.getScheme();
                if ("http".equalsIgnoreCase(scheme)) {
                    return false;
                }
                if ("https".equalsIgnoreCase(scheme)) {
                    return false;
                }
                // Non-web links are handed to another app that can handle them
                Intent intent = new Intent(Intent.ACTION_VIEW, targetUri);
                // BROWSABLE limits matches to activities that accept links from a browser, and
                // clearing the component and selector leaves the choice of app to system
                // resolution.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // The intent is started only if some activity can handle it, and true is returned
                // either way, so the WebView never tries to load that scheme itself.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This is a substring test, so any URL containing .pdf anywhere, including in its
                // query, skips the CSS.
                if (!url.contains(".pdf")) {
                    // CSS is injected both when loading starts and again when it finishes.
                    injectCSS();
                }
                parentActivity.showProgress(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!url.contains(".pdf")) {
                    injectCSS();
                }
                // Hides the progress indicator shown in onPageStarted.
                parentActivity.showProgress(false);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Only a short generic toast is shown; the error code, description and failing URL
                // are not used.
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
            }
        });
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for injectCSS's script to run and for page alerts to reach
        // onJsAlert below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Page alerts become toasts, and confirming right away lets the page's script
                // continue without a dialog.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                result.confirm();
                return true;
            }
        });

        webView.loadUrl(permalink);
    }

    private void injectCSS() {
        try {
            // An empty global CSS string means there is nothing to inject.
            String globalCSS = AppCore.getInstance().getUiSettings().getGlobalCSS();
            if (globalCSS.isEmpty())
                return;

            // The CSS goes in as a JSON string literal, so its quotes, backslashes and newlines
            // are escaped and the script stays valid.
            String injectScript = "javascript:(function() {" +
                    "var style = document.createElement('style');" +
                    "style.innerHTML= " + JSONObject.quote(globalCSS) + ";" +
                    "document.head.appendChild(style);" +
                    "})()";
            // evaluateJavascript exists from KitKat on; older versions run the same javascript:
            // URL through loadUrl.
            if (Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(injectScript, null);
            } else {
                webView.loadUrl(injectScript);
            }
        } catch (Exception ex) {
            // Any failure, such as a null settings value, is printed and the page is left
            // unstyled.
            ex.printStackTrace();
        }
    }
}
