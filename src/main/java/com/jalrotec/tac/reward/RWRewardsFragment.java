/*
 * Loads the rewards catalogue from the server into a list and shows a header with the user's total
 * punches or points, styled from the reward settings JSON held by AppCore. onCreate creates the
 * item list and gets the shared Volley queue. onCreateView wraps that same list in the adapter,
 * starts the GET request, then applies the settings. When the response arrives, LoadAllRewardsData
 * refills the list in place and notifies the adapter. Tapping an item opens the redeem screen with
 * that item's id and cost. Requests carry REQ_TAG so onDestroyView can cancel any still pending.
 */
package com.jalrotec.tac.reward;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import com.jalrotec.tac.constants.AppConstants;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.FontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the list of rewards and the user's total points or punches.
 * Use the {@link RWRewardsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RWRewardsFragment extends HomeFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Value of User_Punch_Card_System's Type that selects the punch wording for the header; any
     * other value gets the point wording.
     */
    private static final int PUNCH_SYSTEM = 1 ;
    private static final int POINT_SYSTEM = 2 ;

    private String mParam1;
    private String mParam2;

    /**
     * Kept so parseSettingsAndUpdateUI can colour the whole screen and find the overview panel
     * after inflation.
     */
    private View rootView ;

    /**
     * The adapter is built over this instance, so it is cleared and refilled in place rather than
     * replaced, followed by notifyDataSetChanged.
     */
    private ArrayList<RwItem> arrayItemList ;
    private ListView mRewardsListView ;
    private RwHistoryItemAdapter mAdapter ;

    private TextView mTxtOverView ;

    /**
     * Also used as the log tag in the response listener.
     */
    static final String REQ_TAG = "REWARD_BONUS_FRM" ;
    /**
     * Formatted with the reward token, then inserted with the app ID into
     * AppConstants.REWARD_BASE_URL_WITH_QUERY.
     */
    private static String RW_BONUSES_API = "bonuses?token=%s&" ;

    private RequestQueue requestQueue ;

    private OnFragmentInteractionListener mListener;
    /**
     * Static, so one background handler is shared by every instance once getHandlerThreadHandler
     * has created it.
     */
    static Handler mHandler ;

    /**
     * Colour and thickness of the list dividers, read from Line_Separator in the settings.
     */
    private String separatorColor ;

    private int separatorHeight ;


    public RWRewardsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RWRewardsFragment.
     */
    public static RWRewardsFragment newInstance(String param1, String param2) {
        RWRewardsFragment fragment = new RWRewardsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was built with the empty constructor instead of newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Created here, before onCreateView, because the adapter needs a list to wrap.
        arrayItemList = new ArrayList<>() ;
        // Uses the application context so the queue is not bound to this activity.
        requestQueue = RequestQueueSingleton.getInstance(getActivity().getApplicationContext()).
                getRequestQueue() ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rwrewards, container, false);

        mTxtOverView = rootView.findViewById(R.id.txt_Overview) ;

        mRewardsListView = rootView.findViewById(R.id.rwHistory_List) ;

        mAdapter = new RwHistoryItemAdapter(getContext(), arrayItemList,
                false) {
            @Override
            public void onItemClick(int position) {
                super.onItemClick(position);
                // Positions follow arrayItemList's order, which is the order items appeared in the
                // server's data array.
                RwItem item = arrayItemList.get(position) ;
                // Cost arrives as text and is parsed here, e.g. "25" becomes 25; text that is not
                // an integer throws NumberFormatException.
                parentActivity.addFragment(RwRedeemFragment.newInstance(item.strID, Integer.parseInt(item.strCost)), "REDEEM_FRM");
            }
        };

        mRewardsListView.setAdapter(mAdapter);

        // load the reward list from the server
        LoadAllRewardsData() ;

        // Runs while the request is still in flight; Volley delivers the response later on the
        // main thread.
        parseSettingsAndUpdateUI() ;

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
        // A list answer that arrives after the screen is gone is dropped, and its progress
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

    /**
     * Lazily starts one background "fonts" thread, shared by every rewards list.
     */
    private Handler getHandlerThreadHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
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

    public void LoadAllRewardsData() {
        // Clearing first means a repeated load replaces the entries instead of appending
        // duplicates.
        if (arrayItemList == null) arrayItemList = new ArrayList<>() ;
        arrayItemList.clear();

        // With token abc the path part becomes "bonuses?token=abc&".
        String strServerAPI = String.format(RW_BONUSES_API, AppCore.getInstance().getRewardToken()) ;
        String strUrl = String.format(AppConstants.REWARD_BASE_URL_WITH_QUERY,
                strServerAPI, AppCore.getInstance().getAppSettings().getAppID()) ;

        // Hidden again by the success listener, the error listener, or onDestroyView, whichever
        // runs first.
        parentActivity.showProgress(true);

        JsonObjectRequest bonusesRequest = new JsonObjectRequest(Request.Method.GET,
                strUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.w(REQ_TAG, "Got Redeem History") ;
                        try {
                            // Expects an object with a "data" array; a missing key throws
                            // JSONException and skips the whole loop.
                            JSONArray bonusArray = response.getJSONArray("data");

                            for (int i = 0 ; i < bonusArray.length(); i++) {
                                // id, name, description and cost are required in each element;
                                // image and redemption_date are optional and otherwise keep
                                // RwItem's own defaults.
                                JSONObject obj = (JSONObject) bonusArray.get(i) ;
                                RwItem item = new RwItem() ;

                                item.strID = obj.getString("id") ;
                                item.strItemName = obj.getString("name") ;
                                item.strDescription = obj.getString("description") ;
                                item.strCost = obj.getString("cost") ;
                                if (obj.has("image"))
                                    item.strLogoUrl = obj.getString("image") ;

                                if (obj.has("redemption_date"))
                                    item.strDate = obj.getString("redemption_date") ;

                                arrayItemList.add(item) ;
                            }

                            // A single notification after the loop redraws the list once for all
                            // entries.
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Outside the try, so the progress indicator is hidden even when parsing
                        // stopped early.
                        parentActivity.showProgress(false);
                    }}
                , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // error

                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();

                parentActivity.showProgress(false);
            }
        }
        );

        // The tag is what cancelAll in onDestroyView matches.
        bonusesRequest.setTag(REQ_TAG) ;
        requestQueue.add(bonusesRequest);

    }

    private void parseSettingsAndUpdateUI() {

        String strSettingJson = AppCore.getInstance().getAppSettings().getRewardSettingJson() ;
        try {
            // Any missing required key jumps to the catch, so styling steps after it are not
            // applied.
            JSONObject settingObj = new JSONObject(strSettingJson) ;

            JSONObject jsonPunchSystem = settingObj.getJSONObject("Punch_Card_System") ;

            // Type is stored as a string, e.g. "1" gives 1 and selects punches.
            int nPunchSystemType = Integer.parseInt(jsonPunchSystem.getJSONObject("User_Punch_Card_System").
                    getString("Type")) ;

            JSONObject jsonRewardsList = settingObj.getJSONObject("Rewards_List") ;

            String strBgColor = jsonRewardsList.getString("Background_Color") ;
            rootView.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(strBgColor)) ;

            JSONObject jsonTotalPts = jsonRewardsList.getJSONObject("Total_Points") ;

            View overviewView = rootView.findViewById(R.id.overView) ;
            overviewView.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(jsonTotalPts.getString("Background_Color"))) ;

            // Total points text
            String color = jsonTotalPts.getString("Color") ;
            // Without Font_Size the view keeps its own size, read in pixels and turned back into sp.
            int fontSize = jsonTotalPts.optInt("Font_Size",
                    Math.round(mTxtOverView.getTextSize() / getResources().getDisplayMetrics().scaledDensity)) ;
            String strFontName = jsonTotalPts.getString("Font") ;

            mTxtOverView.setTextColor(ColorUtils.getARGBColorFromRGBA(color));
            mTxtOverView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            // Font loading gets the shared background handler so it is not run on the main
            // thread's handler.
            FontUtils.requestDownload(strFontName, mTxtOverView, getContext(), getHandlerThreadHandler());

            JSONObject jsonSeparator = jsonRewardsList.getJSONObject("Line_Separator");

            separatorColor = jsonSeparator.getString("Color") ;
            separatorHeight = jsonSeparator.getInt("Thickness") ;

            mRewardsListView.setDivider(new ColorDrawable(ColorUtils.getARGBColorFromRGBA(separatorColor)));
            mRewardsListView.setDividerHeight(separatorHeight);

            String strSinglePunch = jsonTotalPts.getString("Punch_Message_Singular") ;
            String strPluralPunch = jsonTotalPts.getString("Punch_Message_Plural") ;

            String strSinglePoint = jsonTotalPts.getString("Point_Message_Singular") ;
            String strPluralPoint = jsonTotalPts.getString("Point_Message_Plural") ;

            // Example: in punch mode a total of 1 reads "1 " plus Punch_Message_Singular; 0 or 7
            // use Punch_Message_Plural.
            int totalPt = AppCore.getInstance().getTotalRWPoints() ;
            String strTotalTitle = "" ;

            if (nPunchSystemType == PUNCH_SYSTEM) {
                if (totalPt == 1) strTotalTitle = String.format("%d %s", totalPt, strSinglePunch) ;
                else strTotalTitle = String.format("%d %s", totalPt, strPluralPunch) ;
            } else {
                if (totalPt == 1) strTotalTitle = String.format("%d %s", totalPt, strSinglePoint) ;
                else strTotalTitle = String.format("%d %s", totalPt, strPluralPoint) ;
            }
            mTxtOverView.setText(strTotalTitle) ;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
