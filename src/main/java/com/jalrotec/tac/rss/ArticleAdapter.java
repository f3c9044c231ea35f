/*
 * Shows a list of RSS items as single-title rows in a RecyclerView and opens a detail fragment in
 * the hosting activity when a row is tapped. Styling (padding, text colour, size and font) is read
 * by setCssInfo into adapter fields. Each ViewHolder copies those fields when it is built, so
 * setCssInfo has to run before the RecyclerView creates rows, and rows built earlier keep the
 * unset values. Font requests for every row go through one shared background handler, and a tap
 * also records the row's position in AppCore's local stack.
 */
package com.jalrotec.tac.rss;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.home.HomeActivity;
import com.jalrotec.tac.parser.JsonParser;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.FontUtils;
import com.jalrotec.tac.utils.StringUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so clearData empties the caller's list too, and getItemCount
     * reads its current size.
     */
    private List<RssItem> articles;
    private int rowLayout;
    private HomeActivity mContext;
    /**
     * Pixel padding for each row's title; set by setCssInfo and read in the ViewHolder
     * constructor.
     */
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    private int feedFntSize;
    private String feedFntColor;
    private String feedFntName;

    private static Handler mHandler;

    public ArticleAdapter(List<RssItem> articles, int rowLayout, HomeActivity context) {
        this.articles = articles;
        this.rowLayout = rowLayout;
        this.mContext = context;
    }

    /**
     * Empties the list in place without notifying the RecyclerView, so callers must call
     * notifyDataSetChanged themselves when the rows should disappear.
     */
    public void clearData() {
        if (articles != null)
            articles.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ArticleAdapter.ViewHolder holder, final int position) {
        RssItem article = articles.get(position);
        Locale.setDefault(Locale.getDefault());

        holder.title.setText(article.getTitle().trim());
        // The position is looked up at click time through getAdapterPosition rather than the bound
        // position, so the listener still picks the right item after rows move.
        holder.itemView.setOnClickListener((v) -> {
            this.showDetailPage(articles.get(holder.getAdapterPosition()));
            // The tapped position is also stored in AppCore's local stack.
            AppCore.getInstance().addLocalStackItem(holder.getAdapterPosition());
        });
    }

    private void showDetailPage(RssItem item) {
        mContext.addFragment(RssDetailFragment.newInstance(item.getTitle(), item.getDescription(), item.getPermalink()), "RssDetailView_Frm");
    }

    @Override
    public int getItemCount() {
        return articles == null ? 0 : articles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            // Values come from the adapter fields as they are at construction; with no earlier
            // setCssInfo call they are zero or null.
            title.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            title.setTextColor(ColorUtils.getARGBColorFromRGBA(feedFntColor));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, feedFntSize);
            FontUtils.requestDownload(feedFntName, title, mContext, getHandlerThreadHandler());

        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Created on first use. One "fonts" thread and its Handler are shared by every row of every
     * adapter of this class, for the life of the process.
     */
    private Handler getHandlerThreadHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

    public void setCssInfo(JSONObject adapterCssObject) {
        try {
            // All four paddings come from the single string stored under paddingLeft, and
            // JsonParser.getPadding picks each side from it by index.
            String padding = adapterCssObject.getString("paddingLeft");
            this.feedFntName = adapterCssObject.getString("fontName");
            this.feedFntColor = adapterCssObject.getString("color");
            // Assignment order matters on failure: if fontSize is missing, getString throws here,
            // so fontName and color are already set, the size keeps its old value (0 on a new
            // adapter) and all four paddings keep theirs; the exception is only printed.
            this.feedFntSize = StringUtils.getRealValueFromPX(adapterCssObject.getString("fontSize"));
            // padding indices: 0 top, 1 right, 2 bottom, 3 left
            paddingLeft = JsonParser.getPadding(padding, 3);
            paddingRight = JsonParser.getPadding(padding, 1);
            paddingTop = JsonParser.getPadding(padding, 0);
            paddingBottom = JsonParser.getPadding(padding, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
