/*
 * Shows the notification channels of one menu entry as a list of switches. newInstance stores the
 * menu id; onCreate uses it to find the Menu in the app settings and takes its value list as the
 * rows. onCreateView builds the RecyclerView and adapter, and parseAndUpdateUI then styles them
 * from the menu's css. When a switch changes, the adapter calls updateNotificationSettings, which
 * recomputes the enabled channels and posts them with Volley.
 */
package com.jalrotec.tac.notification;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.common.fragment.HomeFragment;
import com.jalrotec.tac.reward.RequestQueueSingleton;
import com.jalrotec.tac.roomDb.AppDatabase;
import com.jalrotec.tac.roomDb.NotificationItem;
import com.jalrotec.tac.utils.StringUtils;
import com.jalrotec.tac.youtube.SeparatorDecoration;
import com.jalrotec.tac.constants.AppConstants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListFragment extends HomeFragment {

    private static final String ARG_TITLE_LIST = "notification_title_list";

    /**
     * Argument key for the menu id that onCreate reads back.
     */
    private static final String ARG_MENU_ID = "menu_id";

    /**
     * The same list object is handed to the adapter, so both read the same rows.
     */
    private ArrayList<String> itemList;

    private NotificationListAdapter recyclerViewAdapter;
    private RecyclerView mRecyclerView;

    private int mMenuID;
    private Menu currentMenu;

    public static NotificationListFragment newInstance(int menuId) {
        Bundle bundle = new Bundle();
        NotificationListFragment fragment = new NotificationListFragment();
        bundle.putInt(ARG_MENU_ID, menuId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public NotificationListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments currentMenu stays null, and parseAndUpdateUI reads it, so this
        // fragment needs to be built through newInstance.
        if (getArguments() != null) {
            mMenuID = getArguments().getInt(ARG_MENU_ID);

            currentMenu = AppCore.getInstance().getAppSettings().findMenuWithID(mMenuID);
            itemList = currentMenu.valueList;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout
        View view = inflater.inflate(R.layout.fragment_youtube_list, container, false);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        recyclerViewAdapter = new NotificationListAdapter(itemList, this.getLifecycle());
        // The parent is set before the adapter is attached, because binding a row calls back into
        // this fragment.
        recyclerViewAdapter.setParent(this);

        mRecyclerView.setAdapter(recyclerViewAdapter);
        // A fixed gray separator is added here; parseAndUpdateUI adds a second decoration taken
        // from the css.
        SeparatorDecoration decoration = new SeparatorDecoration(getActivity(), Color.GRAY, 1.5f);
        mRecyclerView.addItemDecoration(decoration);

        // Runs after the adapter and RecyclerView exist, because it adds a decoration to one and
        // passes the label style to the other.
        parseAndUpdateUI();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onAppStateCall() {
    }

    /**
     * Expects css with itemInner.borderBottom and labelCss. If itemInner or borderBottom is
     * missing, the exception also skips labelCss, so the rows keep no label style.
     */
    public void parseAndUpdateUI() {
        String css = currentMenu.css;
        try {
            JSONObject jsonObject = new JSONObject(css);

            JSONObject itemInner = jsonObject.getJSONObject("itemInner");

            String strBorderBottom = itemInner.getString("borderBottom");
            // Line thickness and color are both taken from the one borderBottom string.
            int nHeight = StringUtils.getHeightFromBorderBottom(strBorderBottom);
            int nColor = StringUtils.getColorFromBorderBottom(strBorderBottom);

            // Converts the pixel height from the css into dp for SeparatorDecoration.
            int nHeightInDp = StringUtils.getDPsFromPixels(parentActivity, nHeight);
            SeparatorDecoration decoration = new SeparatorDecoration(getActivity(), nColor, nHeightInDp);
            mRecyclerView.addItemDecoration(decoration);

            JSONObject labelCss = jsonObject.getJSONObject("labelCss");
            recyclerViewAdapter.setCssInfo(labelCss);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the enabled channels, together with this device's token.
     */
    public void updateNotificationSettings()
    {
        final String strToken = FirebaseInstanceId.getInstance().getToken();

        RequestQueue mRequestQueue = RequestQueueSingleton.getInstance(getContext()).getRequestQueue();
        JsonObjectRequest jsonObjReq;

        ArrayList<String> selectedItems = new ArrayList<>();
        // A row whose string is not valid JSON, or lacks "value", is skipped and never counts as
        // enabled.
        for (int i=0; i < itemList.size(); i++) {
            String strRawData = itemList.get(i);
            try
            {
                JSONObject jsonObject = new JSONObject(strRawData);
                // Same state as the row's switch shows: a stored choice overrides the channel default.
                String strValue = jsonObject.getString("value");
                boolean isEnabled = AppCore.getInstance().getNotificationChannel(strValue);
                NotificationItem item = AppDatabase.getAppDatabase(getContext()).NotificationItemDao().getItem(strValue);
                if (item != null)
                    isEnabled = item.isEnabled();
                if (isEnabled)
                    selectedItems.add(strValue);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("app_id", AppCore.getInstance().getAppSettings().getAppID());
            jsonData.put("platform", "android");
            jsonData.put("device_token", strToken);
            // ArrayList.toString sends the channels as one string, e.g. "[News, Sports]", or "[]"
            // when none are on.
            jsonData.put("select_channel", selectedItems.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppConstants.BASE_NOTIFICATION_CHANNEL_URL, jsonData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response){
                        try {
                            response.getInt("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
            }
        });
        // The tag lets the shared queue cancel these requests as a group with cancelAll.
        jsonObjReq.setTag("FCM_TOKEN");
        mRequestQueue.add(jsonObjReq);
    }
}
