/*
 * Shows a list of AppItem rows in a RecyclerView, each row displaying an app's name and code, plus
 * an icon loaded by Picasso when the item has one. The adapter reads the list it was given at the
 * moment it counts or binds, and a null list gives zero rows. Tapping a row passes that row's code
 * to the MainActivity set through setParent, so setParent has to run before any row can be
 * clicked.
 */
package com.jalrotec.tac;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
    private List<AppItem> appItems;
    private MainActivity parent;

    AppListAdapter(List<AppItem> appItems, Lifecycle lifecycle) {
        this.appItems = appItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if(appItems != null)
        {
            holder.setItemInfo(appItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if(appItems != null)
            return appItems.size();
        else
            return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private String app_name, app_code;
        private ImageView iv_app_icon;
        private TextView tv_app_name, tv_app_code;

        ViewHolder(View itemView) {
            super(itemView);

            iv_app_icon = itemView.findViewById(R.id.img_thumbnail);
            tv_app_name = itemView.findViewById(R.id.txt_title);
            tv_app_code = itemView.findViewById(R.id.txt_code);

            // app_code is read when the click happens, so a recycled holder sends the code of the
            // item it was most recently bound to, not the one it held when it was created.
            itemView.setOnClickListener(v -> parent.checkValidAppID(app_code, true));
        }

        void setItemInfo(AppItem ai) {
            app_name = ai.getApp_name();
            app_code = ai.getApp_code();

            String app_icon = ai.getApp_icon();
            if(app_icon != null)
                Picasso.get().load(Uri.parse(app_icon)).into(iv_app_icon);

            tv_app_name.setText(app_name);
            tv_app_code.setText(app_code);
        }
    }

    public void setParent(MainActivity activity) {

        this.parent  = activity;
    }

    /** One "fonts" thread, started on first use, shared by every adapter of this class in the process. */
    private static Handler mHandler;

    /**
     * Creates the HandlerThread and its Handler on the first call and returns the cached static
     * Handler after that; work posted to it runs on that background thread, not the UI thread.
     */
    private Handler getHandlerThreadHandler() {
        if (mHandler != null) return mHandler;
        HandlerThread handlerThread = new HandlerThread("fonts");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        return mHandler;
    }
}
