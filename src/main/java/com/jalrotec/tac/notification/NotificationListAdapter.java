/*
 * Shows one row per JSON string in the list, each with a title, an optional description and a
 * switch. Each switch starts from the choice stored in the database for that row's value, or from
 * the channel default in AppCore if none is stored. Toggling a switch sends or deletes a OneSignal
 * tag, stores the new choice, and asks the owning fragment to post the enabled set. setParent must
 * be called before any row is bound, because binding uses the parent's context. setCssInfo must be
 * called before rows are created and bound, or paddings and font size stay 0 and the font name and
 * color stay null.
 */
package com.jalrotec.tac.notification;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OneSignal;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.parser.JsonParser;
import com.jalrotec.tac.roomDb.AppDatabase;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.FontUtils;
import com.jalrotec.tac.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> {

    /**
     * Holds one row's title, description and switch; the same holder is rebound to different rows
     * as the list scrolls.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView, tv_description;
        private Switch aSwitch;
        ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.txt_title);
            tv_description = view.findViewById(R.id.txt_description);
            aSwitch = view.findViewById(R.id.switch_button);
            // This is only the state before the first bind; updateView always replaces it with the
            // row's stored or default state.
            aSwitch.setChecked(true);
        }

        /**
         * data must be a JSON object string with "key" and "value"; "description" is optional, and
         * position is stored on the switch so the listener can find the row again.
         */
        void updateView(String data, final int position)
        {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String strKey = jsonObject.getString("key");
                final String strValue = jsonObject.getString("value");
                String strDescription = jsonObject.optString("description");

                // The channel default is looked up by the display value, not by the key.
                boolean isEnabled = AppCore.getInstance().getNotificationChannel(strValue);
                // a stored choice overrides the channel default
                if (appDatabase.NotificationItemDao().getItem(strValue) != null)
                {
                    isEnabled = appDatabase.NotificationItemDao().getItem(strValue).isEnabled();
                }

                titleView.setText(strValue);
                // strFntColor is converted from the RGBA form given in the css to the ARGB int
                // Android uses.
                titleView.setTextColor(ColorUtils.getARGBColorFromRGBA(strFntColor));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFntSize);

                tv_description.setText(strDescription);
                tv_description.setTextColor(ColorUtils.getARGBColorFromRGBA(strFntColor));
                // optString returns an empty string for a missing key, so a row without a
                // description hides the view instead of keeping blank space.
                if (strDescription != null && !strDescription.isEmpty())
                    tv_description.setVisibility(View.VISIBLE);
                else
                    tv_description.setVisibility(View.GONE);

                // Every font request goes through the one shared handler from
                // getHandlerThreadHandler.
                FontUtils.requestDownload(strFntName, titleView, parent.getContext(), getHandlerThreadHandler());
                // The description copies whatever typeface the title has at this point.
                tv_description.setTypeface(titleView.getTypeface());

                // The previous row's listener is removed first, or setChecked would fire it.
                aSwitch.setOnCheckedChangeListener(null);
                aSwitch.setChecked(isEnabled);
                // The listener reads the row through this tag, so it uses the position from the
                // most recent bind of this holder.
                aSwitch.setTag(position);
                aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int tagPos = (int)buttonView.getTag();
                        String data = dataList.get(tagPos);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String strKey = jsonObject.getString("key");
                            String strValue = jsonObject.getString("value");
                            // Turning on sends the key/value tag to OneSignal and turning off
                            // deletes it by key. Either way the choice is stored locally under the
                            // value, so the next bind reads it back, and the server gets the
                            // enabled channels.
                            if (isChecked)
                                OneSignal.sendTag(strKey, strValue);
                            else
                                OneSignal.deleteTag(strKey);

                            // The choice is keyed by value, the same key updateView and the
                            // fragment use with getItem.
                            appDatabase.NotificationItemDao().updateItem(strValue, isChecked);
                            // This must run after updateItem, because the fragment rebuilds the
                            // enabled list by reading the database.
                            parent.updateNotificationSettings();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                // If key or value is missing, nothing above has been set, so a recycled holder
                // keeps the previous row's text and switch.
                e.printStackTrace();
            }
        }
    }

    /**
     * Each entry is a JSON object string for one row; a null list shows zero rows.
     */
    private ArrayList<String> dataList;
    private String strFntName;
    private String strFntColor;
    /**
     * Font size in sp, as passed to setTextSize.
     */
    private int nFntSize;

    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private static Handler mHandler;

    private NotificationListFragment parent;
    /**
     * Assigned in onCreateViewHolder, so it is set before any holder binds.
     */
    private AppDatabase appDatabase;

    /**
     * Only the list is kept; the lifecycle argument is not stored.
     */
    NotificationListAdapter(ArrayList<String> dataList, Lifecycle fragmentLifecycle) {
        this.dataList = dataList;
    }

    @Override
    public NotificationListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item,parent,false);
        NotificationListAdapter.ViewHolder vh = new NotificationListAdapter.ViewHolder(view);
        // set the view's paddings
        view.setPadding(paddingLeft, paddingTop, paddingRight , paddingBottom);
        appDatabase = AppDatabase.getAppDatabase(parent.getContext());
        return vh;
    }

    @Override
    public void onBindViewHolder(NotificationListAdapter.ViewHolder holder, final int position) {
        if (dataList != null) {
            // The position is passed along so the switch can be tagged with it.
            holder.updateView(dataList.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        if (dataList != null)
            return dataList.size();
        return 0;
    }

    /**
     * The single "paddingLeft" string holds all four sides. Keys are read in order, so a missing
     * key stops at that point: if "size" is missing, font name and color are set but the size and
     * all paddings keep their earlier values.
     */
    public void setCssInfo(JSONObject labelCss) {
        try {
            String padding = labelCss.getString("paddingLeft");
            strFntName = labelCss.getString("fontName");
            strFntColor = labelCss.getString("color");
            String fntSize = labelCss.getString("size");
            nFntSize = StringUtils.getRealValueFromPX(fntSize);

            // Indices follow CSS shorthand order: 0 top, 1 right, 2 bottom, 3 left.
            paddingLeft = JsonParser.getPadding(padding, 3);
            paddingRight = JsonParser.getPadding(padding, 1);
            paddingTop = JsonParser.getPadding(padding, 0);
            paddingBottom = JsonParser.getPadding(padding, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts one "fonts" HandlerThread on first use and reuses its handler for every later font
     * request of every adapter of this class in the process.
     */
    private Handler getHandlerThreadHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

    /**
     * Replaces the list and redraws every row, since no finer change is reported.
     */
    public void setData(ArrayList<String> itemList) {
        dataList = itemList;
        notifyDataSetChanged();
    }

    /**
     * Must be set before binding, since updateView calls parent.getContext().
     */
    public void setParent(NotificationListFragment parent) {
        this.parent = parent;
    }
}
