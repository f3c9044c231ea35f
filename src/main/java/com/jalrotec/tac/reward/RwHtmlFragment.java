/*
 * Shows one help page as formatted HTML text. The page key is built from the url_for argument:
 * lowercased, spaces turned into underscores, then _page appended, so "Terms Of Use" becomes
 * terms_of_use_page. The same key is placed in the request URL and names the field read from the
 * response's data object. The request goes through the shared DataSource, and its callback hides
 * the progress indicator on success and in both error forms.
 */
package com.jalrotec.tac.reward;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrotec.tac.R;
import com.jalrotec.tac.api.error.ErrorEntity;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.app.AsyncCallback;
import com.jalrotec.tac.app.DataSource;
import com.jalrotec.tac.common.fragment.HomeFragment;
import com.jalrotec.tac.constants.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class RwHtmlFragment extends HomeFragment {
    private static final String URL_FOR = "url_for";
    private String url_for;
    private TextView tv_html_text;
    private OnFragmentInteractionListener mListener;

    public RwHtmlFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the raw label; onCreate derives the page key from it.
     */
    public static RwHtmlFragment newInstance(String url_for) {
        RwHtmlFragment fragment = new RwHtmlFragment();
        Bundle args = new Bundle();
        args.putString(URL_FOR, url_for);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url_for = getArguments().getString(URL_FOR);
            if (url_for != null) {
                url_for = url_for.toLowerCase().replace(" ", "_") + "_page";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_rw_html, container, false);
        tv_html_text = rootView.findViewById(R.id.tv_html_text);
        // Called from onCreateView, so the text view exists before the callback writes to it.
        loadHtmlContent();
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void loadHtmlContent() {
        String appID = AppCore.getInstance().getAppSettings().getAppID();
        // REWARD_HELP_API takes the page key first, then the app ID.
        String sUrl = String.format(AppConstants.REWARD_HELP_API,url_for, appID);
        parentActivity.showProgress(true);
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String json) {
                // Progress is hidden before parsing, so a parse failure still leaves it off.
                parentActivity.showProgress(false);
                try {
                    JSONObject jsonRoot = new JSONObject(json);
                    // optJSONObject gives null for a missing or non-object data field, which
                    // leaves the text unchanged; a missing page key inside data throws and is only
                    // logged.
                    JSONObject jsonData = jsonRoot.optJSONObject("data");
                    if (jsonData != null) {
                        String message = jsonData.getString(url_for);
                        tv_html_text.setText(Html.fromHtml(message));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorEntity error, Throwable originalError) {
                // The base error handling runs first, then progress is hidden; both error forms
                // behave the same way.
                super.onError(error, originalError);
                parentActivity.showProgress(false);
            }

            @Override
            public void onError(String error, Throwable originalError) {
                super.onError(error, originalError);
                parentActivity.showProgress(false);
            }
        };
        DataSource.getInstance().getData(callback, sUrl);
    }

    @Override
    public void onAppStateCall() {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
