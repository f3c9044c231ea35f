/*
 * Supplies list rows for a collection of Menu items, each inflated from product_item and styled
 * from one KenburnSettings object. setUIParams has to be called before the first getView, because
 * inflation reads kenburnSettings directly, and setDimension before it too, since the panel width
 * is read there. Shared styling is applied once per inflated row and kept with a ViewHolder in the
 * view's tag, while title, font and bottom padding are rebound for every position. Font downloads
 * are posted to one static background Handler that all adapters reuse.
 */
package com.jalrotec.tac.home;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrotec.tac.R;
import com.jalrotec.tac.common.entities.KenburnSettings;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.FontUtils;
import com.jalrotec.tac.utils.StringUtils;

import java.util.ArrayList;

public class AnimPanelAdapter extends ArrayAdapter<Menu> {

    private final Context mContext;
    /**
     * Held by reference and read directly by getItem and getCount, so the ArrayAdapter's own item
     * storage stays empty; a null list counts as zero items.
     */
    private final ArrayList<Menu> mArrayItems;

    private static Handler mHandler = null;
    private float fromScaleX, fromScaleY;
    private long animDuration;
    private Animation animation;
    private int paddingLeft,paddingRight,paddingTop,paddingBottom;
    private int nWidth;
    private KenburnSettings kenburnSettings;
    private View rootView;

    public AnimPanelAdapter(Context context, ArrayList<Menu> values) {
        // The -1 layout id is never inflated by the base class, because getView is overridden and
        // builds rows from product_item itself.
        super(context, -1);
        this.mContext = context;
        this.mArrayItems = values;
    }

    /**
     * Callback for one finished image load; AnimPanelsFragment implements it and counts the calls.
     */
    public interface SuccessResponse{
        void onSuccess();

    }

    SuccessResponse successResponse;

    public void setUIParams(KenburnSettings kenburnSettings) {
        this.kenburnSettings                     = kenburnSettings;
        this.fromScaleX                          = (float) this.kenburnSettings.kbAnim_ScaleFrom;
        this.fromScaleY                          = (float) this.kenburnSettings.kbAnim_ScaleFrom;
        // The cast applies to getSecond's result before the multiply, so the stored value is in
        // milliseconds: a setting of 2 seconds gives 2000.
        this.animDuration                        = (long) StringUtils.getSecond(this.kenburnSettings.kbAnim_Duration) * 1000L;
    }

    public void setDimension(int nWidth){
        this.nWidth = nWidth;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The field is overwritten on every call, so it only ever refers to the row most recently
        // returned.
        rootView = convertView;
        // The styling shared by every row happens only when a row is inflated. The item's title and
        // font and the position's padding are bound below for a recycled convertView too.
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.product_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.contentView = rootView.findViewById(R.id.contentView);
            viewHolder.overlayView = rootView.findViewById(R.id.overlay_view);
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius( kenburnSettings.kbBannerRadius);
            shape.setStroke(kenburnSettings.kbBorderWidth, kenburnSettings.kbBorderColor);
            viewHolder.overlayView.setBackground(shape);
            int kbBorderWidth      =  kenburnSettings.kbBorderWidth;
            viewHolder.imgViewContent = rootView.findViewById( R.id.content_img);
            viewHolder.txtItemName      = rootView.findViewById( R.id.txt_itemName );
            viewHolder.titleStripView = rootView.findViewById( R.id.title_view);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.titleStripView.getLayoutParams();
            // Left, right and bottom margins equal the border width, keeping the title strip
            // inside the overlay's stroke.
            params.setMargins(kbBorderWidth,0,kbBorderWidth,kbBorderWidth);

            GradientDrawable drawable = new GradientDrawable();
            // The strip's corners use twenty times the banner radius, so a radius of 4 gives 80.
            drawable.setCornerRadius(kenburnSettings.kbBannerRadius *20);
            drawable.setStroke(kenburnSettings.kbBorderWidth, kenburnSettings.kbBorderColor);
            viewHolder.titleStripView.setBackground(drawable);
            viewHolder.titleStripView.setLayoutParams(params);
            viewHolder.titleContainer = rootView.findViewById( R.id.title_Container);
            viewHolder.detailIcon = rootView.findViewById( R.id.ic_detail);
            viewHolder.detailIcon.setColorFilter(ColorUtils.getARGBColorFromRGBA(kenburnSettings.kbTitleColor));

            // Stored so a recycled convertView can hand its holder back without repeating the
            // lookups.
            rootView.setTag(viewHolder);
            viewHolder.txtItemName.setTextColor( ColorUtils.getARGBColorFromRGBA(kenburnSettings.kbTitleColor) );
            viewHolder.txtItemName.setTextSize ( TypedValue.COMPLEX_UNIT_SP, kenburnSettings.kbTitleFontSize );

            RelativeLayout animPanelLayout = rootView.findViewById(R.id.anim_panel);
            ViewGroup.LayoutParams layoutParams = animPanelLayout.getLayoutParams();

            layoutParams.width  = nWidth;
            // Height is fixed at 0.52 of the width: a width of 1080 gives 561.6, truncated to 561.
            layoutParams.height = (int) (nWidth * 0.52);
            animPanelLayout.setLayoutParams(layoutParams);

            float pixel = mContext.getResources().getDisplayMetrics().density;

            // Matching is case-sensitive, so any value other than exactly Center or Left, such as
            // center, aligns the text to the end.
            if( kenburnSettings.kbTitleAlign.equals("Center") ) {
                viewHolder.txtItemName.setGravity(Gravity.CENTER);
            }else if( kenburnSettings.kbTitleAlign.equals("Left") ){
                viewHolder.txtItemName.setGravity(Gravity.START|Gravity.CENTER);
            }else{
                viewHolder.txtItemName.setGravity(Gravity.END|Gravity.CENTER);
            }

        } else {
            viewHolder = (AnimPanelAdapter.ViewHolder) rootView.getTag();
        }
        viewHolder.mIndex = i;
        Menu item = getItem(i);
        viewHolder.txtItemName.setText(item.title);
        // The font name comes from the item's own kbSettings rather than the adapter's settings,
        // so rows can differ; the download work is handed the shared background Handler.
        FontUtils.requestDownload( item.kbSettings.kbTitleFontName, viewHolder.txtItemName, mContext, getHandlerThreadHandler() );

        // Only the final position loses its bottom padding, so panelCellPaddingBottom spaces rows
        // apart without leaving trailing space below the list.
        if(isLastCell(i)){
            viewHolder.contentView.setPadding(0,0,0,0);
        }else {
            viewHolder.contentView.setPadding(0,0,0,this.kenburnSettings.panelCellPaddingBottom);
        }
        return rootView;
    }

    @Override
    public Menu getItem(int position) {
        // No bounds check: a position outside the list, or a null list, throws.
        return mArrayItems.get(position);
    }

    @Override
    public int getCount() {
        if (mArrayItems!= null) {
            return mArrayItems.size();
        } else {
            return 0;
        }
    }

    public boolean isLastCell(int i){
        // With an empty list getCount is 0, so only position -1 would match.
        return i == getCount() -1;
    }

    /**
     * Caches the child views of one inflated row; mIndex records the position last bound into it.
     */
    static class ViewHolder {
        RelativeLayout contentView;
        public ImageView imgViewContent;
        public TextView txtItemName;
        LinearLayout overlayView;
        LinearLayout titleStripView;
        RelativeLayout titleContainer;
        int mIndex;
        ImageView detailIcon;
    }

    /**
     * Animates the view's height from its current measured height down to -100 over one second,
     * writing each value into its layout params and reapplying them so layout runs again on every
     * frame; a view not yet measured starts from 0.
     */
    public void startViewHeightAnim(final View animatedView) {
        ValueAnimator anim = ValueAnimator.ofInt(animatedView.getMeasuredHeight(), -100);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = animatedView.getLayoutParams();
                layoutParams.height = val;
                animatedView.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(1000);
        anim.start();
    }

    private Handler getHandlerThreadHandler() {
        // One thread is created on first use and shared by every adapter for the life of the
        // process.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler    = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

}
