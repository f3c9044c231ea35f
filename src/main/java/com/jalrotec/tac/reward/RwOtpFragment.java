/*
 * Lets a member enter the one-time code sent to the email address given to newInstance, and posts
 * that email and code as JSON to the members/otp endpoint. onCreate reads the email and gets the
 * request queue, and onCreateView binds the views and styles them from the reward settings JSON. A
 * reply whose status is 1 opens the reset password screen with the returned token. Any other
 * status only shows the server message. The progress indicator is turned on before the request is
 * queued and turned off on every reply, on every error and in onDestroyView.
 */
package com.jalrotec.tac.reward;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.fragment.HomeFragment;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.constants.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class RwOtpFragment extends HomeFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Bundle key that newInstance writes the email under and onCreate reads it back from.
     */
    private static final String ARG_EMAIL = "email";

    private String mParam1;
    private String mParam2;
    /**
     * Stays null when the fragment was built without arguments; it is sent as the "email" field of
     * the request.
     */
    private String mEmailAddress;

    private OnFragmentInteractionListener mListener;

    private View rootView;

    private ImageView mLogoView;
    private TextView mTextTitle;
    private EditText mEditOTP;
    private Button btnNext;

    /**
     * Set on every code request, so onDestroyView can cancel exactly these with cancelAll.
     */
    static final String REQ_TAG = "REWARD_OTP_FRM";
    /**
     * Formatted into REWARD_BASE_URL_NO_APP_ID, so the endpoint carries no app ID.
     */
    private static String RW_OTP_API = "members/otp";

    /**
     * Taken from RequestQueueSingleton in onCreate using the application context, not the
     * activity.
     */
    private RequestQueue requestQueue;


    public RwOtpFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the constructor. The email then lives in the arguments bundle,
     * which Android restores when it recreates the fragment through the empty constructor.
     */
    public static RwOtpFragment newInstance(String email) {
        RwOtpFragment fragment = new RwOtpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEmailAddress = getArguments().getString(ARG_EMAIL);
        }
        // getActivity is called directly, so this must run while the fragment is attached, as it
        // is during onCreate.
        requestQueue = RequestQueueSingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rw_otp, container, false);
        mLogoView = rootView.findViewById(R.id.logoView);
        mTextTitle = rootView.findViewById(R.id.forgot_title);
        mEditOTP = rootView.findViewById(R.id.edit_otp);
        btnNext = rootView.findViewById(R.id.btn_next);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the check, so a code of only spaces counts as empty
                // and nothing is sent.
                if(mEditOTP.getText().toString().trim().length() == 0)
                {
                    Toast.makeText(getContext(), "Please enter OTP.", Toast.LENGTH_SHORT).show();
                    return;
                }

                sendOtpRequest();
            }
        });

        // Must run after the findViewById calls above, because it writes to the logo, title and
        // button views.
        parseUISettingAndUpdate();

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A code request still pending when the user leaves must not answer to a gone screen.
        // Its answer would have hidden the progress view, and going back from here to the login
        // screen does not.
        requestQueue.cancelAll(REQ_TAG);
        parentActivity.showProgress(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onAppStateCall() {

    }

    private void parseUISettingAndUpdate(){

        // Every getString, getInt and getJSONObject below throws on a missing key. The single
        // catch at the end then skips the remaining styling. For example, with no
        // "Title_Reset_Password" entry, the title and button keep their layout defaults.
        String rewardSetting = AppCore.getInstance().getAppSettings().getRewardSettingJson();
        try {
            JSONObject jsonObject = new JSONObject(rewardSetting);
            JSONObject loginRegJSON = jsonObject.getJSONObject("Login_Register");


            String iconImageURL = loginRegJSON.getString("Icon_Image");
            if (iconImageURL != null && !iconImageURL.isEmpty()) {
                // An icon URL ending in default.png is not loaded, so the logo from the layout
                // stays.
                if(!iconImageURL.endsWith("default.png")){
                    Uri uri = Uri.parse(iconImageURL);
                    Picasso.get().load(uri).into(mLogoView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                }
            }

            String bgColorRGBA = loginRegJSON.getString("Background_Color");
            //parse the uicolor
            rootView.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(bgColorRGBA));

            JSONObject jsonFPText = loginRegJSON.getJSONObject("Title_Reset_Password");

            String titleText = jsonFPText.getString("Text");
            int fontSize = jsonFPText.getInt("Font_size");
            String titleColorRGBA = jsonFPText.getString("Color");
            String fontStyleString = jsonFPText.getString("Font");

            mTextTitle.setTextColor(ColorUtils.getARGBColorFromRGBA(titleColorRGBA));

            // Set in sp, so the configured size follows the user's font scale.
            mTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            JSONObject jsonResetButton = loginRegJSON.getJSONObject("Reset_Password_Button");

            String bgColorString = jsonResetButton.getString("Background_Color");

            GradientDrawable shape =  new GradientDrawable();
            shape.setColor(ColorUtils.getARGBColorFromRGBA(bgColorString));
            // Fifty times the device density, giving a pill shape. At a density of 3.0 the radius
            // is 150 px.
            float radius = AppCore.getInstance().getDeviceDensity() * 50;
            shape.setCornerRadius(radius);

            btnNext.setBackground(shape);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendOtpRequest() {

        // The keyboard is closed through the focused view's window token; with no focused view
        // there is nothing to hide.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Trimmed the same way as in the click check, so the value sent matches what was
        // validated.
        String otpCode = mEditOTP.getText().toString().trim();
        String appId = AppCore.getInstance().getAppSettings().getAppID();
        String otpEndPoint = String.format(AppConstants.REWARD_BASE_URL_NO_APP_ID, RW_OTP_API);

        // prepare the Request

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("email", mEmailAddress);
            jsonRequest.put("otp", otpCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown before the request is queued. Each branch of both listeners below turns it off
        // again.
        parentActivity.showProgress(true);

        // Request a json object response from the provided URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, otpEndPoint,jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null body gets its own "Action failed" message instead of reaching the
                        // getString calls.
                        if(response != null){
                            try {

                                String message = response.getString("message");
                                // The message is shown for any status, so the server text tells
                                // the user why a code was rejected.
                                int status = response.getInt("status");
                                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                parentActivity.showProgress(false);
                                // Only 1 moves on. Any other status leaves the user here to
                                // correct the code and press next again.
                                if(status == 1){
                                   //Success
                                    String reset_token = response.getString("token");

                                  // The token from the reply is handed to the reset screen, which
                                  // needs it to set the new password.
                                  parentActivity.addFragment(RwResetPassFragment.newInstance(reset_token), "REST_PASS_FRM");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                parentActivity.showProgress(false);
                            }
                        }else{
                            Toast.makeText(getContext(), "Action failed", Toast.LENGTH_SHORT).show();
                            parentActivity.showProgress(false);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network failures and error HTTP replies alike, with the same short
                // message.
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                parentActivity.showProgress(false);
            }
        });

        // onDestroyView cancels it by this tag if it is still pending.
        jsonObjectRequest.setTag(REQ_TAG);

        requestQueue.add(jsonObjectRequest);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
