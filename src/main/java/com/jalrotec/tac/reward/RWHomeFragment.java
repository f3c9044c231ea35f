/*
 * Shows the user's reward card: it fetches the point total from the reward service, then builds
 * the card's texts, colours, images, buttons and stamp grid from the reward settings JSON held by
 * AppCore. onCreate takes the shared Volley queue, and onCreateView binds the views, hides the
 * count texts and starts GetTotalPoints. A reply with status 1 stores the total in mTotalPoints
 * and AppCore and calls UpdateUIValues, which ends by calling showStampItems; any other status, or
 * a request error, replaces the card with RewardLoginFragment. The host's progress indicator is
 * shown for the request and hidden on reply, error or view destruction, and the font thread behind
 * the static mHandler is shared by every instance.
 */
package com.jalrotec.tac.reward;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jalrotec.tac.home.HomeActivity;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.FontUtils;
import com.jalrotec.tac.constants.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen of the rewards section: shows the user's points or stamps,
 * the rewards card styling and the check-in / redeem buttons.
 * Use the {@link RWHomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RWHomeFragment extends HomeFragment implements View.OnClickListener {

    /**
     * Created on first use by getHandlerThreadHandler and never reset, so it outlives any single
     * fragment instance.
     */
    static Handler mHandler;

    private View rootView;

    /**
     * Log tag for the points request callbacks.
     */
    static final String REQ_TAG = "REWARD_HOME_FRM";

    /**
     * Query part of the points call. The reward token fills %s, and GetTotalPoints then places the
     * result into the base URL.
     */
    private static String RW_GET_POINTS_API = "points?token=%s";

    /**
     * Taken from the app-wide singleton in onCreate, so onDestroyView can cancel this fragment's
     * requests by tag without touching others.
     */
    private RequestQueue requestQueue;

    /**
     * Compared with the Type value of User_Punch_Card_System in the reward settings. 1 shows
     * stamps left and a reward count; 2 shows a plain point total.
     */
    private static final int PUNCH_SYSTEM = 1;
    private static final int POINT_SYSTEM = 2;

    /**
     * Point total from the last successful reply. UpdateUIValues and showStampItems both read it,
     * so it must be set before either runs.
     */
    private int mTotalPoints;

    /**
     * Covers the card until the points arrive; UpdateUIValues hides it.
     */
    private View overlayView;

    private ImageView mBackgroundImgView;
    private ImageView mHeaderImgView;
    private ImageView mIconImgView;

    private Button mBtnStampMe;
    private Button mBtnRedeem;

    private TextView mTxtStampView;
    private TextView mTxtRewardView;
    private TextView mTxtUntilView;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public RWHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RWHomeFragment.
     */
    public static RWHomeFragment newInstance(String param1, String param2) {
        // Parameters go into the arguments bundle rather than fields, since the framework keeps
        // arguments when it recreates the fragment, and onCreate reads them back.
        RWHomeFragment fragment = new RWHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the empty constructor has no arguments, so both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The application context is used so the queue is not bound to this activity's lifetime.
        requestQueue = RequestQueueSingleton.getInstance(this.getActivity().getApplicationContext())
                .getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rwhome, container, false);

        mBackgroundImgView = rootView.findViewById(R.id.background_image);
        mHeaderImgView = rootView.findViewById(R.id.logo_image);
        mIconImgView = rootView.findViewById(R.id.icon_imgView);

        overlayView = rootView.findViewById(R.id.overlay_view);

        // post runs the resize later on the UI thread, once the view is attached. The header spans
        // the device width at a 5:2 ratio, and the division comes first, so a 1080 px wide device
        // gives 1080/5*2 = 432 px of height.
        mHeaderImgView.post(() -> {
            ViewGroup.LayoutParams params = mHeaderImgView.getLayoutParams();
            params.width = AppCore.getInstance().getDeviceWidth();
            params.height = AppCore.getInstance().getDeviceWidth()/5*2;
            mHeaderImgView.setLayoutParams(params);
        });

        // The icon is a square one third of the device width, for example 360 by 360 px on a 1080
        // px wide device.
        mIconImgView.post(() -> {
            ViewGroup.LayoutParams params = mIconImgView.getLayoutParams();
            params.width = AppCore.getInstance().getDeviceWidth()/3;
            params.height = AppCore.getInstance().getDeviceWidth()/3;
            mIconImgView.setLayoutParams(params);
        });

        // Both buttons route to onClick, which tells them apart by view id.
        mBtnStampMe = rootView.findViewById(R.id.btn_stampMe);
        mBtnStampMe.setOnClickListener(this);

        mBtnRedeem = rootView.findViewById(R.id.btn_Redeem);
        mBtnRedeem.setOnClickListener(this);

        mTxtStampView = rootView.findViewById(R.id.txt_stampCounts);
        mTxtRewardView = rootView.findViewById(R.id.txt_rewardCounts);
        mTxtUntilView = rootView.findViewById(R.id.txt_untilTitle);

        // The count and message texts stay hidden until UpdateUIValues fills them from the server
        // reply, so no placeholder text shows while loading.
        mTxtStampView.setVisibility(View.INVISIBLE);
        mTxtRewardView.setVisibility(View.INVISIBLE);
        mTxtUntilView.setVisibility(View.INVISIBLE);
        // Started on every view creation, so returning to this card fetches the total again.
        GetTotalPoints();

        return rootView;

    }

    /**
     * Forwards to the host only while a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A points answer that arrives after the card is gone is dropped, and its progress
        // indicator with it. Only this card's request goes: the card that replaces it has already
        // sent its own.
        requestQueue.cancelAll(this);
        parentActivity.showProgress(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, onButtonPressed no longer calls into a host that has gone.
        mListener = null;
    }

    @Override
    public void onAppStateCall() {
        // Not Implemented
    }

    @Override
    public void onClick(View view) {
        // The cast needs the host to be a HomeActivity; any other host throws ClassCastException
        // here.
        HomeActivity homeActivity = (HomeActivity) this.getActivity();
        int id = view.getId();

        switch (id) {

            case R.id.btn_Redeem:
                // Each target screen is added with its own tag through the host activity.
                homeActivity.addFragment(new RWRewardsFragment(), "RwRewards_Frm");
                break;

            case R.id.btn_stampMe:
                homeActivity.addFragment(new RwCheckinFragment(), "CheckIn_Frm");
                break;

            // Opens the settings dialog in place, without changing fragments.
            case R.id.btn_setting:
                new RwSettingDialog(getContext()).show();
                break;

            default:
                break;
        }
    }

    /**
     * Callback for passing interaction events from this fragment
     * to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Lazily starts one background thread, shared by every font download from every card.
     */
    private Handler getHandlerThreadHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

    private void GetTotalPoints(){

        // The URL is built in two steps. The token goes into the points query, then that query and
        // the app ID go into the base URL pattern.
        String apiToken = String.format(RW_GET_POINTS_API, AppCore.getInstance().getRewardToken());
        String serviceUrl = String.format(AppConstants.REWARD_BASE_URL_WITH_QUERY, apiToken,
                AppCore.getInstance().getAppSettings().getAppID());

        // Shown before queuing. The reply, the error path and onDestroyView each hide it again.
        parentActivity.showProgress(true);

        JsonObjectRequest getPointsRequest = new JsonObjectRequest(Request.Method.GET, serviceUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.w(REQ_TAG, "Creating Redemption Successfull");
                try{

                    // getString turns a numeric status into text, so both "1" and 1 parse to 1
                    // here.
                    int status = Integer.parseInt(response.getString("status"));

                    if (status == 1){

                        // The total is stored before UpdateUIValues runs, because that method and
                        // showStampItems compute every count from this field.
                        mTotalPoints = response.getInt("point");
                        AppCore.getInstance().setTotalRWPoints(mTotalPoints);
                        UpdateUIValues();

                    } else {
                        // Any status other than 1 sends the user to the login screen.
                        goToLoginScreen();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so a reply with missing keys still hides the progress
                // indicator; the JSONException is only printed.
                parentActivity.showProgress(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error shows a short toast, hides the progress indicator and,
                // like a status other than 1, opens the login screen.
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                parentActivity.showProgress(false);
                goToLoginScreen();
            }
        });

        // The tag lets onDestroyView cancel this card's pending request through the shared queue.
        getPointsRequest.setTag(this);
        requestQueue.add(getPointsRequest);
    }

    private void goToLoginScreen(){
        HomeActivity homeActivity = (HomeActivity) this.getActivity();
        // Unlike the buttons in onClick, this replaces the current fragment instead of adding one.
        homeActivity.replaceFragment(new RewardLoginFragment(), "Rw_Home_Frm");
    }

    private void UpdateUIValues(){

        // The overlay comes off before any parsing, so it stays hidden even if the settings JSON
        // fails partway.
        overlayView.setVisibility(View.INVISIBLE);

        // The settings JSON is parsed again on each call. A missing key anywhere jumps to the
        // catch, and styling applied before that point stays on screen.
        String rewardSettingJson = AppCore.getInstance().getAppSettings().getRewardSettingJson();

        JSONObject rw_settings, punch_Card_System, user_punch_card_system, reward_card, settings, buttons, settings_btn;


        try {
            rw_settings = new JSONObject(rewardSettingJson);

            punch_Card_System = rw_settings.getJSONObject("Punch_Card_System");
            user_punch_card_system = punch_Card_System.getJSONObject("User_Punch_Card_System");

            String strCardSystemType = user_punch_card_system.getString("Type");
            String strMinCost = user_punch_card_system.getString("MinCost");

            // The fallback font sizes below are the views' own sizes, read in pixels and turned
            // back into sp, the unit they are applied in.
            float scaledDensity = getResources().getDisplayMetrics().scaledDensity;

            // Type and MinCost arrive as strings and are parsed to ints here.
            int cardSystemType = Integer.parseInt(strCardSystemType);
            int minCost = Integer.parseInt(strMinCost);

            reward_card = rw_settings.getJSONObject("Rewards_Card");

            String strBackgroundColor = reward_card.getString("Background_Color");
            // Every colour in the settings passes through ColorUtils before it reaches a view.
            rootView.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(strBackgroundColor));

            String imgBackgroundUrl = reward_card.getString("Background_Image");
            String imgHeaderUrl = reward_card.getString("Header_Image");
            String imgIconUrl = reward_card.getString("Icon_Image");

            // Picasso loads each image asynchronously into its view, with no success or error
            // callback.
            Picasso.get()
                    .load(Uri.parse(imgBackgroundUrl))
                    .into(mBackgroundImgView, null);
            Picasso.get()
                    .load(Uri.parse(imgHeaderUrl))
                    .into(mHeaderImgView, null);
            Picasso.get()
                    .load(Uri.parse(imgIconUrl))
                    .into(mIconImgView, null);

            // Images whose URL ends in default.png are hidden, though Picasso still loads them
            // into the view.
            if (imgBackgroundUrl.endsWith("default.png"))
                mBackgroundImgView.setVisibility(View.INVISIBLE);

            if (imgHeaderUrl.endsWith("default.png"))
                mHeaderImgView.setVisibility(View.INVISIBLE);

            if (imgIconUrl.endsWith("default.png"))
                mIconImgView.setVisibility(View.INVISIBLE);

            // Punch cards show the stamps left until the next reward and the rewards earned; every
            // other type takes the point branch below.
            if (cardSystemType == PUNCH_SYSTEM){

                JSONObject punchCardName = reward_card.getJSONObject("Punch_Card_Check_In_Name");
                String pcSingular = punchCardName.getString("Singular");
                String pcPlural = punchCardName.getString("Plural");

                // MinCost must be above zero, as both lines divide by it. With MinCost 10 and 23
                // points, rewardCount is 23/10 = 2 and stampCount is 10 - 3 = 7.
                int rewardCount = mTotalPoints/minCost;
                // When the total is an exact multiple of MinCost the remainder is 0, so stampCount
                // is the full MinCost, for example 10 for 20 points, and never 0.
                int stampCount = minCost - (mTotalPoints % minCost);

                // The singular name is used only for exactly one; zero and all other counts take
                // the plural.
                if (stampCount == 1)
                    mTxtStampView.setText(String.format( "%d %s", stampCount, pcSingular) );
                else
                    mTxtStampView.setText(String.format( "%d %s", stampCount, pcPlural) );

                mTxtStampView.setVisibility(View.VISIBLE);

                JSONObject pointsPunchText = reward_card.getJSONObject("Points_Punch_Text");

                // optInt falls back to the view's current size when Font_Size is absent or not a
                // number. A 42 px text size at scaledDensity 3 gives 14 sp.
                int font_size = pointsPunchText.optInt("Font_Size", Math.round(mTxtStampView.getTextSize() / scaledDensity));

                String color = pointsPunchText.getString("Color");
                String font = pointsPunchText.getString("Font");

                mTxtStampView.setTextColor(ColorUtils.getARGBColorFromRGBA(color));
                mTxtStampView.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
                // The download goes through the shared fonts handler. Colour and size are already
                // set before it is requested.
                FontUtils.requestDownload(font, mTxtStampView,this
                        .getContext(), getHandlerThreadHandler());

                JSONObject rewardsEarnedMessage = reward_card.getJSONObject("Rewards_Earned_Message");

                String rSingular = rewardsEarnedMessage.getString("Singular");
                String rPlural = rewardsEarnedMessage.getString("Plural");

                int rFontSize = rewardsEarnedMessage.optInt("Font_Size", Math.round(mTxtRewardView.getTextSize() / scaledDensity));

                String rColor = rewardsEarnedMessage.getString("Color");
                String rFont = rewardsEarnedMessage.getString("Font");

                mTxtRewardView.setTextColor(ColorUtils.getARGBColorFromRGBA(rColor));

                // Rewards earned is the number of whole MinCost blocks, so a total below MinCost
                // shows 0 with the plural form.
                if (rewardCount == 1)
                    mTxtRewardView.setText(String.format( "%d %s", rewardCount, rSingular) );
                else
                    mTxtRewardView.setText(String.format( "%d %s", rewardCount, rPlural) );

                mTxtRewardView.setTextSize(TypedValue.COMPLEX_UNIT_SP, rFontSize);
                FontUtils.requestDownload(rFont, mTxtRewardView, this
                        .getContext(), getHandlerThreadHandler());

                mTxtRewardView.setVisibility(View.VISIBLE);

                JSONObject punchMessage = reward_card.getJSONObject("Punch_Card_Message");

                int pcFontSize = punchMessage.optInt("Font_Size", Math.round(mTxtUntilView.getTextSize() / scaledDensity));

                String pcColor = punchMessage.getString("Color");
                String pcFont = punchMessage.getString("Font");
                String strPCText = punchMessage.getString("Text");

                mTxtUntilView.setTextSize(TypedValue.COMPLEX_UNIT_SP, pcFontSize);
                mTxtUntilView.setTextColor(ColorUtils.getARGBColorFromRGBA(pcColor));

                FontUtils.requestDownload(pcFont, mTxtUntilView, this
                        .getContext(), getHandlerThreadHandler());

                mTxtUntilView.setVisibility(View.VISIBLE);
                mTxtUntilView.setText(strPCText);
            } else {

                // The point branch shows the raw total instead of stamps left, using the
                // Points_Card name pair.
                JSONObject stampCheckIn = reward_card.getJSONObject("Points_Card_Check_In_Name");
                String pointCardSingular = stampCheckIn.getString("Singular");
                String pointCardPlural = stampCheckIn.getString("Plural");

                // The singular name is used only for a total of exactly 1.
                if (mTotalPoints == 1)
                    mTxtStampView.setText(String.format( "%d %s", mTotalPoints, pointCardSingular) );
                else
                    mTxtStampView.setText(String.format( "%d %s", mTotalPoints, pointCardPlural) );

                mTxtStampView.setVisibility(View.VISIBLE);

                JSONObject pointsPunchText = reward_card.getJSONObject("Points_Punch_Text");

                int font_size = pointsPunchText.optInt("Font_Size", Math.round(mTxtStampView.getTextSize() / scaledDensity));

                String color = pointsPunchText.getString("Color");
                String font = pointsPunchText.getString("Font");

                mTxtStampView.setTextColor(ColorUtils.getARGBColorFromRGBA(color));
                mTxtStampView.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
                FontUtils.requestDownload(font, mTxtStampView,this
                        .getContext(), getHandlerThreadHandler());

                // Point cards have no reward count, so this text stays hidden.
                mTxtRewardView.setVisibility(View.INVISIBLE);

                JSONObject pointCardMessage = reward_card.getJSONObject("Point_Card_Message");

                int pcFontSize = pointCardMessage.optInt("Font_Size", Math.round(mTxtUntilView.getTextSize() / scaledDensity));

                String pcColor = pointCardMessage.getString("Color");
                String pcFont = pointCardMessage.getString("Font");
                String strPCText = pointCardMessage.getString("Text");

                mTxtUntilView.setTextSize(TypedValue.COMPLEX_UNIT_SP, pcFontSize);
                mTxtUntilView.setTextColor(ColorUtils.getARGBColorFromRGBA(pcColor));

                FontUtils.requestDownload(pcFont, mTxtUntilView, this
                        .getContext(), getHandlerThreadHandler());

                mTxtUntilView.setText(strPCText);
                mTxtUntilView.setVisibility(View.VISIBLE);

            }

            // The buttons are styled the same way for both card types.
            buttons = rw_settings.getJSONObject("Buttons");

            JSONObject checkIn = buttons.getJSONObject("CHECK_IN");

            String checkInText = checkIn.getString("Text");

            // Button text size falls back to the button's current size in the same way as the
            // texts above.
            int checkInFontSize = checkIn.optInt("Font_Size", Math.round(mBtnStampMe.getTextSize() / scaledDensity));

            String checkInColor = checkIn.getString("Color");
            String checkInFont = checkIn.getString("Font");
            String checkInBackColor = checkIn.getString("Background_Color");

            mBtnStampMe.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(checkInBackColor));
            mBtnStampMe.setText(checkInText);
            mBtnStampMe.setTextSize(TypedValue.COMPLEX_UNIT_SP, checkInFontSize);
            mBtnStampMe.setTextColor(ColorUtils.getARGBColorFromRGBA(checkInColor));

            FontUtils.requestDownload(checkInFont, mBtnStampMe,this
                    .getContext(), getHandlerThreadHandler());

            // A total of at least MinCost gets the REDEEM style, as a reward costing MinCost can
            // then be redeemed.
            if (mTotalPoints < minCost){
                // Only the style differs between the two blocks. With MinCost 10, a total of 9
                // takes this one and a total of 10 takes REDEEM.
                JSONObject reward = buttons.getJSONObject("REDEEM_UNSELECTABLE");
                String rewardText = reward.getString("Text");

                int rewardFontSize = reward.optInt("Font_Size", Math.round(mBtnRedeem.getTextSize() / scaledDensity));

                String rewardColor = reward.getString("Color");
                String rewardBackColor = reward.getString("Background_Color");
                String rewardFont = reward.getString("Font");

                mBtnRedeem.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(rewardBackColor));
                mBtnRedeem.setText(rewardText);
                mBtnRedeem.setTextSize(TypedValue.COMPLEX_UNIT_SP, rewardFontSize);
                mBtnRedeem.setTextColor(ColorUtils.getARGBColorFromRGBA(rewardColor));

                FontUtils.requestDownload(rewardFont, mBtnRedeem,this
                        .getContext(), getHandlerThreadHandler());
            } else {
                JSONObject reward = buttons.getJSONObject("REDEEM");
                String rewardText = reward.getString("Text");

                int rewardFontSize = reward.optInt("Font_Size", Math.round(mBtnRedeem.getTextSize() / scaledDensity));

                String rewardColor = reward.getString("Color");
                String rewardBackColor = reward.getString("Background_Color");
                String rewardFont = reward.getString("Font");

                mBtnRedeem.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(rewardBackColor));
                mBtnRedeem.setText(rewardText);
                mBtnRedeem.setTextSize(TypedValue.COMPLEX_UNIT_SP, rewardFontSize);
                mBtnRedeem.setTextColor(ColorUtils.getARGBColorFromRGBA(rewardColor));

                FontUtils.requestDownload(rewardFont, mBtnRedeem,this
                        .getContext(), getHandlerThreadHandler());
            }

            // The gear colour tints the host activity's settings icon, which lies outside this
            // fragment's layout.
            settings = rw_settings.getJSONObject("Settings");

            settings_btn = settings.getJSONObject("Gear_Icon");

            String strBackColor = settings.getString("Background_Color");
            String strGearColor = settings_btn.getString("Color");

            parentActivity.settingsIcon.setColorFilter(ColorUtils.getARGBColorFromRGBA(strGearColor));

            // Runs last, after the count texts are set, so if any key above is missing the grid is
            // not built.
            showStampItems();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showStampItems(){

        // Reads the settings JSON again rather than taking it from UpdateUIValues.
        String rewardSettingJson = AppCore.getInstance().getAppSettings().getRewardSettingJson();

        JSONObject rw_settings, punch_Card_System, user_punch_card_system, style;

        try {

            rw_settings = new JSONObject(rewardSettingJson);
            punch_Card_System = rw_settings.getJSONObject("Punch_Card_System");
            user_punch_card_system = punch_Card_System.getJSONObject("User_Punch_Card_System");

            String strCardSystemType = user_punch_card_system.getString("Type");
            String strMinCost = user_punch_card_system.getString("MinCost");

            int cardSystemType = Integer.parseInt(strCardSystemType);
            int minCost = Integer.parseInt(strMinCost);

            // Only POINT_SYSTEM hides the grid; every other type, punch cards included, builds it.
            if (cardSystemType == POINT_SYSTEM){
                LinearLayout rlPunches = rootView.findViewById(R.id.rl_punches);
                rlPunches.setVisibility(View.INVISIBLE);
                return;
            }

            // The stamp style is read from Punch_Card_System, not from Rewards_Card.
            style = punch_Card_System.getJSONObject("Style");
            int style_type = Integer.parseInt(style.getString("Type"));
            String strFillColor = style.getString("Fill_Color");
            String strOutlineColor = style.getString("Outline_Color");

            // Counts the stamps filled on the current card. With MinCost 12 and 23 points, 11 are
            // filled and one is left.
            int filledStampCount = (mTotalPoints % minCost);

            int stampSize;

            LinearLayout rlPunches = rootView.findViewById(R.id.rl_punches);
            // Each row holds five stamps with 10 px margins on both sides, so 100 px of the
            // measured width goes to margins and the rest is split five ways: a 1000 px row gives
            // 180 px stamps. The width is whatever the last layout pass measured.
            stampSize = (rlPunches.getMeasuredWidth()-100)/5;

            LayoutInflater inflater;

            inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Stamps are laid out in rows of five
            int rowCount = minCost%5 == 0 ? minCost/5 : minCost/5 + 1;

            // One row layout per five stamps, rounded up, so MinCost 12 gives 12/5 + 1 = 3 rows.
            final LinearLayout[] stamp_items_rows = new LinearLayout[rowCount];

            int count = 0;

            // count carries across rows, so each row starts at the stamp after the last one
            // placed.
            for (int i = 0; i < rowCount; i++){

                stamp_items_rows[i] = (LinearLayout) inflater.inflate(R.layout.stamp_item_root_layout,
                        rlPunches, false);

                // k starts at a multiple of five, so the break below fires after exactly five
                // stamps unless the inner loop reaches MinCost first. With MinCost 12 the rows
                // hold 5, 5 and 2 stamps.
                int k = count;

                for (int j = count; j < minCost; j++){

                    // count is 1-based after this increment, so stamp n is filled when n <=
                    // filledStampCount.
                    count++;

                    View stamp_item = inflater.inflate(R.layout.stamp_item_layout, stamp_items_rows[i],
                            false);
                    // Fixed-size params replace the inflated item's own size, so every stamp is a
                    // square of stampSize.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(stampSize, stampSize);
                    params.setMargins(10,0,10,0);
                    stamp_item.setLayoutParams(params);

                    GradientDrawable gd = new GradientDrawable();

                    // With 11 filled, stamps 1 to 11 take Fill_Color and stamp 12 does not.
                    if (filledStampCount >= count){
                        gd.setColor(ColorUtils.getARGBColorFromRGBA(strFillColor));
                    } else {
                        // Unfilled stamps get a fixed colour string instead of Fill_Color.
                        gd.setColor(ColorUtils.getARGBColorFromRGBA("#00ff0000"));
                    }
                    // Style type 2 rounds the corners by half the side, turning the square into a
                    // circle; other types keep square corners.
                    if (style_type == 2){
                        gd.setCornerRadius(stampSize/2);
                    }

                    // Every stamp, filled or not, gets a 3 px outline in Outline_Color.
                    gd.setStroke(3, ColorUtils.getARGBColorFromRGBA(strOutlineColor));

                    stamp_item.setBackground(gd);

                    stamp_items_rows[i].addView(stamp_item);

                    k++;
                    if (k%5 == 0)
                        break;
                }

                // Each row is added to the grid once its stamps are in place.
                rlPunches.addView(stamp_items_rows[i]);
            }

        } catch (JSONException e) {
            // A missing style key stops the grid before any row is built; the rest of the card
            // keeps its styling.
            e.printStackTrace();
        }
    }

}
