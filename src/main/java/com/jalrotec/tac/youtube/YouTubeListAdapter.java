/*
 * Shows a playlist's video snippets as rows with a thumbnail, a title and an optional arrow,
 * styled from JSON strings that the owning YouTubeListFragment passes in. The padding, content and
 * arrow setters only store values in fields. onCreateViewHolder and each bind read those fields,
 * so the setters must run before rows are created or bound to take effect. A row click opens its
 * video through the parent fragment and passes the row position to AppCore.addLocalStackItem.
 */
package com.jalrotec.tac.youtube;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.squareup.picasso.Picasso;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.parser.JsonParser;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.FontUtils;
import com.jalrotec.tac.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class YouTubeListAdapter extends RecyclerView.Adapter<YouTubeListAdapter.ViewHolder> {

    /**
     * Null until setVideoList runs; until then getItemCount reports zero and onBindViewHolder
     * binds nothing.
     */
    private ArrayList<PlaylistItemSnippet> playListSnippet;
    private YouTubeListFragment parent;
    /**
     * Pixel padding of each row view. It is applied only when a row view is inflated, so a later
     * change skips rows that already exist.
     */
    private int paddingLeft, paddingRight, paddingTop, paddingBottom;
    private String contentFntName;
    private String contentFntColor, contentBgColor;
    private int contentFntSize;
    private String arrowColor;
    private boolean hideArrow;
    /**
     * Arrow width and height; zero or less keeps the size from the row layout.
     */
    private int arrowSize;
    private static Handler mHandler;


    YouTubeListAdapter(ArrayList<PlaylistItemSnippet> playListSnippet, Lifecycle lifecycle) {
        this.playListSnippet = playListSnippet;
        paddingLeft = 0;
        paddingRight = 0;
        paddingTop = 0;
        paddingBottom = 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without attaching, because RecyclerView adds the view to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_youtube, viewGroup, false);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        if (playListSnippet != null)
            viewHolder.setVideoInfo(playListSnippet.get(i));

    }

    @Override
    public int getItemCount() {
        if (playListSnippet != null)
            return playListSnippet.size();
        return 0;
    }

    public void setVideoList(ArrayList<PlaylistItemSnippet> playList) {
        this.playListSnippet = playList;
        // Rebinds every row, since the whole list may differ from the previous one.
        notifyDataSetChanged();
    }

    public void setPaddingInfo(String paddingStr) {
        // getPadding is read by index in CSS shorthand order: 0 top, 1 right, 2 bottom, 3 left.
        paddingLeft = JsonParser.getPadding(paddingStr, 3);
        paddingRight = JsonParser.getPadding(paddingStr, 1);
        paddingTop = JsonParser.getPadding(paddingStr, 0);
        paddingBottom = JsonParser.getPadding(paddingStr, 2);
    }

    public void setContentInfo(String contentStr) {
        try {
            JSONObject jsonObject = new JSONObject(contentStr);
            // Only the background color has a default. Each getString throws on a missing key,
            // which leaves that field and every later one unchanged; without "fontName", for
            // example, the size and padding keep their old values.
            contentBgColor = jsonObject.optString("backgroundColor", "#FFFFFF");
            contentFntColor = jsonObject.getString("color");
            contentFntName = jsonObject.getString("fontName");
            String fontSize = jsonObject.getString("fontSize");
            contentFntSize = StringUtils.getRealValueFromPX(fontSize);
            // The "paddingLeft" value is parsed as a full four-part padding string and overwrites
            // all four sides set by setPaddingInfo.
            String paddingLeftStr = jsonObject.getString("paddingLeft");
            paddingLeft = JsonParser.getPadding(paddingLeftStr, 3);
            paddingRight = JsonParser.getPadding(paddingLeftStr, 1);
            paddingTop = JsonParser.getPadding(paddingLeftStr, 0);
            paddingBottom = JsonParser.getPadding(paddingLeftStr, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setArrowCss(String arrowCssStr) {
        try {
            JSONObject jsonObject = new JSONObject(arrowCssStr);
            // Every key is optional here, so only a string that is not valid JSON reaches the
            // catch, which keeps the previous arrow settings.
            arrowColor = jsonObject.optString("arrowColor", "#000000");
            hideArrow = jsonObject.optBoolean("hideArrow", false);
            String fontSize = jsonObject.optString("fontSize", "0px");
            // The CSS pixel size is turned into a number and passed through getDPfromPX before it
            // is used as the layout width and height.
            arrowSize = StringUtils.getDPfromPX(StringUtils.getRealValueFromPX(fontSize));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setParent(YouTubeListFragment parent) {
        // Must be set before any bind or click, because the holder reads its context and sends
        // clicks to it.
        this.parent = parent;
    }

    /**
     * Created lazily on the first bind. The same background thread then serves the font requests
     * of all rows of every adapter of this class, for the life of the process.
     */
    private Handler getHandlerThreadHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private ImageView thumbnailView, arrowView;
        private TextView titleView;
        /**
         * Set by setVideoInfo and read by the click listener, so a recycled holder opens the video
         * it currently shows.
         */
        private String videoID, videoTitle;

        ViewHolder(View view) {
            super(view);
            this.view = view;

            thumbnailView = view.findViewById(R.id.img_thumbnail);
            titleView = view.findViewById(R.id.txt_title);
            arrowView = view.findViewById(R.id.img_arrow);

            view.setOnClickListener(v -> {
                parent.showVideo(videoID, videoTitle);
                // getAdapterPosition gives the row's current position in the list, and AppCore
                // records that position after the video is opened.
                AppCore.getInstance().addLocalStackItem(getAdapterPosition());
            });
        }

        void setVideoInfo(PlaylistItemSnippet videoSnippet) {

            videoTitle = videoSnippet.getTitle();
            videoID = videoSnippet.getResourceId().getVideoId();
            // The chain throws when the snippet has no thumbnails or no default size. The catch
            // lets the row finish binding while the image view keeps whatever it held before.
            try {
                String thumbposterURL = videoSnippet.getThumbnails().getDefault().getUrl();
                if (thumbposterURL != null)
                    Picasso.get().load(Uri.parse(thumbposterURL)).into(thumbnailView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            titleView.setText(videoTitle);
            titleView.setTextColor(ColorUtils.getARGBColorFromRGBA(contentFntColor));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentFntSize);
            // The font is requested through the shared background handler on every bind, including
            // rebinds of recycled rows.
            FontUtils.requestDownload(contentFntName, titleView, parent.getContext(), getHandlerThreadHandler());

            ConstraintLayout.LayoutParams textViewParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
            // Both branches set visibility because a recycled holder may still carry the arrow
            // state of its last row.
            if (hideArrow) {
                arrowView.setVisibility(View.GONE);
                titleView.setLayoutParams(textViewParams);
            } else {
                arrowView.setVisibility(View.VISIBLE);
                if (arrowColor != null)
                    arrowView.setColorFilter(ColorUtils.getARGBColorFromRGBA(arrowColor));

                ConstraintLayout.LayoutParams arrowViewParams = (ConstraintLayout.LayoutParams) arrowView.getLayoutParams();
                // A positive size from setArrowCss overrides the layout's arrow size; otherwise
                // the layout size stays.
                if (arrowSize > 0) {
                    arrowViewParams.width = arrowSize;
                    arrowViewParams.height = arrowSize;
                }
                arrowView.setLayoutParams(arrowViewParams);
                titleView.setLayoutParams(textViewParams);
            }
            // Set on every bind with the content background, which is white unless the style gave
            // another color.
            view.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(contentBgColor));
        }

    }
}
