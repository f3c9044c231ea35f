/*
 * Shows the outcome of a reward action: a message taken from the settings JSON, plus either a Try
 * Again or a Continue button chosen by the success flag. newInstance packs the message key, stamp
 * count and success flag into arguments, and onCreate unpacks them. onCreateView picks the visible
 * button row, then parseSettingAndUpdateUI replaces the key with the configured text and style.
 * Try Again pops one screen, while Continue clears the back stack and opens the reward home
 * screen. Font requests from all instances run on one shared background handler.
 */
package com.jalrotec.tac.reward;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.fragment.HomeFragment;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.FontUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RwResultViewFragment extends HomeFragment implements View.OnClickListener{

    private static final String ARG_RESULTS_MSG = "results_message";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_STAMPS = "stamps";
    private static final String ARG_SUCCESS = "is_success";

    /**
     * Key into the settings' "Messages" object; it is also the text shown until an entry replaces
     * it.
     */
    private String mResultMessageKey;
    /**
     * Only read on success, where it picks the check-in entry and the singular or plural wording.
     */
    private int nStamps;
    private boolean isSuccess;

    private TextView mTxtResultsView;
    private Button mBtnTryAgain;
    private Button mBtnContinue;
    private LinearLayout mContinueLayer;
    private LinearLayout mTryLayer;

    private int mResultType;

    private OnFragmentInteractionListener mListener;

    View rootView;
    /**
     * Static, so every instance shares one handler and its single "fonts" thread; it is only
     * created from onCreateView's setup on the main thread.
     */
    static Handler mHandler;

    public RwResultViewFragment() {
        // Required empty public constructor
    }

    /**
     * resultMessage is the key of the "Messages" entry whose text and style are shown (for example
     * "REDEEM_FAILED"). nStamps and isSuccess choose the check-in wording.
     */
    public static RwResultViewFragment newInstance(String resultMessage, int nStamps, boolean isSuccess) {
        RwResultViewFragment fragment = new RwResultViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RESULTS_MSG, resultMessage);
        args.putInt(ARG_STAMPS, nStamps);
        args.putBoolean(ARG_SUCCESS, isSuccess);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mResultMessageKey = getArguments().getString(ARG_RESULTS_MSG);
            // A missing stamps argument reads as 0, which on success keeps the given key and gives
            // no count text.
            nStamps = getArguments().getInt(ARG_STAMPS, 0);
            isSuccess = getArguments().getBoolean(ARG_SUCCESS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rw_result_view, container, false);

        mTxtResultsView = rootView.findViewById(R.id.txt_results);
        mTxtResultsView.setText(mResultMessageKey);
        mBtnTryAgain = rootView.findViewById(R.id.btn_tryAgain);
        mBtnTryAgain.setOnClickListener(this);

        mContinueLayer = rootView.findViewById(R.id.continue_layer);
        mTryLayer = rootView.findViewById(R.id.container_btn);

        mBtnContinue = rootView.findViewById(R.id.btn_continue);
        mBtnContinue.setOnClickListener(this);

        // Exactly one button row is visible: Continue on success, Try Again otherwise.
        if (isSuccess) {
            mTryLayer.setVisibility(View.GONE);
            mContinueLayer.setVisibility(View.VISIBLE);
        } else {
            mTryLayer.setVisibility(View.VISIBLE);
            mContinueLayer.setVisibility(View.GONE);
        }


        // Runs after the key is set as a stand-in text, so the entry's text replaces it.
        parseSettingAndUpdateUI();


        return rootView;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAppStateCall() {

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

    @Override
    public void onClick(View view) {
        // Try Again pops one back-stack entry to return to the previous screen; Continue requests
        // a pop for each entry counted and then replaces the current screen with the reward home
        // screen.
        FragmentManager fm = getActivity().getSupportFragmentManager();

        switch (view.getId()) {
            case R.id.btn_tryAgain:
                fm.popBackStack();
                break;
            case R.id.btn_continue:
                for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    fm.popBackStack();
                }

                this.parentActivity.replaceFragment(new RWHomeFragment(), "Rw_Home_Frm");
                break;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Created on first use and reused for every font request from every result screen.
     */
    private Handler getHandlerThreadHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }

        return mHandler;
    }

    /**
     * Styles the message from "Messages" and both buttons from "Buttons". All lookups share one
     * try, so the first missing key ends every later step, including the button styling.
     */
    private void parseSettingAndUpdateUI() {
        String strRwSetting = AppCore.getInstance().getAppSettings().getRewardSettingJson();
        JSONObject jsonObj;
        JSONObject jsonMessages;
        JSONObject jsonButtons, jsonButton;

        try {
            jsonObj = new JSONObject(strRwSetting);
            jsonMessages = jsonObj.getJSONObject("Messages");

            // A success with one or more stamps uses the "CHECKIN_SUCCESSFUL" entry; any other
            // case looks up the key it was given. For example, success with nStamps 3 gives the key
            // "CHECKIN_SUCCESSFUL", the atom "Plural" and the text "3 " followed by that entry's
            // "Plural" string. Success with 0 stamps gives no atom.
            String strKey = mResultMessageKey;
            String strAtom = null;

            if (isSuccess) {
                if (nStamps > 0) {
                    strKey = "CHECKIN_SUCCESSFUL";
                }
                // A negative count on success keeps the given key and, like 0, sets no atom.
                if (nStamps == 1) {
                    strAtom = "Singular";
                } else if (nStamps > 1) {
                    strAtom = "Plural";
                }
            }

            // With no matching entry, the key stays as the text in its default style, and button
            // styling still runs.
            if (jsonMessages.has(strKey)) {
                JSONObject jsonMessage = jsonMessages.getJSONObject(strKey);
                int nFontSize = jsonMessage.getInt("Font_Size");
                String strColor = jsonMessage.getString("Color");
                String strText;

                // Without "Text" the key stays shown as is, even when an atom was chosen, though
                // color, size and font are still applied.
                if (jsonMessage.has("Text")) {
                    strText = jsonMessage.getString("Text");

                    if (strAtom != null) {
                        // A missing "Singular" or "Plural" string throws, skipping the color,
                        // size, font and both buttons. For nStamps 1 and a Singular of "stamp",
                        // the text becomes "1 stamp".
                        String strTextAtom = jsonMessage.getString(strAtom);

                        mTxtResultsView.setText(String.valueOf(nStamps) + " " + strTextAtom);
                    } else {
                        mTxtResultsView.setText(strText);
                    }
                }

                String strFont = jsonMessage.getString("Font");
                mTxtResultsView.setTextColor(ColorUtils.getARGBColorFromRGBA(strColor));
                mTxtResultsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
                // Hands the font name, the target view and the shared background handler to
                // FontUtils.
                FontUtils.requestDownload(strFont, mTxtResultsView, getContext(), getHandlerThreadHandler());

            }

            // Buttons are styled whether or not a message entry was found, and both are styled
            // even though only one row is visible.
            jsonButtons = jsonObj.getJSONObject("Buttons");
            jsonButton = jsonButtons.getJSONObject("TRY_AGAIN");

            String strTextTryButton = jsonButton.getString("Text");
            int nFontSize = jsonButton.getInt("Font_Size");
            String strColor = jsonButton.getString("Color");
            String strBackgroundColor = jsonButton.getString("Background_Color");
            String strFont = jsonButton.getString("Font");

            mBtnTryAgain.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(strBackgroundColor));
            mBtnTryAgain.setText(strTextTryButton);
            mBtnTryAgain.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
            mBtnTryAgain.setTextColor(ColorUtils.getARGBColorFromRGBA(strColor));
            FontUtils.requestDownload(strFont, mBtnTryAgain, getContext(), getHandlerThreadHandler());


            jsonButton = jsonButtons.getJSONObject("CONTINUE");

            String strContinueBtn = jsonButton.getString("Text");
            nFontSize = jsonButton.getInt("Font_Size");
            strColor = jsonButton.getString("Color");
            strBackgroundColor = jsonButton.getString("Background_Color");
            strFont = jsonButton.getString("Font");

            mBtnContinue.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(strBackgroundColor));
            mBtnContinue.setText(strContinueBtn);
            mBtnContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
            mBtnContinue.setTextColor(ColorUtils.getARGBColorFromRGBA(strColor));
            FontUtils.requestDownload(strFont, mBtnContinue, getContext(), getHandlerThreadHandler());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
