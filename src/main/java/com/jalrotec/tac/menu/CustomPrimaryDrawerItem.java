/*
 * Defines a badgeable drawer row with a pixel text size, a downloadable font, plain and selected
 * background colours and a vertical scale that can hide the row. Builder methods store the
 * settings, and bindView applies them in order after the base item binds. Each bind asks FontUtils
 * for the font, using the activity set by withActivity and a fonts handler thread shared by all
 * items of this class. A scale of exactly 0 removes the row from layout.
 */
package com.jalrotec.tac.menu;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.View;

import com.mikepenz.materialdrawer.holder.ColorHolder;
import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;
import com.jalrotec.tac.R;
import com.jalrotec.tac.constants.AppConstants;
import com.jalrotec.tac.utils.FontUtils;

import java.util.List;

public class CustomPrimaryDrawerItem extends AbstractBadgeableDrawerItem<CustomPrimaryDrawerItem> implements AppConstants {
    /**
     * Null until withBackgroundColor or withBackgroundRes is called; a colour resource is resolved
     * against the row's context at bind time.
     */
    private ColorHolder background;
    private int backgroundColor = Color.BLACK;
    private int selectedBackgroundColor = Color.BLACK;
    private int textSize = 10;
    private String fontName = DEFAULT_FONT_NAME;
    private Context parentContext;
    /**
     * A value of 1 keeps the full height, and 0 hides the row.
     */
    private float scaleY = 1f;
    /**
     * Static, so one thread serves every item of this class; MenuListAdapter keeps its own
     * separate thread.
     */
    private static Handler mHandler = null;

    public CustomPrimaryDrawerItem withBackgroundColor(int color) {
        this.background = ColorHolder.fromColor(color);
        return this;
    }

    public CustomPrimaryDrawerItem withBackgroundRes(int colorRes) {
        this.background = ColorHolder.fromColorRes(colorRes);
        return this;
    }


    @Override
    public void bindView(AbstractBadgeableDrawerItem.ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);
        ViewHolder holder = (ViewHolder) viewHolder;
        // A colour set through withBackgroundColor or withBackgroundRes takes the place of
        // withBackground's.
        holder.view.setBackgroundColor(background != null ? background.color(holder.view.getContext()) : backgroundColor);

        // Selected rows ignore both background sources and take selectedBackgroundColor.
        if (isSelected()) {
            holder.view.setBackgroundColor(selectedBackgroundColor);

        }


        holder.setFontSize(textSize);
        // The font request runs on the shared handler thread using parentContext, which
        // withActivity sets. The default name is Alegreya.
        holder.setFontType(fontName);
        holder.setScaleY(scaleY);
        // Requests a new layout pass, because the text size and scale may have changed.
        holder.view.requestLayout();
        onPostBindView(this, holder.itemView);
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Created lazily, once for the process, and shared by every item's binds.
     */
    private Handler getHandlerThreadHandler() {
        // The thread is started before getLooper so that a looper exists to hand to the Handler.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

    public CustomPrimaryDrawerItem withScale(float scale) {
        this.scaleY = scale;
        return this;
    }

    public CustomPrimaryDrawerItem withActivity(Context parent) {
        this.parentContext = parent;
        return this;
    }

    public CustomPrimaryDrawerItem withBackground(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public CustomPrimaryDrawerItem withSelectedBackground(int selectedBackgroundColor) {
        this.selectedBackgroundColor = selectedBackgroundColor;
        return this;
    }

    public CustomPrimaryDrawerItem withFontSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public CustomPrimaryDrawerItem withFontName(String fontName) {
        this.fontName = fontName;
        return this;
    }

    @Override
    public int getType() {
        return R.id.material_drawer_menu_secondary_custom;
    }

    /**
     * Non-static so that it can reach parentContext and the shared handler for font requests.
     */
    private class ViewHolder extends AbstractBadgeableDrawerItem.ViewHolder {
        private View view;


        private ViewHolder(View view) {
            super(view);
            this.view = view;
        }

        private void setFontType(String font) {
            FontUtils.requestDownload(font, name, parentContext, getHandlerThreadHandler());
        }

        private void setFontSize(int fontSize) {
            // Raw pixels, so the default of 10 is 10px at any density.
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }

        private void setScaleY(float scaleY) {
            view.setScaleY(scaleY);
            // Exactly 0 collapses the row with GONE so it takes no space; any other value, such as
            // 0.5, keeps it visible and squashed to half height about its pivot.
            if (scaleY == 0f) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
