/*
 * Builds a full-screen, swipeable tutorial from one menu's settings. onCreate reads the menu id
 * from the intent, and parseSettingsAndUpdate turns that menu's JSON into TutorialItem pages,
 * attaches a fragment adapter and page dots, and tints the close button from the menu's css. Each
 * page is an AppTutorialFragment, which calls showProgress while its image loads. A page-change
 * listener tracks the selected page, requests portrait on image pages, and finishes the activity
 * when the user drags forward from the last page.
 */
package com.jalrotec.tac.tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.jalrotec.tac.BaseActivity;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialActivity extends BaseActivity {

    private ViewPager mContentViewPager;
    private TutorialPageAdapter mAdapter;
    /**
     * Also serves as a flag in parseSettingsAndUpdate's catch block: non-null means the pages were
     * attached before the JSON error happened.
     */
    TutorialFragmentAdapter mFragmentAdapter;
    /**
     * One list shared by parseSettingsAndUpdate (fills it), TutorialFragmentAdapter (count and
     * items) and the page listener (current item and last index).
     */
    private ArrayList<TutorialItem> tutorialItems;
    private int menuID;

    /**
     * Set only in onPageSelected, so it starts at 0, which matches the first page the pager shows.
     */
    private int pagePosition;
    private ImageView mBtnClose;

    RelativeLayout mProgressView;
    ImageView mAnimateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        Intent intent = getIntent();

        mProgressView = findViewById(R.id.progress_view);
        mAnimateView = findViewById(R.id.animateView);
        // Stays hidden until a page calls showProgress(true).
        mProgressView.setVisibility(View.GONE);

        // Defaults to 0 when the intent carries no "menu_id".
        menuID = intent.getIntExtra("menu_id", 0);
        mContentViewPager = findViewById(R.id.content_view);

        mBtnClose = findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TutorialActivity.this.finish();
            }
        });

        // Must exist before parseSettingsAndUpdate, which clears and fills it.
        tutorialItems = new ArrayList<TutorialItem>();

        parseSettingsAndUpdate();
        mContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // At a drag's first scroll callback, an offset below this counts as "going left", and
            // 0.5 or more counts as "going right".
            private static final float thresholdOffset = 0.5f;
            private boolean scrollStarted, checkDirection;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs only once per drag, on the first scroll callback after dragging starts.
                // Example: dragging forward on the last of 3 pages reports position 2 with offset
                // 0, because there is no next page; 0.5 > 0 holds and pagePosition == 2, so the
                // activity finishes. Dragging back from that page reports position 1 with an
                // offset near 1, which counts as "going right" and does not finish.
                if (checkDirection) {
                    if (thresholdOffset > positionOffset) {
                        Log.i("ViewPager", "going left");
                        if (pagePosition == tutorialItems.size() - 1) {
                            TutorialActivity.this.launchHomeScreen();
                        }
                    } else {
                        Log.i("ViewPager", "going right");
                    }
                    checkDirection = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                pagePosition = position;
                TutorialItem item = tutorialItems.get(position);
                // Video pages leave the requested orientation unchanged.
                if (item.sourceType == 1) {
                    TutorialActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The first DRAGGING state of a gesture arms the direction check. Any later state
                // (settling, idle, or another dragging report) clears scrollStarted, so the next
                // drag arms it again.
                if (!scrollStarted && state == ViewPager.SCROLL_STATE_DRAGGING) {
                    scrollStarted = true;
                    checkDirection = true;
                } else {
                    scrollStarted = false;
                }
            }
        });
    }

    private void launchHomeScreen() {

        finish();
    }

    /**
     * menu.value must be JSON with a "media_data" array of objects, for example
     * {"type":"1","url":"..."}. "type" is a number or a string holding one. A value that can't be
     * read leaves no pages and says so.
     */
    private void parseSettingsAndUpdate()
    {

        // menu.value holds the pages JSON and menu.css holds the button styling JSON.
        Menu menu = AppCore.getInstance().getAppSettings().findMenuWithID(menuID);

        String menuString = menu.value;
        String menuCss = menu.css;
        try {
            JSONObject obj = new JSONObject(menuString);
            JSONArray mediaArray = obj.getJSONArray("media_data");

            // Cleared only after the outer JSON and its "media_data" array have parsed.
            tutorialItems.clear();

            for (int i = 0; i < mediaArray.length(); i++) {
                JSONObject item = mediaArray.getJSONObject(i);

                // An entry missing "type" or "url" throws. The pages read so far remain in the
                // list, but no adapter is attached, so no pages are shown.
                int type = item.getInt("type");
                String sourceUrl = item.getString("url");

                TutorialItem tutorialItem = new TutorialItem(sourceUrl, type);
                tutorialItems.add(tutorialItem);
            }

            // 绑定到ViewPager
            mFragmentAdapter = new TutorialFragmentAdapter(getSupportFragmentManager());
            // The adapter reads tutorialItems, so the list must be complete before this call.
            mContentViewPager.setAdapter(mFragmentAdapter);
            /**
             * 在ViewPager下方切换选项位置的TabLayout一定要放到ViewPager设置数据的后面
             */
            TabLayout tabLayout = findViewById(R.id.tab_layout);
            /**
             * 将TabLayout与ViewPager绑定在一起
             */
            tabLayout.setupWithViewPager(mContentViewPager, true);

            // css parsing for buttons
            JSONObject cssObj = new JSONObject(menuCss);
            // The css is parsed after the adapter is set. If it is bad, the pages still show, the
            // close button stays untinted, and the catch shows no toast.
            JSONObject btnCss = cssObj.getJSONObject("buttonCss");
            String color = btnCss.getString("color");
            mBtnClose.setColorFilter(ColorUtils.getARGBColorFromRGBA(color));

        } catch (JSONException e) {
            // The toast appears only when parsing failed before any adapter was attached.
            if (mFragmentAdapter == null)
                Toast.makeText(this, "Unable to load data.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * View-based pager adapter. Each page's own view is the key that instantiateItem returns, and
     * it builds image or YouTube pages the same way AppTutorialFragment does.
     */
    class TutorialPageAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;
        private DisplayImageOptions options;
        private ImageLoadingListener animateFirstListener = new TutorialActivity.AnimateFirstDisplayListener();
        private ArrayList<TutorialItem> tutorialContents;
        /**
         * Every page's onReady writes here, so it holds whichever player became ready last.
         */
        private YouTubePlayer youTubePlayer;

        public TutorialPageAdapter(Context context, ArrayList<TutorialItem> contents) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tutorialContents = contents;
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)   //设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)
                    .build();
        }

        @Override
        public int getCount() {
            return tutorialContents.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key is the page view itself, so the cast needs tutorial_item_layout's root to be
            // a RelativeLayout.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.tutorial_item_layout, container, false);

            ImageView contentImgView = itemView.findViewById(R.id.tutorialContentView);
            YouTubePlayerView youTubePlayerView = itemView.findViewById(R.id.youtube_player_view);

            TutorialItem item = tutorialContents.get(position);

            if (item.sourceType == 1) {
                contentImgView.setVisibility(View.VISIBLE);
                youTubePlayerView.setVisibility(View.INVISIBLE);
                Uri.parse(item.sourceUrl);
                ImageLoader.getInstance().displayImage(item.sourceUrl, contentImgView, options, animateFirstListener);
            }
            else {
                contentImgView.setVisibility(View.INVISIBLE);
                youTubePlayerView.setVisibility(View.VISIBLE);

                // The id is captured by the listener below, and the video is loaded only once the
                // player reports ready.
                String videoId = StringUtils.getVideoIDFromYouTubeLink(item.sourceUrl);
                youTubePlayerView.enterFullScreen();
                youTubePlayerView.getPlayerUIController().showFullscreenButton(false);

                YouTubePlayerInitListener initListener = new YouTubePlayerInitListener() {

                    @Override
                    public void onInitSuccess(final YouTubePlayer targetYouTubePlayer) {
                        targetYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                            @Override
                            public void onReady() {
                                youTubePlayer = targetYouTubePlayer;
                                targetYouTubePlayer.loadVideo(videoId, 0);
                            }

                            @Override
                            public void onError(int error) {
                                super.onError(error);
                            }
                        });
                    }
                };
                youTubePlayerView.initialize(initListener, true);
            }
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }
    }

    // Tutorial Fragment Adapter

    private class TutorialFragmentAdapter extends FragmentPagerAdapter {

        /**
         * The one-argument FragmentPagerAdapter constructor keeps the behaviour of calling
         * setUserVisibleHint on pages. AppTutorialFragment uses that call to start and pause its
         * video.
         */
        public TutorialFragmentAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public AppTutorialFragment getItem(int position) {

            // FragmentPagerAdapter calls this only when the fragment manager has no fragment for
            // the position yet. Existing fragments are reattached rather than rebuilt.
            return AppTutorialFragment.newInstance(tutorialItems.get(position));
        }

        @Override
        public int getCount() {
            // Reads the live list, so a change to tutorialItems needs notifyDataSetChanged on this
            // adapter.
            return tutorialItems.size();
        }

    }

    // Progress View

    public void onLoading(View view)
    {

    }

    /**
     * AppTutorialFragment reaches this through its static mActivity reference, while an image
     * starts and finishes loading.
     */
    public void showProgress(Boolean show) {

        showProgressView(this, mProgressView, mAnimateView, show);
    }

    /**
     * Always hides the overlay first. With show true, it makes the overlay visible and spins
     * animateView. With show false, it leaves the overlay gone and clears the spin. In both cases
     * it then attaches a fade-in or fade-out animation. A null progressView raises AssertionError
     * in either branch.
     */
    private void showProgressView(Context context, final RelativeLayout progressView, final ImageView animateView, final Boolean show) {

        if (progressView != null)
            progressView.setVisibility(View.GONE);

        Animation mAnimation;

        if (show) {
            mAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein);

            if (progressView == null) {
                throw new AssertionError("Object cannot be null");
            }

            progressView.setVisibility(View.VISIBLE);
            // Turns 0 to 350 degrees around the view's centre, linearly, every 1500 ms, and
            // repeats without end until it is cleared.
            RotateAnimation rotateAnimation = new RotateAnimation(0f, 350f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator interpolator = new LinearInterpolator();
            rotateAnimation.setInterpolator(interpolator);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1500);
            if (animateView != null)
                animateView.startAnimation(rotateAnimation);
        } else {
            mAnimation = AnimationUtils.loadAnimation(context, R.anim.fadeout);
            if (progressView == null) {
                throw new AssertionError("Object cannot be null");
            }
            progressView.setVisibility(View.GONE);
            // Clears the rotation set when the overlay was shown.
            if (animateView != null)
                animateView.setAnimation(null);
        }
        progressView.setAnimation(mAnimation);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Fades an image in only the first time its URI finishes loading, so later reloads of the same
     * URI appear at once. Unlike the fragment's copy, it does not touch the progress overlay.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so all instances share one record that lasts for the process.
         * It grows by one entry per distinct URI and is never cleared.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Example: the first completed load of URL A fades in over 500 ms and records A. A
                // later completed load of A shows with no fade.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
