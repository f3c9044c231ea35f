/*
 * Lets a reward member set a new password using a token handed in through newInstance, and styles
 * the screen from the reward settings JSON. onCreate pulls the token from the arguments and takes
 * the shared Volley queue. onCreateView binds the views, wires the reset button and applies the
 * settings. A valid click makes SendResetRequest post the new password with the token in the URL,
 * showing the parent activity's progress view until an answer or error arrives. A reply with a
 * message opens a dialog whose action clears the back stack and opens the login screen, and
 * onDestroyView cancels any request still carrying this screen's tag.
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

import androidx.fragment.app.FragmentManager;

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
import com.jalrotec.tac.common.style.TACDialog;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.constants.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class RwResetPassFragment extends HomeFragment {

    /**
     * Argument key under which newInstance stores the reset token and onCreate reads it back.
     */
    private static final String ARG_TOKEN = "token";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mStrToken;
    private String mParam1;
    private String mParam2;

    private ImageView mLogoView;
    private TextView mTextTitle;
    private EditText mEditNewPass;
    private EditText mEditConfirmPass;
    private Button btnReset;

    private OnFragmentInteractionListener mListener;

    private View rootView;

    private RequestQueue requestQueue;
    static final String REQ_TAG = "REWARD_RESETPASS_FRM";
    /**
     * Ends in "token=" because SendResetRequest appends the token directly after this path.
     */
    private static String RW_RESET_PASS_API = "members/reset?token=";

    public RwResetPassFragment() {
        // Required empty public constructor
    }

    /**
     * The token goes into the fragment's arguments rather than a field, so it comes back with the
     * fragment when the system recreates it.
     */
    public static RwResetPassFragment newInstance(String token) {
        RwResetPassFragment fragment = new RwResetPassFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mStrToken stays null, and the string concatenation in SendResetRequest
        // then appends the text "null".
        if (getArguments() != null) {
            mStrToken = getArguments().getString(ARG_TOKEN);
        }
        // The queue comes from a singleton built on the application context and is shared with
        // other screens, so this screen cancels its own work by tag rather than by stopping the
        // queue.
        requestQueue = RequestQueueSingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rw_reset_pass, container, false);

        mLogoView = rootView.findViewById(R.id.logoView);
        mTextTitle = rootView.findViewById(R.id.forgot_title);
        mEditNewPass = rootView.findViewById(R.id.edit_newpassword);
        mEditConfirmPass = rootView.findViewById(R.id.confirm_password);
        btnReset = rootView.findViewById(R.id.btn_resetPass);

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are trimmed, so input of only spaces counts as empty, and leading or
                // trailing spaces take no part in the match or the request.
                String strNewPass = mEditNewPass.getText().toString().trim();
                String strConfirmPass = mEditConfirmPass.getText().toString().trim();

                if(strNewPass.length() == 0 || strConfirmPass.length() == 0){
                    Toast.makeText(getContext(), "Please enter your password.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Compares the trimmed values, so "abc " and "abc" count as the same password.
                if (!strNewPass.equals(strConfirmPass)) {
                    Toast.makeText(getContext(), "Password does not match.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only reached when both checks pass; SendResetRequest reads the new password
                // field again itself.
                SendResetRequest();

            }

        });

        // Runs after the views are bound, since it styles mLogoView, mTextTitle and btnReset
        // directly.
        parseUISettingAndUpdate();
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
    public void onDestroyView() {
        super.onDestroyView();
        // A reset request still pending when the user leaves must not answer to a gone screen.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Reads the "Login_Register" section and applies the logo, background, title color and size,
     * and button color. Every key is fetched with a throwing getter, so the first missing key ends
     * the styling there and leaves earlier steps applied.
     */
    private void parseUISettingAndUpdate() {
        String strRwSetting = AppCore.getInstance().getAppSettings().getRewardSettingJson();
        JSONObject jsonButton;

        try {
            JSONObject jsonObj = new JSONObject(strRwSetting);
            JSONObject jsonLoginRegister = jsonObj.getJSONObject("Login_Register");

            String strImageUrl = jsonLoginRegister.getString("Icon_Image");
            // Empty callbacks: a failed load is ignored and the logo keeps whatever its layout
            // gave it.
            Picasso.get().load(Uri.parse(strImageUrl)).into(mLogoView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });

            // A URL ending in "default.png" is still loaded, but the view is made invisible, which
            // keeps its space in the layout.
            if (strImageUrl.endsWith("default.png")) {
                mLogoView.setVisibility(View.INVISIBLE);
            }


            String strBackgroundColor = jsonLoginRegister.getString("Background_Color");
            rootView.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(strBackgroundColor));

            jsonButton = jsonLoginRegister.getJSONObject("Title_Reset_Password");

            String strTextTitle = jsonButton.getString("Text");
            int nTitleFontSize = jsonButton.getInt("Font_size");
            String strTitleTextColor = jsonButton.getString("Color");
            String strTitleFont = jsonButton.getString("Font");

            mTextTitle.setTextColor(ColorUtils.getARGBColorFromRGBA(strTitleTextColor));
            // The size is applied in scaled pixels, so it follows the user's text size setting.
            mTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, nTitleFontSize);

            jsonButton = jsonLoginRegister.getJSONObject("Reset_Password_Button");

            String strResetBtnBackgroundColor = jsonButton.getString("Background_Color");

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ColorUtils.getARGBColorFromRGBA(strResetBtnBackgroundColor));
            // Corner radius is 50 dp turned into pixels; at density 2.0 that is 100 px.
            drawable.setCornerRadius(AppCore.getInstance().getDeviceDensity() * 50);

            btnReset.setBackground(drawable);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard, builds the URL and body, shows progress and queues a tagged POST. Every
     * listener path below hides the progress view again.
     */
    private void SendResetRequest() {

        // The keyboard can only be closed through the focused view's window token; with nothing
        // focused this step is skipped.
        View v = getActivity().getCurrentFocus();
        if (v != null)
        {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        String strNewPass = mEditNewPass.getText().toString().trim();
        String strAppID = AppCore.getInstance().getAppSettings().getAppID();

        // The API path fills the base URL's format placeholder and the token is appended as is,
        // with no encoding; token "abc" gives a URL ending "members/reset?token=abc".
        String strReqUrl = String.format(AppConstants.REWARD_BASE_URL_NO_APP_ID, RW_RESET_PASS_API);
        strReqUrl += mStrToken;

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("new_password", strNewPass);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        parentActivity.showProgress(true);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, strReqUrl, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A null body is treated as a failure, with a toast and the progress view hidden.
                if (jsonObject != null) {

                    try {
                        // A reply without "message" throws here, so neither toast nor dialog
                        // appears and the catch only hides the progress view.
                        String strMsg = jsonObject.getString("message");
                        Toast.makeText(getContext(), strMsg, Toast.LENGTH_LONG).show();

                        // The server message is shown twice, as a long toast and in a dialog; the
                        // Runnable given to TACDialog is what leads on to the login screen.
                        TACDialog.showDialog(parentActivity, null, strMsg, new Runnable() {
                            @Override
                            public void run() {

                                FragmentManager fm = parentActivity.getSupportFragmentManager();

                                // One pop is requested per entry counted, removing the screens
                                // under this one before the login screen replaces the current one.
                                for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                                    fm.popBackStack();
                                }

                                parentActivity.replaceFragment(new RewardLoginFragment(), "Rw_Login_Frm");

                            }
                        }, false);

                        // Runs right after the dialog is shown, not when it is closed.
                        parentActivity.showProgress(false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        parentActivity.showProgress(false);
                    }

                } else {
                    Toast.makeText(getContext(), "Action failed", Toast.LENGTH_SHORT).show();
                    parentActivity.showProgress(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a network error or a non-success HTTP status, gets
                // this generic toast without the error detail.
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                parentActivity.showProgress(false);
            }
        });

        // onDestroyView cancels it by this tag if it is still pending.
        jsonObjectRequest.setTag(REQ_TAG);
        requestQueue.add(jsonObjectRequest);
    }
}
