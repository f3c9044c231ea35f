/*
 * Binds RwItem rows for two list screens, chosen by a flag given to the constructor. In history
 * mode each row shows a redemption date. Otherwise each row shows a tinted detail arrow and is
 * greyed out when its cost exceeds the user's point total. Unit words and per-mode text styles are
 * read once from the reward settings JSON in the constructor and applied on every bind. Rows are
 * recycled through a ViewHolder kept in the view tag, and logos are loaded by URL with Picasso.
 */
package com.jalrotec.tac.reward;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.FontUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No layout resource is given to ArrayAdapter; getView, getCount and getItem are overridden to use
 * mArrayItems instead of the adapter's own storage.
 */
public class RwHistoryItemAdapter extends ArrayAdapter<RwItem> {
    /**
     * Values of the Type setting; only PUNCH_SYSTEM is compared, and any other type uses the
     * points-card wording.
     */
    private static final int PUNCH_SYSTEM = 1;
    private static final int POINT_SYSTEM = 2;

    private final Context mContext;
    private final ArrayList<RwItem> mArrayItems;

    private int nMinCost;
    /**
     * Unit words added after the cost, chosen by whether the cost equals 1.
     */
    private String singular_msg;
    private String plural_msg;
    private int titleFontSize;
    private String titleFontColor;
    private String titleFontName;

    private int descFontSize;
    private String descFontColor;
    private String descFontName;

    private int costFontSize;
    private String costFontColor;
    private String costFontName;

    private int dateFontSize;
    private String dateFontColor;
    private String dateFontName;

    private String arrowColor;
    /**
     * Set once at construction; it decides both which settings sections are parsed and which row
     * widgets are shown.
     */
    private boolean mIsHistoryView;
    /**
     * Static, so every adapter instance in the process shares one font handler.
     */
    private static Handler mHandler;

    public RwHistoryItemAdapter(Context context, ArrayList<RwItem> values, boolean bIsHistoryView) {
        // -1 is passed as the resource id because getView inflates its rows itself.
        super(context, -1);
        mContext = context;
        mArrayItems = values;
        mIsHistoryView = bIsHistoryView;
        // Settings are read once here, so settings changes reach only adapters created afterward.
        parseUISettings();
    }

    /**
     * Caches one row's view lookups in its tag so a recycled row skips findViewById.
     */
    static class ViewHolder {
        public ImageView logoView;
        public TextView txtItemName;
        public TextView txtItemDesc;
        public TextView txtItemCost;
        public TextView txtDateView;
        public ImageView iconDetailView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout_ attributes on the row root are not
            // applied from XML.
            rowView = inflater.inflate(R.layout.rwhistory_item, null);

            ViewHolder holder = new ViewHolder();
            holder.logoView = rowView.findViewById(R.id.logoView);
            holder.txtItemName = rowView.findViewById(R.id.txt_itemName);
            holder.txtItemDesc = rowView.findViewById(R.id.txt_description);
            holder.txtItemCost = rowView.findViewById(R.id.txt_cost);
            holder.txtDateView = rowView.findViewById(R.id.text_dateinfo);
            holder.iconDetailView = rowView.findViewById(R.id.ic_detail);

            // Posting defers the resize until the view has layout params. The logo becomes a
            // square one 4.5th of the device width; for example, a 1080 px width gives 240 px per
            // side.
            holder.logoView.post(new Runnable() {
                @Override
                public void run() {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.logoView.getLayoutParams();
                    params.width = (int)(AppCore.getInstance().getDeviceWidth() / 4.5);
                    params.height = (int)(AppCore.getInstance().getDeviceWidth() / 4.5);
                    holder.logoView.setLayoutParams(params);
                }
            });
            // The mode never changes after construction, so visibility is set once per new row
            // rather than on every bind.
            if(mIsHistoryView) {
                holder.iconDetailView.setVisibility(View.GONE);
                holder.txtDateView.setVisibility(View.VISIBLE);
            }
            else {
                holder.iconDetailView.setVisibility(View.VISIBLE);
                holder.txtDateView.setVisibility(View.GONE);
            }

            rowView.setTag(holder);
        }

        // Reached for both new and recycled rows; everything below rebinds the row for the current
        // position.
        ViewHolder holder = (ViewHolder) rowView.getTag();

        RwItem item = mArrayItems.get(position);
        holder.txtItemName.setText(item.strItemName);
        holder.txtItemDesc.setText(item.strDescription);

        // strCost must hold a base-10 integer. For example, 1 is shown with the Singular word,
        // while 0 or 5 use the Plural word.
        int nCost = Integer.parseInt(item.strCost);
        if (nCost == 1) {
            holder.txtItemCost.setText(item.strCost + " " + singular_msg);
        } else {
            holder.txtItemCost.setText(item.strCost + " " + plural_msg);
        }

        if (mIsHistoryView) {
            // Sets null when the server sent no redemption_date, which also clears the date left
            // by a recycled row.
            holder.txtDateView.setText(item.strDate);
        }

        // Picasso ties the request to the ImageView, so this load replaces any earlier one for a
        // recycled row.
        if (item.strLogoUrl != null) {
            Uri uri = Uri.parse(item.strLogoUrl);
            Picasso.get().load(uri).into(holder.logoView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });
        } else {
            // A recycled row drops the logo of its previous item and any load still pending for it.
            Picasso.get().cancelRequest(holder.logoView);
            holder.logoView.setImageDrawable(null);
        }

        // update text style
        holder.txtItemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
        holder.txtItemName.setTextColor(ColorUtils.getARGBColorFromRGBA(titleFontColor));
        // Font requests repeat on every bind and all go through the one shared background handler.
        FontUtils.requestDownload(titleFontName, holder.txtItemName, getContext(), getHandlerThreadHandler());

        holder.txtItemDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, descFontSize);
        holder.txtItemDesc.setTextColor(ColorUtils.getARGBColorFromRGBA(descFontColor));
        FontUtils.requestDownload(descFontName, holder.txtItemDesc, getContext(), getHandlerThreadHandler());

        holder.txtItemCost.setTextSize(TypedValue.COMPLEX_UNIT_SP, costFontSize);
        holder.txtItemCost.setTextColor(ColorUtils.getARGBColorFromRGBA(costFontColor));
        FontUtils.requestDownload(costFontName, holder.txtItemCost, getContext(), getHandlerThreadHandler());

        // Only the non-history layout shows the arrow, so only it is tinted; only the history
        // layout shows the date, so only it is styled.
        if(!mIsHistoryView) {
            int arrowTint = ColorUtils.getARGBColorFromRGBA(arrowColor);
            holder.iconDetailView.setColorFilter(arrowTint);
        }
        else {
            holder.txtDateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dateFontSize);
            holder.txtDateView.setTextColor(ColorUtils.getARGBColorFromRGBA(dateFontColor));
            FontUtils.requestDownload(dateFontName, holder.txtDateView, getContext(), getHandlerThreadHandler());
        }

        if (mIsHistoryView) {
            // Re-enabled on every bind because a recycled row may have been disabled for an
            // earlier item.
            rowView.setEnabled(true);
            rowView.setAlpha(1.0f);
        }
        else {
            // A reward is available when its cost is at most the current total. For example, with
            // 10 points a cost of 10 is enabled, while 11 is disabled and drawn at 60% opacity.
            if (nCost <= AppCore.getInstance().getTotalRWPoints()) {
                rowView.setEnabled(true);
                rowView.setAlpha(1.0f);
            } else {
                rowView.setEnabled(false);
                rowView.setAlpha(0.6f);
            }
        }
        // A fresh listener on each bind makes the captured position match the current item;
        // disabled rows do not fire it.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });
        return rowView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (mArrayItems == null) {
            return 0;
        }
        return mArrayItems.size();
    }

    @Override
    public RwItem getItem(int i) {
        if (mArrayItems == null) {
            return null;
        }
        return mArrayItems.get(i);
    }

    /**
     * All reads use throwing getters inside one try, so the first missing key stops parsing. The
     * remaining fields keep their defaults: 0 for sizes and null for colors and font names.
     */
    private void parseUISettings() {
        String jsonString = AppCore.getInstance().getAppSettings().getRewardSettingJson();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject jsonPunchSystem = jsonObject.getJSONObject("Punch_Card_System");
            jsonPunchSystem = jsonPunchSystem.getJSONObject("User_Punch_Card_System");
            String ntypeString = jsonPunchSystem.getString("Type");
            String minString = jsonPunchSystem.getString("MinCost");
            // Type and MinCost arrive as strings and are parsed as integers.
            int nSystemType = Integer.parseInt(ntypeString);
            nMinCost = Integer.parseInt(minString);

            JSONObject jsonCheckInName = jsonObject.getJSONObject("Rewards_Card");
            // Type 1 selects the punch-card wording; any other value selects the points-card
            // wording.
            if (nSystemType == PUNCH_SYSTEM)
                jsonCheckInName = jsonCheckInName.getJSONObject("Punch_Card_Check_In_Name");
            else
                jsonCheckInName = jsonCheckInName.getJSONObject("Points_Card_Check_In_Name");
            singular_msg = jsonCheckInName.getString("Singular");
            plural_msg = jsonCheckInName.getString("Plural");

            if (mIsHistoryView) {
                JSONObject jsonHistory = jsonObject.getJSONObject("Redemption_History");
                JSONObject jsonDate = jsonHistory.getJSONObject("Redeem_Date");
                // The key here is Font_size with a lower-case s, unlike the fragment's Font_Size
                // header setting.
                dateFontSize = jsonDate.getInt("Font_size");
                dateFontColor = jsonDate.getString("Color");
                dateFontName = jsonDate.getString("Font");
                // jsonObject is pointed at the mode's section, so the three style blocks below
                // come from Redemption_History in history mode or from Rewards_List otherwise.
                jsonObject = jsonHistory;

            } else {
                jsonObject = jsonObject.getJSONObject("Rewards_List");
                JSONObject jsonArrow = jsonObject.getJSONObject("Arrow");
                arrowColor = jsonArrow.getString("Color");
            }
            JSONObject jsonItem = jsonObject.getJSONObject("Reward_Title");
            titleFontSize = jsonItem.getInt("Font_size");
            titleFontColor = jsonItem.getString("Color");
            titleFontName = jsonItem.getString("Font");

            jsonItem = jsonObject.getJSONObject("Reward_Description");
            descFontSize = jsonItem.getInt("Font_size");
            descFontColor = jsonItem.getString("Color");
            descFontName = jsonItem.getString("Font");

            jsonItem = jsonObject.getJSONObject("Reward_Cost");
            costFontSize = jsonItem.getInt("Font_size");
            costFontColor = jsonItem.getString("Color");
            costFontName = jsonItem.getString("Font");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public hook called from each row's click listener with that row's position.
     */
    public void onItemClick(int nIndex) {

    }

    /**
     * One lazily started "fonts" thread, reused for every font request from every instance of this
     * adapter, for the life of the process.
     */
    private Handler getHandlerThreadHandler() {
        if(mHandler == null) {
            final HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }
}
