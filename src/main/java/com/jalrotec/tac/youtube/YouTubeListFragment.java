/*
 * Lists the videos of the YouTube playlist linked from one app menu entry and opens the one the
 * user picks. onCreate finds the menu by the ID in the arguments and extracts the playlist ID from
 * its link. onCreateView builds the list, styles it from the menu's CSS and starts the playlist
 * request on a background thread. When the list arrives on the main thread it is shown; if AppCore
 * keeps app state, a stored row position is then clicked again. In tab mode that replay happens
 * only while the fragment is marked visible.
 */
package com.jalrotec.tac.youtube;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.common.fragment.HomeFragment;
import com.jalrotec.tac.parser.JsonParser;
import com.jalrotec.tac.utils.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeListFragment extends HomeFragment {

    /**
     * Argument keys. The video keys use the same strings that YouTubeViewFragment uses for its
     * arguments.
     */
    private static final String ARG_MENU_ID = "menu_id";
    private static final String ARG_FROM_TAB_MENU = "from_tab_menu";
    private static final String ARG_VIDEO_URL = "video_url";
    private static final String ARG_VIDEO_TITLE = "video_title";
    private String playlistId;
    private String videoTitle;
    private int mMenuID;
    private Menu currentMenu;
    private RecyclerView mRecyclerView;
    private YouTubeListAdapter recyclerViewAdapter;
    /**
     * Adapter position to click once the list loads; -1 means there is none.
     */
    private int performClickPosition = -1;
    /**
     * Read from the arguments in onCreate, so each instance keeps its own mode.
     */
    private boolean isFromTabMenu;
    /**
     * Updated by setUserVisibleHint and false until the first hint arrives, so a tab fragment
     * never marked visible skips the replay.
     */
    private boolean isFragmentVisible = false;
    private Disposable videoListRequest;

    /**
     * The values go into the arguments bundle, which the fragment manager restores with the
     * fragment, so onCreate can read them after recreation.
     */
    public static YouTubeListFragment newInstance(int menuID, boolean isFromTabMenuBar) {
        Bundle argBundle = new Bundle();
        YouTubeListFragment youTubeFragment = new YouTubeListFragment();
        argBundle.putInt(ARG_MENU_ID, menuID);
        argBundle.putBoolean(ARG_FROM_TAB_MENU, isFromTabMenuBar);
        youTubeFragment.setArguments(argBundle);
        return youTubeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMenuID = getArguments().getInt(ARG_MENU_ID);
            isFromTabMenu = getArguments().getBoolean(ARG_FROM_TAB_MENU);
            currentMenu = AppCore.getInstance().getAppSettings().findMenuWithID(mMenuID);
            // The menu value is a YouTube link, and only the playlist ID extracted from it is
            // kept. Without arguments, currentMenu stays null.
            playlistId = currentMenu.value;
            playlistId = StringUtils.getVideoListIDFromYouTubeLink(playlistId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtube_list, container, false);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // Starts with no list, so it shows zero rows until the request answers.
        recyclerViewAdapter = new YouTubeListAdapter(null, getLifecycle());
        recyclerViewAdapter.setParent(this);
        mRecyclerView.setAdapter(recyclerViewAdapter);

        // Style is applied before the request, so rows bound later already read the content, arrow
        // and padding values.
        parseAndUpdateUI();
        getVideoList();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void performViewClick() {

        // In tab mode the click runs only if the fragment is marked visible when the list arrives;
        // it is not retried when visibility changes later.
        if (isFromTabMenu) {
            if (isFragmentVisible)
                clickAction();
        } else
            clickAction();
    }

    private void clickAction() {

        // onAppStateCall loads the stored position first, so performClickPosition is set just
        // before it is checked.
        if (AppCore.getInstance().isAppStateMaintain) {
            onAppStateCall();
            if (performClickPosition != -1) {
                // Posted so the click runs after the list just set has been laid out. A row that
                // is not on screen has no holder, and its click is skipped. The saved click is
                // tried once, so a later reload doesn't replay it.
                mRecyclerView.post(() -> {
                    RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(performClickPosition);
                    if (holder != null)
                        holder.itemView.performClick();
                    performClickPosition = -1;
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The playlist request was started with this view; its answer must not reach it after. A
        // request still running is dropped with the progress it showed.
        if (videoListRequest != null && !videoListRequest.isDisposed()) {
            videoListRequest.dispose();
            parentActivity.showProgress(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void parseAndUpdateUI() {
        // Each getString or getJSONObject throws on a missing key and stops the rest. Without
        // "arrowCss", for example, the content style is applied but the arrow, padding and
        // separator are not.
        String cssStr = currentMenu.css;
        try {
            JSONObject cssObject = new JSONObject(cssStr);
            String contentCSS = cssObject.getString("contentCss");
            recyclerViewAdapter.setContentInfo(contentCSS);

            String arrowCSS = cssObject.getString("arrowCss");
            recyclerViewAdapter.setArrowCss(arrowCSS);

            JSONObject videoListCss = cssObject.getJSONObject("videoListCss");
            String marginStr = videoListCss.getString("margin");
            int paddingLeft = JsonParser.getPadding(marginStr, 3);
            int paddingRight = JsonParser.getPadding(marginStr, 1);
            int paddingTop = JsonParser.getPadding(marginStr, 0);
            int paddingBottom = JsonParser.getPadding(marginStr, 2);
            // The list's margin string is handed to the adapter as row padding, so it shows as
            // space inside each row.
            recyclerViewAdapter.setPaddingInfo(marginStr);

            String bottomBorderStr = videoListCss.getString("borderBottom");
            // The border-bottom CSS value gives the separator's thickness and color, then
            // getDPsFromPixels scales the thickness for the screen.
            int separatorHeight = StringUtils.getHeightFromBorderBottom(bottomBorderStr);
            int separatorColor = StringUtils.getColorFromBorderBottom(bottomBorderStr);
            separatorHeight = StringUtils.getDPsFromPixels(parentActivity, separatorHeight);

            SeparatorDecoration decoration = new SeparatorDecoration(getActivity(), separatorColor, separatorHeight);
            // A new decoration is added per call. onCreateView also creates a new RecyclerView
            // each time, so decorations do not pile up across views.
            mRecyclerView.addItemDecoration(decoration);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getVideoList() {
        // On success: hide the progress indicator, show the list, then try the saved click. On
        // failure: hide the progress indicator; the list stays empty.
        parentActivity.showProgress(true);
        // The Disposable is kept so onDestroyView can cancel the request.
        videoListRequest = YouTubeDataEndpoint.getVideoList(playlistId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoList -> {
                            parentActivity.showProgress(false);
                            recyclerViewAdapter.setVideoList(videoList);
                            performViewClick();
                        },
                        throwable -> {
                            parentActivity.showProgress(false);
                            Log.e(getClass().getSimpleName(),
                                    "Can't retrieve video title, are you connected to the internet?");
                        });
    }

    /**
     * Called by the adapter on a row click; opens YouTubeActivity with the video ID and title as
     * extras.
     */
    public void showVideo(String videoId, String videoTitle) {
        Intent intent = new Intent(parentActivity, YouTubeActivity.class);
        intent.putExtra(ARG_VIDEO_URL, videoId);
        intent.putExtra(ARG_VIDEO_TITLE, videoTitle);
        startActivity(intent);
    }

    /**
     * Adds f on top of main_layer instead of replacing it and records it on the back stack under
     * tag, so Back removes it. Does nothing when the fragment has no activity.
     */
    public void addFragment(Fragment f, String tag) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            ft.add(R.id.main_layer, f);
            ft.addToBackStack(tag);
            ft.commit();
        }
    }

    @Override
    public void onAppStateCall() {
        // Takes the first stored position for clickAction, then calls removeStoredStackItem. With
        // an empty list, performClickPosition keeps its current value.
        if (AppCore.getInstance().appStoredStateList.size() > 0) {
            performClickPosition = AppCore.getInstance().appStoredStateList.get(0);
            AppCore.getInstance().removeStoredStackItem();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Kept for performViewClick, which reads it when the list arrives.
        this.isFragmentVisible = isVisibleToUser;
    }
}
