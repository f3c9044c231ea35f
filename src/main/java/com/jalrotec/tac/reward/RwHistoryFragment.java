/*
 * Shows the user's reward redemption history. When the view is created, it requests the redeem
 * list from the reward server using the stored reward token. The results fill one list that also
 * backs a RwHistoryItemAdapter in history mode. It also styles the header text and the list
 * dividers from the reward settings JSON. A response whose status is not 1 empties the back stack
 * and replaces the screen with the reward login fragment. The progress indicator is turned on
 * before the request and turned off again on every path that ends it.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends HomeFragment, whose parentActivity field supplies the progress display, fragment
 * replacement and the support fragment manager used below.
 */
public class RwHistoryFragment extends HomeFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Query path added to the reward base URL; %s receives the current reward token.
     */
    private static String RW_HISTORY_API = "redeems?token=%s";
    /**
     * Shared by the history request and the cancelAll call in onDestroyView, and also used as the
     * log tag.
     */
    static final String REQ_TAG = "REWARD_HISTORY_FRM";

    private String mParam1;
    private String mParam2;
    /**
     * Handed to the adapter by reference, so refilling it and notifying the adapter is all it
     * takes to update the rows.
     */
    private ArrayList<RwItem> arrayItemList;

    private OnFragmentInteractionListener mListener;
    private RequestQueue requestQueue;
    private RwHistoryItemAdapter mAdapter;
    private View rootView;
    private ListView mHistoryList;
    private TextView mTxtOverView;
    private String separatorColor;
    private int separatorHeight;
    /**
     * Static, so one font handler is shared by every instance of this fragment in the process.
     */
    private static Handler mHandler;

    public RwHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RwHistoryFragment.
     */
    public static RwHistoryFragment newInstance(String param1, String param2) {
        RwHistoryFragment fragment = new RwHistoryFragment();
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
        // Created before onCreateView because the adapter is built over this same list instance.
        arrayItemList = new ArrayList<>();
        // The queue comes from a process-wide singleton built on the application context rather
        // than the activity.
        requestQueue = RequestQueueSingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rw_history, container, false);

        mHistoryList = rootView.findViewById(R.id.rwHistory_List);
        // true selects history mode: rows show a redemption date and no detail arrow, and they are
        // never greyed out by cost.
        mAdapter = new RwHistoryItemAdapter(getContext(), arrayItemList, true);
        mHistoryList.setAdapter(mAdapter);
        mTxtOverView = rootView.findViewById(R.id.txt_Overview);

        // The request is only queued here; its callbacks run on the main thread after onCreateView
        // returns, so the styling below is applied before any rows arrive.
        LoadHistoryData();
        // Styling uses rootView, mHistoryList and mTxtOverView, so it must run after the lookups
        // above.
        parseSettingsAndUpdateUI();
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing while no listener is set; onDetach sets it back to null.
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
        // The list request is made for this view, so it goes with it if it is still pending.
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

    private void LoadHistoryData() {
        if(arrayItemList == null)
            arrayItemList = new ArrayList<>();

        // Clearing first keeps a repeated load from adding duplicates of the rows already shown.
        arrayItemList.clear();
        // The inner format puts the token into the redeem path. The outer format fills the base
        // URL's two slots with that path and the app ID; for example, token abc gives
        // redeems?token=abc as the first argument.
        String strUrl = String.format(AppConstants.REWARD_BASE_URL_WITH_QUERY, String.format(RW_HISTORY_API, AppCore.getInstance().getRewardToken()), AppCore.getInstance().getAppSettings().getAppID());
        // Every outcome below turns this off again: success, non-1 status, parse failure or
        // network error.
        parentActivity.showProgress(true);

        JsonObjectRequest historyRequest = new JsonObjectRequest(Request.Method.GET, strUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.w(REQ_TAG, "Got Redeem History");
                try {
                    int nStatus = response.getInt("status");
                    // Status 1 means the redeems array is present; any other value sends the user
                    // to the reward login screen.
                    if (nStatus == 1) {
                        JSONArray rewardArray = response.getJSONArray("redeems");
                        // Rows are appended in the order the server returns them.
                        for(int i=0; i<rewardArray.length(); i++) {
                            JSONObject jsonItem = (JSONObject)rewardArray.get(i);
                            RwItem item = new RwItem();
                            item.strItemName = jsonItem.getString("name");
                            item.strDescription = jsonItem.getString("description");
                            item.strCost = jsonItem.getString("cost");
                            // image and redemption_date are optional and stay null when absent;
                            // the adapter shows no logo for a null URL. name, description and
                            // cost are required: a missing one throws and ends the loop, and the
                            // rows added before it are still shown.
                            if(jsonItem.has("image")) {
                                item.strLogoUrl = jsonItem.getString("image");
                            }
                            if( jsonItem.has("redemption_date")) {
                                item.strDate = jsonItem.getString("redemption_date");
                            }
                            arrayItemList.add(item);
                        }
                        // Called once after the whole loop, so the list redraws once per response.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        FragmentManager manager = parentActivity.getSupportFragmentManager();
                        // popBackStack is asynchronous, so the count is read once before the loop;
                        // calling it count times pops every entry present at this moment.
                        int count = manager.getBackStackEntryCount();
                        for(int i=0; i<count; i++)
                            manager.popBackStack();
                        // The login screen is registered under the tag Rw_Login_Frm after the pops
                        // are queued.
                        parentActivity.replaceFragment(new RewardLoginFragment(),"Rw_Login_Frm");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // This notify is what makes the partial rows visible after a parse error.
                    mAdapter.notifyDataSetChanged();
                }
                parentActivity.showProgress(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only shows a short toast, and the list stays empty
                // because of the clear above.
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                parentActivity.showProgress(false);
            }
        });
        // onDestroyView cancels it by this tag if it is still pending.
        historyRequest.setTag(REQ_TAG);
        requestQueue.add(historyRequest);
    }

    /**
     * Every key is read with a throwing getter inside one try. The first missing key therefore
     * stops the styling at that point, and the later parts keep their layout defaults.
     */
    private void parseSettingsAndUpdateUI() {
        String jsonString = AppCore.getInstance().getAppSettings().getRewardSettingJson();
        try {
            JSONObject jsonRoot = new JSONObject(jsonString);
            JSONObject jsonHistory = jsonRoot.getJSONObject("Redemption_History");
            String strBackgroundColor = jsonHistory.getString("Background_Color");
            // Settings colors are RGBA strings that ColorUtils converts to Android ARGB ints.
            rootView.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(strBackgroundColor));

            JSONObject jsonOverView = jsonHistory.getJSONObject("Header_Text");
            View overviewView = rootView.findViewById(R.id.overView);
            overviewView.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(jsonOverView.getString("Background_Color")));
            int font_size = jsonOverView.getInt("Font_Size");
            String font_Color = jsonOverView.getString("Color");
            String fontName = jsonOverView.getString("Font");
            // The font request is given the background handler from getHandlerThreadHandler; the
            // color, size and text are set directly below.
            FontUtils.requestDownload(fontName, mTxtOverView, getContext(), getHandlerThreadHandler());
            String strText = jsonOverView.getString("Text");
            mTxtOverView.setTextColor(ColorUtils.getARGBColorFromRGBA(font_Color));
            // Font_Size is applied as scaled pixels, so it follows the user's text size setting.
            mTxtOverView.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
            mTxtOverView.setText(strText);

            JSONObject jsonSeparator = jsonHistory.getJSONObject("Line_Separator");
            separatorColor = jsonSeparator.getString("Color");
            // Thickness goes to setDividerHeight, which takes raw pixels, so it is not scaled by
            // screen density.
            separatorHeight = jsonSeparator.getInt("Thickness");
            mHistoryList.setDivider(new ColorDrawable(ColorUtils.getARGBColorFromRGBA(separatorColor)));
            // Must come after setDivider, which resets the divider height to the drawable's
            // intrinsic height.
            mHistoryList.setDividerHeight(separatorHeight);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one background thread named "fonts" on first use and reuses it for every font request
     * from every instance of this fragment, for the life of the process.
     */
    private Handler getHandlerThreadHandler() {
        if(mHandler == null) {
            final HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
