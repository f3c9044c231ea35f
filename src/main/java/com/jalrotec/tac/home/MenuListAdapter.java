/*
 * Shows a list of Menu entries as RecyclerView rows inside HomeActivity, and styles every row from
 * one parent menu's menu_css. Rows are inflated from list_item_menu. On bind, each holder takes
 * its Menu, sets the title text, colour, SP size and margins, and asks FontUtils for the named
 * font using a background fonts handler. Tapping a row passes its Menu to the activity's
 * menuActionInPage and then pushes its id onto AppCore's local stack. The list and the parent menu
 * are both supplied through setters.
 */
package com.jalrotec.tac.home;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.utils.FontUtils;

import java.util.ArrayList;

public class MenuListAdapter extends RecyclerView.Adapter<MenuListAdapter.ViewHolder> {

    /**
     * Supplies the style for every row, so it must be set through setMenuInfo before any row
     * binds, because each bind reads its menu_css.
     */
    private Menu parentMenu;
    private ArrayList<Menu> menuArrayList;
    private HomeActivity parent;
    private static Handler mHandler;


    /**
     * The context is cast to HomeActivity, so any other kind of context throws ClassCastException
     * here.
     */
    public MenuListAdapter(ArrayList<Menu> arrayList, Context context) {
        this.menuArrayList = arrayList;
        this.parent = (HomeActivity) context;
    }

    /**
     * Implements OnCreateViewHolder(ViewGroup parent, int viewType)
     * Called when RecyclerView requires viewHolder
     *
     * @return - returns new instance of ViewHolder
     */
    @Override
    public MenuListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_menu, parent, false);
        return new MenuListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (menuArrayList != null) {
            holder.setMenuInfo(menuArrayList.get(position));
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no rows.
        if (menuArrayList != null) {
            return menuArrayList.size();
        }
        return 0;
    }

    public void setMenuInfo(Menu parentMenu) {
        this.parentMenu = parentMenu;
    }

    public void setMenuList(ArrayList<Menu> menuList) {
        this.menuArrayList = menuList;
        // Redraws every row, because the whole list may have been replaced.
        notifyDataSetChanged();
    }

    public void setParent(Context parent) {
        this.parent = (HomeActivity) parent;
    }

    /**
     * Created lazily, once for the process, and shared by every adapter's row font requests. The
     * thread is started before getLooper() so a looper exists to hand to the Handler.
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

        private TextView titleView;
        private Menu menuInfo;
        private RelativeLayout container;

        /**
         * Constructor for our ViewHolder.
         *  @param view The item view.
         *
         */
        ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.txt_title);
            container = view.findViewById(R.id.container);
            // The listener reads menuInfo when the tap happens, so it acts on whatever Menu this
            // recycled holder was last bound to.
            view.setOnClickListener(v -> {
                parent.menuActionInPage(menuInfo);
                // Runs after the page action and records the tapped id on the app-wide stack.
                AppCore.getInstance().addLocalStackItem(menuInfo.id);
            });
        }

        void setMenuInfo(Menu menuInfo) {
            this.menuInfo = menuInfo;
            titleView.setText(this.menuInfo.title);
            titleView.setTextColor(parentMenu.menu_css.fontColor);
            // The style's fontSize is read as scaled pixels, so 16 gives 16sp.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, parentMenu.menu_css.fontSize);
            // Passes the activity and the process-wide fonts handler to FontUtils for the style's
            // font name.
            FontUtils.requestDownload(parentMenu.menu_css.fontName, titleView, parent, MenuListAdapter.this.getHandlerThreadHandler());
            // Copies the container's current params so that only the margins change; the style's
            // padding values are applied as margins, in pixels.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(container.getLayoutParams());
            params.setMargins(parentMenu.menu_css.paddingLeft, parentMenu.menu_css.paddingTop,
                    parentMenu.menu_css.paddingRight, parentMenu.menu_css.paddingBottom);
            container.setLayoutParams(params);
            container.requestLayout();
        }
    }
}
