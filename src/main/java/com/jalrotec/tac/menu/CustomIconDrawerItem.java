/*
 * Defines a drawer row that shows only an optional image, loaded with Picasso from a URI string,
 * over a solid background at a fixed height. The builder methods store the settings, and bindView
 * applies them each time a holder is bound, sizing both the row and a square icon from the same
 * height. The row uses the custom_icon_drawer_item layout and has its own view type id.
 */
package com.jalrotec.tac.menu;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.squareup.picasso.Picasso;
import com.jalrotec.tac.R;

import java.util.List;

public class CustomIconDrawerItem extends AbstractDrawerItem<CustomIconDrawerItem, CustomIconDrawerItem.ViewHolder> {
    private Context context;
    /**
     * A colour int; the default of 0 is fully transparent.
     */
    private int background;
    private String icon;
    /**
     * The row height in pixels; it stays 0 unless withHeight is called.
     */
    private int height;


    public CustomIconDrawerItem() {
        this.background = 0;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);
        viewHolder.view.setBackgroundColor(background);
        // Hidden first so that a recycled holder does not keep an earlier item's icon when this
        // item has none.
        viewHolder.iconView.setVisibility(View.GONE);
        if (icon != null && !icon.isEmpty()) {
            // fit() scales the image to the view's size, which is set just below before layout
            // runs.
            Picasso.get().load(Uri.parse(icon)).fit().into(viewHolder.iconView);
            // The icon is a square 10 pixels smaller than the row, so a height of 60 gives a 50x50
            // icon.
            viewHolder.iconView.getLayoutParams().height = height - 10;
            viewHolder.iconView.getLayoutParams().width = height - 10;
            viewHolder.iconView.requestLayout();
            viewHolder.iconView.setVisibility(View.VISIBLE);

        }

        // Applied whether or not an icon is shown.
        viewHolder.view.getLayoutParams().height = height;
        viewHolder.view.requestLayout();


        // Runs the item's post-bind hook last, once sizes and visibility are final.
        onPostBindView(this, viewHolder.itemView);
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new CustomIconDrawerItem.ViewHolder(view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.custom_icon_drawer_item;
    }

    @Override
    public int getType() {
        return R.id.material_drawer_menu_icon_custom;
    }

    public CustomIconDrawerItem withContext(Context context) {
        this.context = context;
        return this;

    }

    public CustomIconDrawerItem withIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public CustomIconDrawerItem withBackground(int background) {
        this.background = background;
        return this;
    }

    public CustomIconDrawerItem withHeight(int height){
        this.height = height;
    return this;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView iconView;

        private ViewHolder(View view) {
            super(view);
            this.view = view;
            this.iconView = view.findViewById(R.id.icon);
            iconView.setVisibility(View.GONE);
        }
    }
}
