package com.jalrotec.tac.youtube;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.VideoListResponse;
import com.jalrotec.tac.constants.AppConstants;

import java.util.ArrayList;
import java.util.Collections;

import io.reactivex.Single;

/**
 * YouTube Data API v3 calls. The requests run when the returned Single is subscribed to, on the
 * caller's scheduler. The root URL is the app's server origin.
 */
public class YouTubeDataEndpoint {

    /** The app's YouTube Data API key; left out of the requests while empty. */
    private static final String API_KEY = "";
    private static final String ROOT_URL = AppConstants.BASE_URL + "/";

    private static YouTube youTube;

    private static synchronized YouTube getYouTube() {
        if (youTube == null) {
            youTube = new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                    .setRootUrl(ROOT_URL)
                    .setApplicationName("tac")
                    .build();
        }
        return youTube;
    }

    /**
     * All items of the playlist, page after page, in playlist order.
     */
    public static Single<ArrayList<PlaylistItemSnippet>> getVideoList(String playlistId) {
        return Single.fromCallable(() -> {
            ArrayList<PlaylistItemSnippet> videoList = new ArrayList<>();
            String pageToken = null;
            do {
                YouTube.PlaylistItems.List request = getYouTube().playlistItems()
                        .list(Collections.singletonList("snippet"))
                        .setPlaylistId(playlistId)
                        .setMaxResults(50L)
                        .setPageToken(pageToken);
                if (!API_KEY.isEmpty())
                    request.setKey(API_KEY);
                PlaylistItemListResponse response = request.execute();
                for (PlaylistItem item : response.getItems())
                    videoList.add(item.getSnippet());
                pageToken = response.getNextPageToken();
            } while (pageToken != null);
            return videoList;
        });
    }

    /**
     * The title of one video. An unknown id ends in an error.
     */
    public static Single<String> getVideoTitleFromYouTubeDataAPIs(String videoId) {
        return Single.fromCallable(() -> {
            YouTube.Videos.List request = getYouTube().videos()
                    .list(Collections.singletonList("snippet"))
                    .setId(Collections.singletonList(videoId))
                    .setFields("items(snippet(title))");
            if (!API_KEY.isEmpty())
                request.setKey(API_KEY);
            VideoListResponse response = request.execute();
            return response.getItems().get(0).getSnippet().getTitle();
        });
    }
}
