package com.jalrotec.tac.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.jalrotec.tac.R;
import com.jalrotec.tac.utils.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A fragment used as a tutorial frame in {@link TutorialActivity}.
 * Use the {@link AppTutorialFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AppTutorialFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_DATA = "item_data";
    private static final String ARG_PARAM2 = "param2";

    private TutorialItem mTutorialItem;
    private boolean mVisibleFrame;
    private View rootView;
    private ImageView contentImgView;
    private YouTubePlayerView youTubePlayerView;
    private YouTubePlayer youTubePlayer;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Static so the static AnimateFirstDisplayListener can reach the activity to hide its progress
     * view. Every onCreate overwrites it with the most recently created fragment's activity.
     */
    public static TutorialActivity mActivity;


    private OnFragmentInteractionListener mListener;

    public AppTutorialFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment AppTutorialFragment.
     */
    public static AppTutorialFragment newInstance(TutorialItem item) {
        // The item goes into the arguments Bundle as a Parcelable, so the system can restore it
        // when it recreates the fragment.
        AppTutorialFragment fragment = new AppTutorialFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DATA, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mTutorialItem stays null, and playVideo then returns without doing
        // anything.
        if (getArguments() != null) {
            mTutorialItem = getArguments().getParcelable(ARG_DATA);
        }
        // mVisibleFrame keeps the hint the pager gave before onCreate; onCreateView acts on it.
        mActivity = (TutorialActivity)getActivity();

        // Cache in memory and on disk, and apply EXIF orientation when decoding.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)   //设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .build();
    }

    /**
     * The pager adapter calls this when the page becomes current or stops being current. It can
     * arrive before onCreate or onCreateView, which is why playVideo checks for a null item and
     * null views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.w("Fragment_Visible","Visible Fragment");
        } else {
            Log.w("Fragment_Visible","No Visible Fragment");
        }
        mVisibleFrame = isVisibleToUser;
        playVideo(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app_tutorial, container, false);

        contentImgView = rootView.findViewById(R.id.tutorialContentView);
        youTubePlayerView = rootView.findViewById(R.id.youtube_player_view);
        // The player stays hidden unless playVideo shows it for a non-image item.
        youTubePlayerView.setVisibility(View.INVISIBLE);

        {
            // sourceType 1 is an image. The progress view is hidden again by
            // AnimateFirstDisplayListener, once the image loads, fails or is cancelled.
            if (mTutorialItem.sourceType == 1) {
                contentImgView.setVisibility(View.VISIBLE);
                youTubePlayerView.setVisibility(View.INVISIBLE);

                mActivity.showProgress(true);
                ImageLoader.getInstance().displayImage(mTutorialItem.sourceUrl, contentImgView, options, animateFirstListener);
            } else {
                // A video page that became the current page before its view existed (a jump by
                // the page dots) starts playing here.
                playVideo(mVisibleFrame);
            }
        }

        return rootView;
    }

    /**
     * For image items this reloads the image whatever the visibility. For other items, visible
     * initializes the player in fullscreen and loads the video from 0 seconds. Not visible pauses
     * the player and drops the reference.
     */
    private void playVideo(boolean visible) {

        if (mTutorialItem == null)
            return;
        if (mTutorialItem.sourceType == 1)
        {
            if (contentImgView != null && youTubePlayerView != null)
            {
                contentImgView.setVisibility(View.VISIBLE);
                youTubePlayerView.setVisibility(View.INVISIBLE);

                mActivity.showProgress(true);
                ImageLoader.getInstance().displayImage(mTutorialItem.sourceUrl, contentImgView, options, animateFirstListener);
            }
            return;
        }
        if (contentImgView == null || youTubePlayerView == null)
             return;

        contentImgView.setVisibility(View.INVISIBLE);
        youTubePlayerView.setVisibility(View.VISIBLE);
        if (visible)
        {
            // youTubePlayer is assigned only in onReady, so non-null means this view's player
            // became ready on an earlier visit: it plays again without another initialize.
            if (youTubePlayer != null)
            {
                String videoId = StringUtils.getVideoIDFromYouTubeLink(mTutorialItem.sourceUrl);
                youTubePlayerView.enterFullScreen();
                youTubePlayerView.getPlayerUIController().showFullscreenButton(false);
                youTubePlayer.loadVideo(videoId, 0);
                return;
            }

            String videoId = StringUtils.getVideoIDFromYouTubeLink(mTutorialItem.sourceUrl);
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
        else
        {
            // The reference is kept, so the next visible call reuses the ready player.
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pager drops the views of pages far from the current one. This view's player is
        // released with it, and a new view initializes its own.
        youTubePlayerView.release();
        youTubePlayerView = null;
        youTubePlayer = null;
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
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    // Image Display

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Shared by every listener instance, so an image fades in only the first time its URI is
         * shown in this process. Later displays appear without the 500 ms fade.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }

                // This runs only for a non-null bitmap.
                AppTutorialFragment.mActivity.showProgress(false);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            AppTutorialFragment.mActivity.showProgress(false);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            AppTutorialFragment.mActivity.showProgress(false);
        }
    }

}
