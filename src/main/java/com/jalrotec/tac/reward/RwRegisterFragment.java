/*
 * Lets a new rewards member sign up. onCreate takes the shared Volley queue. onCreateView binds
 * the form, styles it from the reward settings and wires the button, which checks the email and
 * password and then posts the form. Each register request carries REQ_TAG so that onDestroyView
 * can cancel it. On success the token is saved in AppCore, the back stack is emptied and the
 * reward home screen replaces this one. Failures end in a dialog or a toast, and each response
 * path hides the progress view that was shown before sending.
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
import com.squareup.picasso.Picasso;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.fragment.HomeFragment;
import com.jalrotec.tac.common.style.TACDialog;
import com.jalrotec.tac.constants.AppConstants;
import com.jalrotec.tac.utils.ColorUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New member account of the rewards program: name, email and password go to members/register.
 * status 1 stores the token and opens the reward card; status 0 shows the server's message.
 */
public class RwRegisterFragment extends HomeFragment {

    /**
     * This tag is set on each register request so that cancelAll can find it.
     */
    static final String REQ_TAG = "REWARD_REGISTER_FRM";
    private static String RW_REGISTER_API = "members/register";

    private View rootView;
    private ImageView mLogoView;
    private TextView mTextTitle;
    private EditText mEditName, mEditEmail, mEditPassword;
    private Button btnRegister;

    private RequestQueue requestQueue;

    public RwRegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue belongs to the singleton and outlives this fragment. Requests still pending
        // are therefore cancelled explicitly rather than dropped along with the screen.
        requestQueue = RequestQueueSingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A register request still pending when the user leaves must not answer to a gone screen,
        // and its answer would have hidden the progress view.
        requestQueue.cancelAll(REQ_TAG);
        parentActivity.showProgress(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rw_register, container, false);
        mLogoView = rootView.findViewById(R.id.logoView);
        mTextTitle = rootView.findViewById(R.id.register_title);
        mEditName = rootView.findViewById(R.id.edit_name);
        mEditEmail = rootView.findViewById(R.id.edit_email);
        mEditPassword = rootView.findViewById(R.id.edit_password);
        btnRegister = rootView.findViewById(R.id.btn_register);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As at login, the email is trimmed and the password is sent as typed.
                if (mEditEmail.getText().toString().trim().length() == 0
                        || mEditPassword.getText().toString().length() == 0) {
                    // Only the email and password are required here. A blank name is sent as an
                    // empty string.
                    Toast.makeText(getContext(), "Please enter your email and password.", Toast.LENGTH_SHORT).show();
                    return;
                }
                SendRegisterRequest();
            }
        });

        parseUISettingAndUpdate();
        return rootView;
    }

    /**
     * Nothing on this screen reacts to app state calls.
     */
    @Override
    public void onAppStateCall() {

    }

    /**
     * Styles the screen from the Login_Register settings: logo, background, the title in the
     * Title_Login style, and the button in the New_Account_Button colour that the login screen
     * gives its register button. A missing key skips the steps after it.
     */
    private void parseUISettingAndUpdate() {
        // A parse error or a missing key stops the styling at that point. The steps already done
        // stay, and the rest keep the layout's defaults.
        String strSettingJson = AppCore.getInstance().getAppSettings().getRewardSettingJson();
        try {
            JSONObject loginObject = new JSONObject(strSettingJson).getJSONObject("Login_Register");

            String strLogo = loginObject.getString("Icon_Image");
            // A logo path ending in default.png means there is no custom logo. INVISIBLE keeps the
            // view's space, so the title and fields do not move up.
            if (strLogo.endsWith("default.png")) {
                mLogoView.setVisibility(View.INVISIBLE);
            } else {
                Picasso.get().load(Uri.parse(strLogo)).into(mLogoView);
            }

            rootView.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(loginObject.getString("Background_Color")));

            JSONObject jsonTitle = loginObject.getJSONObject("Title_Login");
            mTextTitle.setTextColor(ColorUtils.getARGBColorFromRGBA(jsonTitle.getString("Color")));
            // Font_size is read as an int and applied in scaled pixels, so it follows the user's
            // font-size setting.
            mTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, jsonTitle.getInt("Font_size"));

            String strColor = loginObject.getJSONObject("New_Account_Button").getString("Background_Color");
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ColorUtils.getARGBColorFromRGBA(strColor));
            // The radius is 50 multiplied by the device density, for example 150 at a density of
            // 3.
            drawable.setCornerRadius(50.f * AppCore.getInstance().getDeviceDensity());
            btnRegister.setBackground(drawable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void SendRegisterRequest() {
        // The keyboard is closed first so that the result dialog or the next screen does not
        // appear under it.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        String strAppID = AppCore.getInstance().getAppSettings().getAppID();
        // The API path and the app ID fill the base URL's format arguments, in that order.
        String strUrl = String.format(AppConstants.REWARD_BASE_URL, RW_REGISTER_API, strAppID);

        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("name", mEditName.getText().toString().trim());
            reqBody.put("email", mEditEmail.getText().toString().trim());
            reqBody.put("password", mEditPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The progress view is shown before the request is queued. The listener, the error
        // listener and onDestroyView each hide it again.
        parentActivity.showProgress(true);

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, strUrl, reqBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parentActivity.showProgress(false);
                        try {
                            // Only status 0 counts as a rejection, and any other value is treated
                            // as success. A missing status or token throws into the catch, which
                            // leaves the user on this screen with the progress view already
                            // hidden.
                            if (response.getInt("status") == 0) {
                                TACDialog.showDialog(parentActivity, parentActivity.getString(R.string.error),
                                        response.getString("message"), null, false);
                                return;
                            }

                            AppCore.getInstance().setRewardToken(response.getString("token"));

                            // The login screen below is left too: the card becomes the root.
                            FragmentManager fm = parentActivity.getSupportFragmentManager();
                            // The bound is read again on each pass. Because popBackStack only
                            // schedules the pop, the count does not fall during the loop, so one
                            // pop is queued per entry.
                            for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                                fm.popBackStack();
                            }
                            parentActivity.replaceFragment(new RWHomeFragment(), "Rw_Home_Frm");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP error codes arrive here. Any message from the server
                // is not read, so the user sees fixed text.
                Toast.makeText(getContext(), "Register Error", Toast.LENGTH_SHORT).show();
                parentActivity.showProgress(false);
            }
        });

        // The tag must be set before the request is added, so that cancelAll(REQ_TAG) can match
        // it.
        postRequest.setTag(REQ_TAG);
        requestQueue.add(postRequest);
    }
}
