/*
 * Lets a member redeem one bonus by entering a passcode. newInstance stores the bonus ID and its
 * stamp cost. onCreateView reads the member's current stamp total from AppCore, and UpdateUIValues
 * styles the views from the reward settings JSON and shows the total and the balance left
 * afterwards. Pressing redeem closes the keyboard, and CreateRedemption posts the passcode and
 * bonus ID to a URL carrying the reward token and app ID. The reply's status goes to
 * showResultView, which opens the success or failure result screen. Font downloads for every
 * styled view run on one background handler kept in a static field.
 */
package com.jalrotec.tac.reward;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.fragment.HomeFragment;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.FontUtils;
import com.jalrotec.tac.constants.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class RwRedeemFragment extends HomeFragment implements View.OnClickListener {


    /**
     * Arguments key for the bonus ID, which is sent as "bonus_id" in the redeem request.
     */
    private static final String ARG_BONUS_ID = "bonus_id";
    /**
     * Arguments key for the number of stamps the bonus costs.
     */
    private static final String ARG_REQUIRED_STAMPS = "stamp_counts";
    private static final String ARG_PARAM2 = "param2";

    private String mBonusID;
    /**
     * Stays 0 when no arguments were given.
     */
    private int mRequireStamp;
    /**
     * Re-read from AppCore each time the view is built, so a recreated screen shows the current
     * total.
     */
    private int mStampCount;

    private OnFragmentInteractionListener mListener;

    private TextView txtRedeemTitle;
    private EditText editPasscode;
    private Button mBtnRedeem;
    private TextView txtTotalStamp;
    private TextView txtRemainStampAfter;

    /**
     * Static, so it belongs to the class and every instance uses the same handler once
     * getHandlerThreadHandler has created it.
     */
    static Handler mHandler;


    static final String REQ_TAG = "RW_CREATE_REDEEM_FRM";
    /**
     * The %s is replaced by the reward token. The resulting path is then formatted into
     * REWARD_BASE_URL_WITH_QUERY together with the app ID.
     */
    private static String RW_CREATE_REDEEM_API = "redeems?token=%s";

    private RequestQueue requestQueue;

    public RwRedeemFragment() {
        // Required empty public constructor
    }

    public static RwRedeemFragment newInstance(String bonusID, int requiredStamps) {
        RwRedeemFragment fragment = new RwRedeemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BONUS_ID, bonusID);
        args.putInt(ARG_REQUIRED_STAMPS, requiredStamps);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBonusID = getArguments().getString(ARG_BONUS_ID);
            mRequireStamp = getArguments().getInt(ARG_REQUIRED_STAMPS);
        }
        requestQueue = RequestQueueSingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_rw_redeem, container, false);

        txtRedeemTitle = v.findViewById(R.id.title_redeem);
        editPasscode = v.findViewById(R.id.edit_passcode);
        mBtnRedeem = v.findViewById(R.id.btn_Redeem);
        mBtnRedeem.setOnClickListener(this);

        txtTotalStamp = v.findViewById(R.id.txt_totalPoints);
        txtRemainStampAfter = v.findViewById(R.id.txt_remainStamp);

        // Must be set before UpdateUIValues, which prints it and subtracts the cost from it.
        mStampCount = AppCore.getInstance().getTotalRWPoints();
        UpdateUIValues();
        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A redeem answer that arrives after the screen is gone is dropped, and its progress
        // indicator with it.
        requestQueue.cancelAll(REQ_TAG);
        parentActivity.showProgress(false);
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
    public void onClick(View v) {
        // The keyboard is closed on any click, before the view ID is checked.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if(v.getId() == R.id.btn_Redeem)
        {
            CreateRedemption();
        }
    }

    @Override
    public void onAppStateCall() {

    }

    private void UpdateUIValues()
    {
        String rewardSetting = AppCore.getInstance().getAppSettings().getRewardSettingJson();
        try {
            JSONObject jsonObject = new JSONObject(rewardSetting);
            // The fallback font sizes below are the views' own sizes, read in pixels and turned
            // back into sp, the unit they are applied in.
            float scaledDensity = getResources().getDisplayMetrics().scaledDensity;

            JSONObject btnsJSON = jsonObject.getJSONObject("Buttons");
            JSONObject redeemBtnJSON = btnsJSON.getJSONObject("REDEEM");

            //Redeem button
            String btnTitle = redeemBtnJSON.getString("Text");
            // When "Font_Size" is absent, the button keeps its current size: the pixel size is
            // turned back into sp and rounded. For example, 42 px at a scaled density of 2.625
            // gives 16 sp.
            int btnFontSize = redeemBtnJSON.optInt("Font_Size", Math.round(mBtnRedeem.getTextSize() / scaledDensity));
            String btnFont = redeemBtnJSON.getString("Font");
            String btnTextColor= redeemBtnJSON.getString("Color");
            String btnBgColor = redeemBtnJSON.getString("Background_Color");

            mBtnRedeem.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(btnBgColor));
            mBtnRedeem.setText(btnTitle);
            mBtnRedeem.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnFontSize);
            mBtnRedeem.setTextColor(ColorUtils.getARGBColorFromRGBA(btnTextColor));
            // The font is fetched and applied asynchronously on the shared "fonts" handler, so the
            // text may first show in the default typeface.
            FontUtils.requestDownload(btnFont, mBtnRedeem, getContext(), getHandlerThreadHandler());

            // Transaction Cashier Title
            JSONObject messageJSON = jsonObject.getJSONObject("Messages");
            JSONObject cashierJSON = messageJSON.getJSONObject("CASHIER");
            String text = cashierJSON.getString("Text");
            int fontSize = cashierJSON.optInt("Font_Size", Math.round(txtRedeemTitle.getTextSize() / scaledDensity));
            String color= cashierJSON.getString("Color");
            String font = cashierJSON.getString("Font");

            txtRedeemTitle.setText(text);
            txtRedeemTitle.setTextColor(ColorUtils.getARGBColorFromRGBA(color));
            txtRedeemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            FontUtils.requestDownload(font, txtRedeemTitle, getContext(), getHandlerThreadHandler());

            // The stamp lines are filled in before the "Rewards_List" entry is read, so they still
            // appear if only that part of the settings is missing.
            txtTotalStamp.setText(String.format("Total Stamps: %d",mStampCount));
            // Shown exactly as computed. A total of 12 and a cost of 10 gives 2, while a total of
            // 5 and a cost of 10 gives -5.
            txtRemainStampAfter.setText(String.format("Remaining Stamps After Redemption: %d",(mStampCount-mRequireStamp)));


            // Total Balane and remain
            JSONObject rewardsListJSON = jsonObject.getJSONObject("Rewards_List");
            JSONObject totalRemainJSON = rewardsListJSON.getJSONObject("Total_Remaining_Balance");

            // One size, color and font from this entry style both stamp lines below.
            int fontsize_total = totalRemainJSON.optInt("Font_size", Math.round(txtTotalStamp.getTextSize() / scaledDensity));
            String color_total = totalRemainJSON.getString("Color");
            String font_total = totalRemainJSON.getString("Font");

            txtTotalStamp.setTextColor(ColorUtils.getARGBColorFromRGBA(color_total));
            txtTotalStamp.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize_total);
            FontUtils.requestDownload(font_total, txtTotalStamp, getContext(), getHandlerThreadHandler());

            txtRemainStampAfter.setTextColor(ColorUtils.getARGBColorFromRGBA(color_total));
            txtRemainStampAfter.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize_total);
            FontUtils.requestDownload(font_total, txtRemainStampAfter, getContext(), getHandlerThreadHandler());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Created lazily, so one background "fonts" thread serves every font download of every redeem
     * screen.
     */
    private Handler getHandlerThreadHandler() {
        // The first call starts the thread and keeps its handler; later calls, from this or any
        // other instance, get the same handler.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }


    private void CreateRedemption()
    {
        String passcode = editPasscode.getText().toString().trim();
        // Trimmed, so a blank passcode stops here, before the progress indicator is shown or a
        // request is built.
        if(passcode.length() == 0)
        {
            Toast.makeText(getContext(), "Please Enter Passcode.", Toast.LENGTH_SHORT).show();
            return;
        }
        String rewardToken = AppCore.getInstance().getRewardToken();
        // Two formats are nested: the inner one puts the token into the redeem path, and the outer
        // one combines that path with the app ID.
        String createRedeemUrl = String.format(AppConstants.REWARD_BASE_URL_WITH_QUERY, String.format(RW_CREATE_REDEEM_API, rewardToken), AppCore.getInstance().getAppSettings().getAppID());

        // Turned on only after the passcode check passes. The reply listener, the error listener
        // and onDestroyView each turn it off.
        parentActivity.showProgress(true);

        JSONObject jsonRedeemRequest = new JSONObject();
        try {
            jsonRedeemRequest.put("passcode", passcode);
            jsonRedeemRequest.put("bonus_id", mBonusID);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Request a json object response from the provided URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, createRedeemUrl,jsonRedeemRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Logged for every reply, whatever status it carries.
                        Log.w(REQ_TAG, "Creating Redemption Successfull");
                        try {
                            // A reply without "status" is caught below, so no result screen opens
                            // but the progress indicator is still hidden.
                            int status = response.getInt("status");

                            showResultView(status);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed outside the try, so the indicator is hidden whether or not the
                        // status could be read.
                        parentActivity.showProgress(false);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and error HTTP replies both end here, with no result screen.
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                parentActivity.showProgress(false);
            }
        });

        // Lets onDestroyView cancel this request by tag if it is still pending.
        jsonObjectRequest.setTag(REQ_TAG);

        requestQueue.add(jsonObjectRequest);
    }

    private void goToLoginScreen() {
        FragmentManager fm = parentActivity.getSupportFragmentManager();

        // popBackStack only queues the pop, so the entry count stays fixed during the loop and one
        // pop is queued for each entry.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }

        // Replaces the current content with a fresh login screen once the queued pops have cleared
        // the back stack.
        parentActivity.replaceFragment(new RewardLoginFragment(), "Rw_Home_Frm");
    }

    private void showResultView(int status)
    {
        String rewardSetting = AppCore.getInstance().getAppSettings().getRewardSettingJson();

        try {
            JSONObject jsonObject = new JSONObject(rewardSetting);

            JSONObject resultJSON = jsonObject.getJSONObject("Messages");
            // Cleared before the result screen opens, so the old passcode is gone if the user
            // comes back to this screen.
            editPasscode.setText("");
            // Only 0 means failure. Any other value, including unexpected ones, shows the success
            // text. The entry is read here, so that a missing one shows no result screen; the result
            // screen takes its key and reads text and style there.
            if(status == 0){

                //Redeem is failed
                resultJSON.getJSONObject("REDEEM_FAILED");
                parentActivity.addFragment(RwResultViewFragment.newInstance("REDEEM_FAILED", 0, false), "RESULT_FRM");
            }else{
                resultJSON.getJSONObject("REDEEM_SUCCESSFUL");
                parentActivity.addFragment(RwResultViewFragment.newInstance("REDEEM_SUCCESSFUL", 0, true), "RESULT_FRM");

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }



    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
