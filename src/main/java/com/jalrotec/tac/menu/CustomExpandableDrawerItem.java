/*
 * Customises a MaterialDrawer expandable item with a pixel text size, plain and selected
 * background colours and a black drop-down arrow. The drawer receives
 * mOnArrowDrawerItemClickListener as the item's click listener. That listener animates the arrow
 * according to the isExpanded flag, then forwards the click to the listener stored by
 * withOnDrawerItemClickListener. The flag changes only through setExpanded, so callers keep it in
 * step with the real expanded state. Binding runs the base item's setup first and then applies the
 * size and colours.
 */
package com.jalrotec.tac.menu;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.icons.MaterialDrawerFont;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.jalrotec.tac.R;

import java.util.List;

public class CustomExpandableDrawerItem extends ExpandableDrawerItem {
    /**
     * The caller's listener, which receives every click after the arrow has been handled.
     */
    private Drawer.OnDrawerItemClickListener mOnDrawerItemClickListener;
    private int textSize = 10;
    /**
     * Only setExpanded changes this; the default of false means the first click turns the arrow to
     * the end angle.
     */
    private boolean isExpanded = false;
    private int backgroundColor = Color.BLACK;
    private int selectedBackgroundColor = Color.BLACK;


    private Drawer.OnDrawerItemClickListener mOnArrowDrawerItemClickListener = new Drawer.OnDrawerItemClickListener() {
        @Override
        public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
            // Disabled items get no animation, but the click is still forwarded; with no caller
            // listener the method returns false, so the drawer handles the click.
            if (drawerItem instanceof AbstractDrawerItem
                    && drawerItem.isEnabled()) {
                // A false flag means this click opens the item, so the arrow turns to the
                // inherited end angle; otherwise it turns back to the start angle. The flag is
                // only read here, never flipped.
                if (!getExpanded()) {
                    ViewCompat.animate(view.findViewById(R.id.material_drawer_arrow)).rotation(arrowRotationAngleEnd).start();
                } else {
                    ViewCompat.animate(view.findViewById(R.id.material_drawer_arrow)).rotation(arrowRotationAngleStart).start();
                }

            }
            //the actual onDrawerItemClickListener
            return mOnDrawerItemClickListener != null && mOnDrawerItemClickListener.onItemClick(view, position, drawerItem);

        }
    };


    @Override
    public Drawer.OnDrawerItemClickListener getOnDrawerItemClickListener() {
        // Returned in place of the caller's listener, so the arrow turns before the click is
        // delegated.
        return mOnArrowDrawerItemClickListener;
    }

    @Override
    public ExpandableDrawerItem withOnDrawerItemClickListener(Drawer.OnDrawerItemClickListener onDrawerItemClickListener) {
        // Kept for the arrow wrapper to forward clicks to.
        this.mOnDrawerItemClickListener = onDrawerItemClickListener;
        return this;
    }


    @Override
    public void bindView(ExpandableDrawerItem.ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);
        // The cast holds because getViewHolder builds this class's ViewHolder for the view type
        // that getType returns.
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.setFontSize(textSize);
        holder.view.setBackgroundColor(backgroundColor);

        // Selection wins: the selected colour overwrites the plain colour set just above.
        if (isSelected()) {
            holder.view.setBackgroundColor(selectedBackgroundColor);

        }

    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new CustomExpandableDrawerItem.ViewHolder(view);
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public boolean getExpanded() {
        return isExpanded;
    }

    public CustomExpandableDrawerItem withBackground(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public CustomExpandableDrawerItem withSelectedBackground(int selectedBackgroundColor) {
        this.selectedBackgroundColor = selectedBackgroundColor;
        return this;
    }

    public CustomExpandableDrawerItem withFontSize(int textSize){
        this.textSize = textSize;
    return this;
    }


    @Override
    public int getType() {
        // A view type distinct from the stock expandable item, so holders are only recycled
        // between items of this class.
        return R.id.material_drawer_menu_expandable_custom;
    }

    public static class ViewHolder extends ExpandableDrawerItem.ViewHolder {
        private View view;
        private ImageView arrow;


        private ViewHolder(View view) {
            super(view);
            this.view = view;
            arrow = view.findViewById(R.id.material_drawer_arrow);
            // Replaces the layout's arrow image with a 16dp black drop-down icon that has 2dp of
            // padding.
            arrow.setImageDrawable(new IconicsDrawable(view.getContext(), MaterialDrawerFont.Icon.mdf_arrow_drop_down).sizeDp(16).paddingDp(2).color(Color.BLACK));

        }

        private void setFontSize(int fontSize) {
            // The size is in raw pixels, not sp, so 10 stays 10px on every screen density.
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
    }
}
