/*
 * Signs the user into the rewards programme by one of three routes: email and password typed into
 * the fields, Facebook through LoginManager plus a Graph "me" request, or Google through its
 * sign-in intent. All three end in loginToRewardSite, which POSTs the credentials with a type
 * code. A status of 0 shows the server's message in a dialog; any other status stores the returned
 * token in AppCore and swaps this screen for RWHomeFragment. onCreate registers the Facebook
 * callback and builds the Google client before any button exists. onActivityResult routes each
 * provider's result back into that flow. Colours, logo, title and button backgrounds come from the
 * Login_Register section of the reward settings JSON.
 */
package com.jalrotec.tac.reward;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.fragment.HomeFragment;
import com.jalrotec.tac.common.style.TACDialog;
import com.jalrotec.tac.constants.AppConstants;
import com.jalrotec.tac.home.HomeActivity;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.FontUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen of the rewards program: email, Facebook and Google login.
 * Use the {@link RewardLoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RewardLoginFragment extends HomeFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Log tag for the Google sign-in result.
     */
    private static final String TAG = "RW_LOGIN" ;

    private String mParam1;
    private String mParam2;

    private ImageView mLogoImgView ;
    private TextView mTextTitle ;

    private EditText mEditEmail, mEditPassword ;
    private Button btnLogin, btnFacebook, btnGoogle, btnCreate;
    private TextView btnForgot ;
    private TextView tvOr ;

    private View mRootView ;

    /**
     * Tag on the login POST so onDestroyView can cancel it.
     */
    static final String REQ_TAG = "REWARD_LOGIN_FRM" ;

    /**
     * Path inserted with the app ID into AppConstants.REWARD_BASE_URL.
     */
    private static String RW_LOGIN_API = "members/login" ;

    private RequestQueue requestQueue ;

    /**
     * Receives Facebook results only when onActivityResult passes them in; without that the
     * registered callback never fires.
     */
    private CallbackManager mCallbackManager ;
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from other
     * results.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient ;
    private FirebaseAuth mAuth ;

    private OnFragmentInteractionListener mListener;

    // One "fonts" thread, started on first use and shared by every instance of this screen.
    private static Handler mHandler = null;

    public RewardLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RewardLoginFragment.
     */
    public static RewardLoginFragment newInstance(String param1, String param2) {
        RewardLoginFragment fragment = new RewardLoginFragment();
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

        // Created before registerCallback, which ties the login callbacks to this manager.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("Success", "Login");
                loginResult.getAccessToken() ;

                // Exchanges the access token for profile fields; onCompleted runs asynchronously.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v("LoginActivity Response ", response.toString());

                                try {
                                    // A missing name or id throws JSONException, so no rewards
                                    // login is attempted.
                                    String Name = object.getString("name");
                                    String ID = object.getString("id");
                                    String email;
                                    // Without an email field the account id is sent in its place,
                                    // e.g. id "12345" logs in as "12345".
                                    if (object.has("email")) {
                                        email = object.getString("email") ;
                                        Log.v("Email = ", " " + email);
                                    } else {
                                        email = object.getString("id") ;
                                    }

                                    // Type 2 with a null password; putting a null value in a
                                    // JSONObject removes the key, so the body carries no password.
                                    loginToRewardSite(email, null, 2) ;

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                Bundle parameters = new Bundle();
                // These are the fields the "me" request asks the Graph API to return.
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }


            @Override
            public void onCancel() {
                // Uses getActivity for the toast context.
                Toast.makeText(getActivity(), "Login Cancel", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Built from the activity, although the sign-in intent is started from this fragment.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso) ;

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        // Same shared queue as the other rewards screens, created from the application context.
        requestQueue = RequestQueueSingleton.getInstance(getActivity().getApplicationContext()).
                getRequestQueue() ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_reward_login, container, false);

        mLogoImgView = rootView.findViewById(R.id.logoView);
        mTextTitle = rootView.findViewById(R.id.login_title) ;
        // The title takes focus so neither input field holds it when the screen opens.
        mTextTitle.requestFocus();

        // controls for Action
        btnForgot = rootView.findViewById(R.id.forgot_password) ;
        tvOr = rootView.findViewById(R.id.tv_or) ;
        btnForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assumes the host is HomeActivity; the forgot-password screen is added on top of
                // this one.
                HomeActivity activity = (HomeActivity) getActivity();
                activity.addFragment(new RwForgotFragment(), "Forgot_Frm");
            }
        });

        mEditEmail = rootView.findViewById(R.id.edit_email) ;
        mEditPassword = rootView.findViewById(R.id.edit_password) ;

        btnCreate = rootView.findViewById(R.id.btn_register) ;

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity activity = (HomeActivity) getActivity();

                // Registration is added on top of this screen, so this screen stays underneath it.
                activity.addFragment(new RwRegisterFragment(), "Resister_Frm");
            }
        });

        btnLogin = rootView.findViewById(R.id.btn_signIn) ;

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callLogin() ;

            }
        });

        btnFacebook = rootView.findViewById(R.id.btn_facebook) ;
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithFacebook() ;
            }
        });

        btnGoogle = rootView.findViewById(R.id.btn_google) ;
        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithGoogle() ;
            }
        });

        // Kept for parseUISettingAndUpdate, which colours the root background.
        mRootView = rootView ;

        // now fill and create ui with server settings
        parseUISettingAndUpdate() ;

        return  rootView ;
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
        // A login request still pending when the user leaves must not answer to a gone screen.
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

    /**
     * Callback for interaction events of this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Any missing key ends the method at the empty catch, leaving later controls with their layout
     * styling.
     */
    private void parseUISettingAndUpdate() {
        String strSettingJson = AppCore.getInstance().getAppSettings().getRewardSettingJson() ;
        try {
            JSONObject settingObj = new JSONObject(strSettingJson) ;

            JSONObject jsonLoginRegister = settingObj.getJSONObject("Login_Register") ;

            // Used as a URI for Picasso, which loads it into the logo view asynchronously.
            String strLogo = jsonLoginRegister.getString("Icon_Image") ;

            // Setup the logo
            Uri logoUri = Uri.parse(strLogo) ;

            // Both callbacks are empty, so a failed load leaves the view as the layout set it.
            Picasso.get().load(logoUri).into(mLogoImgView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });

            // A logo ending in default.png is hidden but still takes up its space, because
            // INVISIBLE is used rather than GONE.
            if (strLogo.endsWith("default.png")) {
                mLogoImgView.setVisibility(View.INVISIBLE);
            }

            String strBgColor = jsonLoginRegister.getString("Background_Color") ;
            mRootView.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(strBgColor)) ;

            // Title of UI
            JSONObject jsonTitle = jsonLoginRegister.getJSONObject("Title_Login") ;
            String strTitle = jsonTitle.getString("Text") ;
            int fontSize = jsonTitle.getInt("Font_size") ;

            String color = jsonTitle.getString("Color") ;
            String strFontName = jsonTitle.getString("Font") ;

            mTextTitle.setText(strTitle) ;
            mTextTitle.setTextColor(ColorUtils.getARGBColorFromRGBA(color));
            // The "or" label between the login options reuses the title colour.
            tvOr.setTextColor(ColorUtils.getARGBColorFromRGBA(color));

            // Font work goes to this class's own background handler.
            FontUtils.requestDownload(strFontName, mTextTitle, parentActivity, getHandlerThreadHandler());

            // Login Button
            JSONObject jsonLoginButton = jsonLoginRegister.getJSONObject("Login_Button") ;
            String strColor = jsonLoginButton.getString("Background_Color") ;

            btnLogin.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(strColor));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ColorUtils.getARGBColorFromRGBA(strColor));
            // Corner radius is 50 times AppCore's device density, e.g. 2.0 gives 100 px.
            drawable.setCornerRadius(50.f * AppCore.getInstance().getDeviceDensity());
            drawable.setDither(true);
            // Replaces the plain colour set two lines above with the rounded drawable of the same
            // colour.
            btnLogin.setBackground(drawable);

            // Facebook Color

            GradientDrawable fBtndrawable = new GradientDrawable();
            // The Facebook and Google buttons use fixed app colours, not values from the settings.
            fBtndrawable.setColor(ContextCompat.getColor(parentActivity, R.color.facebookBlue));
            fBtndrawable.setCornerRadius(50.f * AppCore.getInstance().getDeviceDensity());
            fBtndrawable.setDither(true);
            btnFacebook.setBackground(fBtndrawable);

            // Google Color

            GradientDrawable gBtndrawable = new GradientDrawable();
            gBtndrawable.setColor(ContextCompat.getColor(parentActivity, R.color.googleRed));
            gBtndrawable.setCornerRadius(50.f * AppCore.getInstance().getDeviceDensity());
            gBtndrawable.setDither(true);
            btnGoogle.setBackground(gBtndrawable);


            // Register Button
            JSONObject jsonRegisterButton = jsonLoginRegister.getJSONObject("New_Account_Button") ;
            // Only the register button's background comes from New_Account_Button.
            String strColorReg = jsonRegisterButton.getString("Background_Color") ;
            GradientDrawable registerDrawable = new GradientDrawable();
            registerDrawable.setColor(ColorUtils.getARGBColorFromRGBA(strColorReg));
            registerDrawable.setCornerRadius(50.f * AppCore.getInstance().getDeviceDensity());
            btnCreate.setBackground(registerDrawable);

        } catch (JSONException e) {

        }

    }

    /*
    * Local Login Function
    * */
    private void callLogin() {

        // The keyboard is hidden through the focused view's window token; with nothing focused
        // this step is skipped.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        // Email is trimmed, the password is not, so leading or trailing spaces count as part of
        // it.
        String strEmail = mEditEmail.getText().toString().trim() ;
        String strPassword = mEditPassword.getText().toString() ;

        // An empty email or an empty password stops before any request, each with the same prompt.
        if (strEmail.length() == 0) {
            Toast.makeText(getContext(), "Please enter your email and password.",
                    Toast.LENGTH_SHORT).show();
            return ;
        }

        if (strPassword.length() == 0) {
            Toast.makeText(getContext(), "Please enter your email and password",
                    Toast.LENGTH_SHORT).show();
            return ;
        }

        // Type 1 is the email route, the only one that sends a password.
        loginToRewardSite(strEmail, strPassword, 1) ;
    }

    private void loginToRewardSite(String strEmail, String strPassword, int type) {
        // here use volley to make query whether ok for entering or not

        String strAppID = AppCore.getInstance().getAppSettings().getAppID() ;
        // The format receives the login path and the app ID.
        String strUrlQuery = String.format(AppConstants.REWARD_BASE_URL, RW_LOGIN_API, strAppID);

        // Post params to be sent to the server
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("email", strEmail);
            reqBody.put("password", strPassword);
            reqBody.put("type", type); // 1 email, 2 facebook, 3 google
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Hidden in both listeners; onDestroyView cancels the request but does not hide it here.
        parentActivity.showProgress(true);

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST,
                strUrlQuery, reqBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Hidden first, so it is off on every branch below, including a parse
                        // failure.
                        parentActivity.showProgress(false);
                        try {
                            // Only 0 counts as failure; any other value must come with a token,
                            // and without one the JSONException is swallowed and nothing more
                            // happens.
                            int nStatus = response.getInt("status") ;

                            if (nStatus == 0) {
                                // error
                                String strMsg = response.getString("message") ;

                                HomeActivity activity = (HomeActivity)getActivity() ;

                                // The dialog's action is an empty Runnable, so it only displays
                                // the message.
                                TACDialog.showDialog(activity,
                                        activity.getString(R.string.error),strMsg,
                                        new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                }, false);

                                return ;
                            }

                            String strToken = response.getString("token") ;

                            // RWRewardsFragment later reads this token to build its bonuses
                            // request.
                            AppCore.getInstance().setRewardToken(strToken);

                            // go to home fragment for reward
                            showRewardHomeView() ;
                        } catch (JSONException ignored) { }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                Toast.makeText(getContext(), "Login Error", Toast.LENGTH_SHORT).show();

                // Network and HTTP failures end here with a toast and no dialog.
                parentActivity.showProgress(false);
            }
        }
        );

        // The tag lets onDestroyView cancel this POST.
        postRequest.setTag(REQ_TAG) ;
        requestQueue.add(postRequest);
    }

    private void loginWithFacebook() {

        // In demo mode both social buttons only show an explanation; no login starts.
        if(AppCore.isDemoMode()) {
            TACDialog.showDialog(getActivity(), "Social login does not work in the preview app, please register and login by creating an account to preview your rewards program");
        }else {
            // The result comes back through onActivityResult to mCallbackManager, then to the
            // callback registered in onCreate.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
        }
    }

    private void loginWithGoogle() {

        if(AppCore.isDemoMode()) {
            TACDialog.showDialog(getActivity(), "Social login does not work in the preview app, please register and login by creating an account to preview your rewards program");
        }else {
            // will show the google signin UI.
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // Started from the fragment so the result reaches this fragment's onActivityResult
            // with RC_SIGN_IN.
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook
        if (mCallbackManager.onActivityResult(requestCode, resultCode, data))
            return ;

        // for google
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // The task is already complete, so handleSignInResult reads it synchronously.
            handleSignInResult(task);
        }
    }

    private void showRewardHomeView() {
        // Assumes the host is HomeActivity; the login screen is replaced rather than left
        // underneath.
        HomeActivity activity = (HomeActivity)getActivity() ;
        activity.replaceFragment(new RWHomeFragment(), "Rw_Home_Frm");
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException on a failed or cancelled sign-in; that is only logged, and no
            // rewards login is sent.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // The names are only logged; only the email goes to the server, as type 3 with no
            // password.
            String strFName = account.getGivenName();
            String strLName = account.getFamilyName();
            String strEmail = account.getEmail();

            Log.w(TAG, String.valueOf(strEmail));
            Log.w(TAG, String.valueOf(strLName));
            Log.w(TAG, String.valueOf(strFName));

            loginToRewardSite(strEmail, null, 3) ;
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Same lazy setup as in RWRewardsFragment, but this class's static field gives it a separate
     * "fonts" thread.
     */
    private Handler getHandlerThreadHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

}
