/*
 * Lists the items of one RSS feed, chosen by a menu id. onCreate looks up the menu and its feed
 * URL. onCreateView sets up the RecyclerView and pull-to-refresh, styles the list from the menu's
 * CSS JSON, then calls loadFeed. loadFeed asks DataSource for the feed through the app's RSS
 * endpoint and, on each result, installs a new ArticleAdapter. A row position restored from
 * AppCore's stored state is clicked once after the next result, which opens that article again.
 */
package com.jalrotec.tac.rss;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrotec.tac.R;
import com.jalrotec.tac.api.error.ErrorEntity;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.app.AsyncCallback;
import com.jalrotec.tac.app.DataSource;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.common.fragment.HomeFragment;
import com.jalrotec.tac.parser.JsonParser;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.StringUtils;
import com.jalrotec.tac.youtube.SeparatorDecoration;
import com.jalrotec.tac.constants.AppConstants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RssFeedFragment extends HomeFragment {

    private static final String ARG_MENU_ID = "menu_id";
    private static final String ARG_FROM_TAB_MENU = "from_tab_menu";
    private int mMenuID;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ArticleAdapter mAdapter;

    /**
     * The buttonCss object from the menu CSS, saved by parseAndUpdateUI and handed to each new
     * adapter; it stays null if that object can't be read.
     */
    private JSONObject objCssAdapter;
    private Menu currentMenu;
    private String urlString;
    /**
     * Read from the arguments in onCreate, so each instance keeps its own mode.
     */
    private boolean isFromTabMenu = false;
    /**
     * Last value passed to setUserVisibleHint; onViewCreated checks it in tab mode.
     */
    private boolean isFragmentVisible = false;
    /**
     * Row to reopen after the next feed result; -1 means none.
     */
    private int selectedPosition = -1;

    public RssFeedFragment() {
    }

    public static RssFeedFragment newInstance(int menuId, boolean isFromTabMenu) {
        RssFeedFragment fragment = new RssFeedFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MENU_ID, menuId);
        args.putBoolean(ARG_FROM_TAB_MENU, isFromTabMenu);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMenuID = getArguments().getInt(ARG_MENU_ID);
            isFromTabMenu = getArguments().getBoolean(ARG_FROM_TAB_MENU);
            // The id must match a menu in the app settings, since the menu's value and css are
            // read directly.
            currentMenu = AppCore.getInstance().getAppSettings().findMenuWithID(mMenuID);
            urlString = currentMenu.value;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rss_list, container, false);

        // Set up the recyclerview
        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that adapter changes don't change its own size, so it can skip
        // re-measuring itself.
        mRecyclerView.setHasFixedSize(true);

        // Set up the refreshview
        mSwipeRefreshLayout = view.findViewById(R.id.container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        mSwipeRefreshLayout.canChildScrollUp();
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (mAdapter != null) {
                // The old rows are cleared at once so the list shows empty during the request, and
                // the spinner is set first so loadFeed doesn't also show the activity progress.
                mAdapter.clearData();
                mAdapter.notifyDataSetChanged();
            }
            mSwipeRefreshLayout.setRefreshing(true);
            loadFeed();
        });

        // Must follow the RecyclerView lookup, because it adds the separator and background there,
        // and must come before loadFeed so objCssAdapter is ready for the adapter.
        parseAndUpdateUI();
        loadFeed();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Rebinds the current rows each time the fragment resumes.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // Empties the list held by the adapter, which is the list the parser returned.
            mAdapter.clearData();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void loadFeed() {
        // During a pull-to-refresh the swipe spinner already shows loading, so the activity
        // progress is shown only for other loads.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            parentActivity.showProgress(true);
        }
        // An empty feed URL stops loading at once and leaves the list as it is.
        if (this.urlString.isEmpty()) {
            parentActivity.showProgress(false);
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        // take a url param here
        String url = AppConstants.RSS_FEED_URL + "?url=" + Uri.encode(urlString);
        AsyncCallback callback = new AsyncCallback<String>() {

            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    List<RssItem> items = JsonParser.parseRssList(jsonObject);
                    // A new adapter replaces the old one on every result, and setCssInfo runs
                    // before setAdapter so rows are created already styled.
                    mAdapter = new ArticleAdapter(items, R.layout.list_item_rss, parentActivity);
                    mAdapter.setCssInfo(objCssAdapter);
                    mRecyclerView.setAdapter(mAdapter);
                    // Posted so it runs after the RecyclerView lays out the new adapter. If no
                    // holder exists for the position yet, the click is skipped. The stored row is
                    // tried once, so a later reload doesn't open it again.
                    if (selectedPosition != -1)
                        mRecyclerView.post(() -> {
                            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(selectedPosition);
                            if (holder != null)
                                holder.itemView.performClick();
                            selectedPosition = -1;
                        });
                    parentActivity.showProgress(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    // A response that isn't valid JSON ends loading like a request error and keeps
                    // the previous adapter, which may already be empty after a refresh.
                    e.printStackTrace();
                    parentActivity.showProgress(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(parentActivity, "Unable to load data.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(ErrorEntity apiErrorEntity, Throwable e) {
                // Both error forms run the base handling, stop both loading indicators and show
                // the same message.
                super.onError(apiErrorEntity, e);
                parentActivity.showProgress(false);
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(parentActivity, "Unable to load data.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(String apiErrorEntity, Throwable e) {
                super.onError(apiErrorEntity, e);
                parentActivity.showProgress(false);
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(parentActivity, "Unable to load data.", Toast.LENGTH_LONG).show();
            }
        };
        DataSource.getInstance().getData(callback, url);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In tab mode, stored state is restored only if setUserVisibleHint has already marked this
        // page visible; outside tabs it is always tried.
        if (isFromTabMenu) {
            if (isFragmentVisible)
                performViewClick();
        } else {
            performViewClick();
        }
    }

    private void performViewClick() {
        // Restoring happens only while AppCore's isAppStateMaintain flag is set.
        if (AppCore.getInstance().isAppStateMaintain) {
            onAppStateCall();
        }
    }


    public void parseAndUpdateUI() {
        // Expects JSON with a buttonCss object holding borderBottom, plus a backgroundcolor
        // string; the border gives the separator's colour and its thickness, which is converted to
        // dp.
        String menuCss = this.currentMenu.css;
        // A JSONException stops styling at the failing step without any message, and objCssAdapter
        // keeps whatever was assigned before it.
        try {
            JSONObject cssObject = new JSONObject(menuCss);
            objCssAdapter = cssObject.getJSONObject("buttonCss");
            String border = objCssAdapter.getString("borderBottom");
            int height = StringUtils.getHeightFromBorderBottom(border);
            int heightInDP = StringUtils.getDPsFromPixels(parentActivity, height);
            int color = StringUtils.getColorFromBorderBottom(border);
            SeparatorDecoration decoration = new SeparatorDecoration(getActivity(), color, heightInDP);
            mRecyclerView.addItemDecoration(decoration);
            String backgroundColor = cssObject.getString("backgroundcolor");
            mRecyclerView.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(backgroundColor));
        } catch (JSONException e) {

        }
    }

    @Override
    public void onAppStateCall() {
        // Takes the first stored position and removes an entry through removeStoredStackItem; with
        // an empty list, selectedPosition is left unchanged. The position is read only when a feed
        // result arrives, so it applies to results delivered after this runs.
        if (AppCore.getInstance().appStoredStateList.size() > 0) {
            this.selectedPosition = AppCore.getInstance().appStoredStateList.get(0);
            AppCore.getInstance().removeStoredStackItem();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Kept for onViewCreated, which checks it in tab mode.
        isFragmentVisible = isVisibleToUser;
    }
}
