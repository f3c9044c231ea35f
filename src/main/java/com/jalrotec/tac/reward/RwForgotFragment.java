/*
 * Lets a user ask the reward server for a password reset by email. onCreateView wires the reset
 * button, then styles the logo, background, title and button from the Login_Register section of
 * the reward settings JSON. The button checks that the trimmed email is not blank.
 * SendResetRequest then hides the keyboard and posts the email to the members/forgot endpoint. The
 * server's message is shown as a toast; when status is 1 an OTP screen is added for the same
 * email. The request carries REQ_TAG, so onDestroyView can drop it while still pending.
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
import com.squareup.picasso.Picasso;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.fragment.HomeFragment;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.constants.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class RwForgotFragment extends HomeFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Placed into REWARD_BASE_URL together with the app ID to form the POST address.
     */
    private static String RW_FORGOT_API = "members/forgot";
    static final String REQ_TAG = "REWARD_FORGOT_FRM";

    private String mParam1;
    private String mParam2;

    private View rootView;
    private ImageView mLogoView;
    private TextView mTextTitle;
    private EditText mEditEmail;
    private Button btnReset;

    private RequestQueue requestQueue;

    private OnFragmentInteractionListener mListener;

    public RwForgotFragment() {
        // Required empty public constructor
    }

    public static RwForgotFragment newInstance(String param1, String param2) {
        RwForgotFragment fragment = new RwForgotFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Same application-wide queue as the check-in screen; REQ_TAG keeps cancellation limited
        // to this screen's request.
        requestQueue = RequestQueueSingleton.getInstance(this.getActivity().getApplicationContext()).getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rw_forgot, container, false);
        // Looked up before parseUISettingAndUpdate runs, because it writes to each of these views.
        mLogoView = rootView.findViewById(R.id.logoView);
        mTextTitle = rootView.findViewById(R.id.forgot_title);
        mEditEmail = rootView.findViewById(R.id.edit_email);
        btnReset = rootView.findViewById(R.id.btn_resetPass);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or spaces-only input stops here with a toast. SendResetRequest reads the
                // field again rather than taking this value.
                String strEmail = mEditEmail.getText().toString().trim();
                if(strEmail.length() == 0) {
                    Toast.makeText(RwForgotFragment.this.getContext(), "Please enter your email.", Toast.LENGTH_SHORT).show();
                    return;
                }

                SendResetRequest();
            }
        });

        // Called after the listener is set and every view is found, so styling failures cannot
        // leave the button unwired.
        parseUISettingAndUpdate();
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
    public void onDestroyView() {
        super.onDestroyView();
        // A reset request still pending when the user leaves must not answer to a gone screen.
        requestQueue.cancelAll(REQ_TAG);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onAppStateCall() {

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The first missing key throws, which the catch only logs, and styling stops there with
     * earlier changes kept. For example, a missing Title_Reset_Password leaves the logo and
     * background applied, but the title and button unstyled.
     */
    private void parseUISettingAndUpdate() {
        String settingsJson = AppCore.getInstance().getAppSettings().getRewardSettingJson();
        try {
            JSONObject mainObject = new JSONObject(settingsJson);
            JSONObject loginObject = mainObject.getJSONObject("Login_Register");

            String iconImage = loginObject.getString("Icon_Image");
            Uri imageUri = Uri.parse(iconImage);
            // Picasso loads the image asynchronously, and both callbacks ignore the outcome.
            Picasso.get().load(imageUri).into(mLogoView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });
            // An icon address ending in default.png hides the logo. INVISIBLE keeps its space in
            // the layout, so the views below do not shift up.
            if(iconImage.endsWith("default.png"))
                mLogoView.setVisibility(View.INVISIBLE);

            String bgColor = loginObject.getString("Background_Color");
            rootView.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(bgColor));

            JSONObject forgotTitle = loginObject.getJSONObject("Title_Reset_Password");
            String strTitle = forgotTitle.getString("Text");
            int titleFontSize = forgotTitle.getInt("Font_size");
            String strTitleColor = forgotTitle.getString("Color");
            String strTitleFont = forgotTitle.getString("Font");
            mTextTitle.setText(strTitle);
            mTextTitle.setTextColor(ColorUtils.getARGBColorFromRGBA(strTitleColor));
            mTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);

            JSONObject buttonObject = loginObject.getJSONObject("Reset_Password_Button");
            String strButtonColor = buttonObject.getString("Background_Color");
            GradientDrawable shape =  new GradientDrawable();
            shape.setColor(ColorUtils.getARGBColorFromRGBA(strButtonColor));
            // A 50 dp corner radius turned into pixels by the device density; at density 2.0 this
            // is 100 px.
            shape.setCornerRadius(AppCore.getInstance().getDeviceDensity()*50f);
            btnReset.setBackground(shape);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void SendResetRequest() {
        // Hides the soft keyboard before the progress indicator appears.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        String strEmail = mEditEmail.getText().toString().trim();
        String strAppID = AppCore.getInstance().getAppSettings().getAppID();
        // Unlike check-in, this address carries no reward token, only the endpoint path and the
        // app ID.
        String strForgotApiUrl = String.format(AppConstants.REWARD_BASE_URL, RW_FORGOT_API, strAppID);

        JSONObject paramJSONs = new JSONObject();
        try {
            paramJSONs.put("email", strEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every path below, whether success, parse failure, null response or network error, hides
        // this indicator again.
        parentActivity.showProgress(true);

        final JsonObjectRequest queryReq = new JsonObjectRequest(Request.Method.POST, strForgotApiUrl, paramJSONs,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                // message is read before status. When message is missing, the
                                // catch skips both the toast and the OTP step and only hides the
                                // indicator.
                                String strMsg = response.getString("message");
                                int nStatus = response.getInt("status");
                                Toast.makeText(RwForgotFragment.this.getContext(), strMsg, Toast.LENGTH_LONG).show();
                                parentActivity.showProgress(false);
                                // Only status exactly 1 moves on. The email is read from the field
                                // again and handed to the OTP screen; any other status keeps the
                                // user here with the server's message.
                                if(nStatus == 1) {
                                    parentActivity.addFragment(RwOtpFragment.newInstance(mEditEmail.getText().toString().trim()), "OTP_FRM");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                parentActivity.showProgress(false);
                            }
                        }
                        else {
                            Toast.makeText(RwForgotFragment.this.getContext(), "Action failed", Toast.LENGTH_SHORT).show();
                            parentActivity.showProgress(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures give only a generic toast; the email stays in
                        // the field for another try.
                        Toast.makeText(RwForgotFragment.this.getContext(), "Error", Toast.LENGTH_SHORT).show();
                        parentActivity.showProgress(false);
                    }
                }
        );

        // onDestroyView cancels it by this tag if it is still pending.
        queryReq.setTag(REQ_TAG);
        requestQueue.add(queryReq);
    }
}
