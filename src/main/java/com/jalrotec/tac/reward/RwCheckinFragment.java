/*
 * Sends a passcode and a chosen number of points to the reward server's check-in endpoint, then
 * shows a result screen. When the view is created, setupUI wires the listeners.
 * ParseSettingAndUpdateUI then reads the reward settings JSON to style the title and button and to
 * fill the spinner with labels from Minimum to Maximum in Increment steps. Pressing the button
 * hides the keyboard. callAddStampApi checks the passcode, stores the selected label's leading
 * number in strPoints and posts both values. The response status then makes showResultView add a
 * failed or successful result screen, which reads the same strPoints.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.fragment.HomeFragment;
import com.jalrotec.tac.home.HomeActivity;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.FontUtils;
import com.jalrotec.tac.constants.AppConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RwCheckinFragment extends HomeFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    static final String REQ_TAG = "REWARD_CHECKIN_FRM";
    /**
     * Formatted with the reward token in callAddStampApi. The result is then passed as the first
     * argument of REWARD_BASE_URL_WITH_QUERY, together with the app ID.
     */
    private static String RW_CHECK_API = "checkin?token=%s&";

    private String mParam1;
    private String mParam2;

    private View rootView;
    private ScrollView mScrollView;
    private TextView mTitleText;
    private EditText mEditPasscode;
    private Spinner mStampSpinner;
    private Button mBtnStampMe;

    private RequestQueue requestQueue;

    private OnFragmentInteractionListener mListener;
    /**
     * Static, so it outlives any single fragment; only getHandlerThreadHandler assigns it.
     */
    static Handler mHandler;

    /**
     * Leading number of the selected spinner label, kept as text. callAddStampApi sets it before
     * sending, and showResultView parses it when the answer arrives.
     */
    private String  strPoints;
    /**
     * Lower bound, upper bound and step of the spinner's point values. setupUI gives them 1, 20
     * and 5, but ParseSettingAndUpdateUI replaces all three from Points_Per_Check_In before it
     * builds the spinner.
     */
    private int minValue;
    private int maxValue;
    private int stepValue;

    public RwCheckinFragment() {
        // Required empty public constructor
    }

    public static RwCheckinFragment newInstance(String param1, String param2) {
        RwCheckinFragment fragment = new RwCheckinFragment();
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

        // The queue comes from the application-context singleton, which the reset-password screen
        // uses too. Only REQ_TAG separates this screen's requests when they are cancelled.
        requestQueue = RequestQueueSingleton.getInstance(this.getActivity().getApplicationContext()).getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rw_checkin, container, false);
        // Both views must be found before setupUI, because it attaches focus and click listeners
        // to them at once.
        mScrollView = rootView.findViewById(R.id.scrollView);
        mEditPasscode = rootView.findViewById(R.id.edit_passcode);

        setupUI(rootView);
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
        // A check-in answer that arrives after the screen is gone is dropped, and its progress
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

    private void setupUI(View view) {
        minValue = 1;
        maxValue = 20;
        stepValue = 5;
        // Scrolls to the bottom 200 ms after the passcode field gains focus.
        mEditPasscode.setOnFocusChangeListener((view1, hasFocus) -> {
            if (hasFocus) {
                mScrollView.postDelayed(() -> mScrollView.fullScroll(View.FOCUS_DOWN), 200);
            }
        });

        // A tap on a field that already has focus fires no focus change, so the click repeats the
        // same delayed scroll.
        mEditPasscode.setOnClickListener(view1 -> {
            mScrollView.postDelayed(() -> mScrollView.fullScroll(View.FOCUS_DOWN), 200);
        });

        mStampSpinner = view.findViewById(R.id.spinner_Stamp);
        mStampSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mTitleText = view.findViewById(R.id.title_checkin);

        mBtnStampMe = view.findViewById(R.id.btn_stampMe);
        mBtnStampMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard, if any view holds focus, before the request is built.
                View focusedView = getActivity().getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                callAddStampApi();
            }
        });

        // Runs last, after mStampSpinner, mTitleText and mBtnStampMe are looked up, since it
        // writes to all three.
        ParseSettingAndUpdateUI();
    }

    /**
     * Each getJSONObject, getString or getInt throws JSONException on a missing key, which the
     * catch at the end only logs. Changes made before the failing key stay. Everything after it is
     * skipped, including the spinner adapter if the failure comes first.
     */
    private void ParseSettingAndUpdateUI() {
        String settingsJson = AppCore.getInstance().getAppSettings().getRewardSettingJson();
        try {
            JSONObject settingObject = new JSONObject(settingsJson);
            JSONObject punchCard = settingObject.getJSONObject("Punch_Card_System");
            JSONObject userPunch = punchCard.getJSONObject("User_Punch_Card_System");
            // Type arrives as a string and is parsed. A value of 2 selects the points-card labels
            // below; any other value selects the punch-card ones.
            int userPunchType = Integer.parseInt(userPunch.getString("Type"));

            JSONObject messageObject = settingObject.getJSONObject("Messages");
            JSONObject message = messageObject.getJSONObject("CASHIER");
            String strTitle = message.getString("Text");
            mTitleText.setText(strTitle);
            int titleFontSize = message.getInt("Font_Size");
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
            String titleTextColor = message.getString("Color");
            mTitleText.setTextColor(ColorUtils.getARGBColorFromRGBA(titleTextColor));
            String titleFont = message.getString("Font");
            // The font is fetched through the shared "fonts" thread handler and applied to the
            // title.
            FontUtils.requestDownload(titleFont, mTitleText, getContext(), getHandlerThreadHandler());

            JSONObject scoreRate = settingObject.getJSONObject("Points_Per_Check_In");
            minValue = scoreRate.getInt("Minimum");
            maxValue = scoreRate.getInt("Maximum");
            // These replace the defaults from setupUI before the loop below reads them.
            stepValue = scoreRate.getInt("Increment");

            JSONObject rewardObject = settingObject.getJSONObject("Rewards_Card");
            JSONObject checkin_message = null;
            int i;

            if(userPunchType == 2) {
                checkin_message = rewardObject.getJSONObject("Points_Card_Check_In_Name");
            }
            else {
                checkin_message = rewardObject.getJSONObject("Punch_Card_Check_In_Name");
            }

            List<String> stampList = new ArrayList<>();
            // Example: Minimum 1, Maximum 20, Increment 5 gives 1, 6, 11 and 16; 21 exceeds 20 and
            // ends the loop. Only the value exactly 1 takes the Singular word, so 1 becomes "1
            // <Singular>" and 6 becomes "6 <Plural>".
            for (i=minValue; i<=maxValue; i+=stepValue) {
                if (i==1) {
                    stampList.add(String.format("%d %s", i, checkin_message.getString("Singular")));
                }
                else {
                    stampList.add(String.format("%d %s", i, checkin_message.getString("Plural")));
                }
            }

            // When Minimum is above Maximum the loop adds nothing. A single "1 <Singular>" entry
            // keeps the spinner non-empty, so callAddStampApi always finds a selected item.
            if (stampList.size() == 0) {
                stampList.add(String.format("%d %s", 1, checkin_message.getString("Singular")));
            }

            // Every label starts with its number and a space, which callAddStampApi splits on to
            // recover the points.
            final Object[] stampLabels = stampList.toArray();

            final ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(
                    getContext(), android.R.layout.simple_spinner_item, stampLabels);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mStampSpinner.setAdapter(adapter);

            JSONObject buttonsObject = settingObject.getJSONObject("Buttons");
            JSONObject checkin_buttons = buttonsObject.getJSONObject("CHECK_IN");
            String buttonText = checkin_buttons.getString("Text");
            int buttonFontSize = checkin_buttons.getInt("Font_Size");
            String buttonTextColor = checkin_buttons.getString("Color");
            String buttonFont = checkin_buttons.getString("Font");
            String buttonBgColor = checkin_buttons.getString("Background_Color");
            // Button background, text, size and color come from Buttons.CHECK_IN; its font is
            // downloaded on the shared thread like the title's.
            mBtnStampMe.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(buttonBgColor));
            mBtnStampMe.setText(buttonText);
            mBtnStampMe.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonFontSize);
            mBtnStampMe.setTextColor(ColorUtils.getARGBColorFromRGBA(buttonTextColor));
            FontUtils.requestDownload(buttonFont, mBtnStampMe, getContext(), getHandlerThreadHandler());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAppStateCall() {

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Creates one background "fonts" thread the first time it is called and reuses its handler
     * after that, so every font download of every check-in screen shares the same thread.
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
     * status 0 shows the CHECKIN_FAILED entry. Any other status shows CHECKIN_SUCCESSFUL, which the
     * result screen words with Singular when the points sent equal 1 and Plural otherwise.
     * strPoints must already be set by callAddStampApi.
     */
    private void showResultView(int status) {
        // Clears the passcode, so the next check-in starts from an empty field.
        mEditPasscode.setText("");
        HomeActivity activity = (HomeActivity) getActivity();

        String settingsJson = AppCore.getInstance().getAppSettings().getRewardSettingJson();
        try {
            JSONObject settingObject = new JSONObject(settingsJson);
            JSONObject messageObject = settingObject.getJSONObject("Messages");

            // Example: a selected label "6 <Plural>" left strPoints as "6", so nPoints is 6 and
            // goes to the result screen.
            int nPoints = Integer.parseInt(strPoints);

            // The result screen takes the key of its Messages entry and reads text and style there.
            // The entry is still read here, so that a missing one shows no result screen.
            if(status == 0) {
                messageObject.getJSONObject("CHECKIN_FAILED");
                parentActivity.addFragment(RwResultViewFragment.newInstance("CHECKIN_FAILED", nPoints, false), "RESULT_FRM");
            } else {
                messageObject.getJSONObject("CHECKIN_SUCCESSFUL");
                parentActivity.addFragment(RwResultViewFragment.newInstance("CHECKIN_SUCCESSFUL", nPoints, true), "RESULT_FRM");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void callAddStampApi() {
        // Trimmed, so a passcode made only of spaces counts as blank; blank input shows a toast
        // and sends nothing.
        String strPasscode = mEditPasscode.getText().toString().trim();
        if(strPasscode.length() == 0) {
            Toast.makeText(getContext(), "Please enter a valid passcode", Toast.LENGTH_SHORT).show();
            return;
        }
        String strStampText = mStampSpinner.getSelectedItem().toString();
        // Takes the text before the first space, e.g. "11 <Plural>" gives "11". It is sent as a
        // JSON string, not a number.
        strPoints = strStampText.split(" ")[0];

        String token = AppCore.getInstance().getRewardToken();
        String strCheckinPath = String.format(RW_CHECK_API, token);
        String strAppID = AppCore.getInstance().getAppSettings().getAppID();
        // The token-filled check-in path and the app ID are placed into the base URL template to
        // form the POST address.
        String strStampApiUrl = String.format(AppConstants.REWARD_BASE_URL_WITH_QUERY, strCheckinPath, strAppID);

        JSONObject paramJSONs = new JSONObject();
        try {
            paramJSONs.put("passcode", strPasscode);
            paramJSONs.put("points", strPoints);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The indicator stays up until onResponse, onErrorResponse or onDestroyView hides it.
        parentActivity.showProgress(true);

        final JsonObjectRequest queryReq = new JsonObjectRequest(Request.Method.POST, strStampApiUrl, paramJSONs,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing status throws here; the catch then shows the error text
                            // and the failed result screen.
                            int nStatus = response.getInt("status");

                            if (nStatus == 0) {
                                String strMsg = response.getString("message");
                            }
                            // Only status 0 counts as failure in showResultView; any other number,
                            // such as 1 or 2, opens the successful screen.
                            showResultView(nStatus);
                        } catch (JSONException e) {
                            Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            showResultView(0);
                        }
                        // Hidden only after the result screen has been added, on both the normal
                        // and the parse-error path.
                        parentActivity.showProgress(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors show only a toast. No result screen is added,
                        // and the passcode stays in the field.
                        Toast.makeText(getContext(), "Checkin Error", Toast.LENGTH_SHORT).show();
                        parentActivity.showProgress(false);
                    }
                }
        );

        // With the tag set, onDestroyView's requestQueue.cancelAll(REQ_TAG) drops this request
        // while it is still pending.
        queryReq.setTag(REQ_TAG);
        requestQueue.add(queryReq);
    }
}
