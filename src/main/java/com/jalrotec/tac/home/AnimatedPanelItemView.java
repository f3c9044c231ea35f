/*
 * Builds one panel: a RelativeLayout that inflates product_item into itself and styles it from
 * KenburnSettings and a Menu. Callers set settings, width and the last-cell flag first and then
 * call setMenu, whose initialPage reads them once; changes made afterwards do not restyle the
 * panel. Panel height follows the settings' image aspect ratio, and the title strip is either
 * hidden or styled with its own font, colours and arrow. Font downloads share one static
 * background Handler across all panels, and contentView and imgViewContent are public so the
 * fragment can animate the panel and load its image.
 */
package com.jalrotec.tac.home;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalrotec.tac.R;
import com.jalrotec.tac.common.entities.KenburnSettings;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.constants.AppConstants;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.FontUtils;
import com.jalrotec.tac.utils.StringUtils;

public class AnimatedPanelItemView extends RelativeLayout implements AppConstants {
    /**
     * Cast from the constructor's context, so this view can only be created with a HomeActivity;
     * any other context throws ClassCastException.
     */
    HomeActivity parentContext;
    public View rootView;
    public RelativeLayout contentView;
    public ImageView imgViewContent;
    public TextView txtItemName;
    LinearLayout overlayView;
    LinearLayout titleStripView;
    RelativeLayout titleContainer;
    int mIndex;
    ImageView detailIcon;

    Menu menuInfo;

    private static Handler mHandler = null;
    private float fromScaleX, fromScaleY;
    private long animDuration;
    private Animation animation;
    private boolean isLastCell = false;
    private int paddingLeft, paddingRight, paddingTop, paddingBottom;
    private int nWidth;
    private KenburnSettings kenburnSettings;
    /**
     * Assigned by the fragment; nothing in this class invokes it.
     */
    AnimPanelAdapter.SuccessResponse successResponse;

    public AnimatedPanelItemView(Context context) {
        super(context);
        initialize(context);
    }


    public AnimatedPanelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        processAttributeSet(attrs);
        initialize(context);
    }

    public AnimatedPanelItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        processAttributeSet(attrs);
        initialize(context);
    }

    private void processAttributeSet(AttributeSet attrs) {}

    private void initialize(Context context) {

        // Passing this as root attaches the layout as a child, and inflate then returns this view,
        // so rootView is the panel itself.
        rootView = View.inflate(context, R.layout.product_item, this);
        parentContext = (HomeActivity) context;

        contentView = rootView.findViewById(R.id.contentView);
        overlayView = rootView.findViewById(R.id.overlay_view);
        imgViewContent = rootView.findViewById(R.id.content_img);
        txtItemName = rootView.findViewById(R.id.txt_itemName);
        titleStripView = rootView.findViewById(R.id.title_view);
        titleContainer = rootView.findViewById(R.id.title_Container);
        detailIcon = rootView.findViewById(R.id.ic_detail);

    }

    public void setUIParams(KenburnSettings kenburnSettings) {
        this.kenburnSettings   = kenburnSettings;
        this.fromScaleX        = (float) this.kenburnSettings.kbAnim_ScaleFrom;
        this.fromScaleY        = (float) this.kenburnSettings.kbAnim_ScaleFrom;
        // Same millisecond conversion as the adapter; initialPage reads none of these animation
        // fields.
        this.animDuration      = (long) StringUtils.getSecond(this.kenburnSettings.kbAnim_Duration) * 1000L;
    }

    public void setDimension(int nWidth) {
        this.nWidth = nWidth;
    }

    public void setMenu(Menu menuInfo) {
        this.menuInfo = menuInfo;
        initialPage();
    }

    public Menu getMenuInfo() {
        return menuInfo;
    }

    public int getMenuId() {
        if (menuInfo == null) {
            // -1 until setMenu has been called.
            return -1;
        } else {
            return menuInfo.id;
        }
    }

    public void setLastCell(boolean lastCell) {
        isLastCell = lastCell;
    }

    private void initialPage() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(kenburnSettings.kbBannerRadius);

        drawable.setStroke(kenburnSettings.kbBorderWidth, kenburnSettings.kbBorderColor);
        overlayView.setBackground(drawable);

        int kbBorderWidth = kenburnSettings.kbBorderWidth;

        float[] imageAspectRatio = kenburnSettings.imageAspectRatio;
        // Height over width: {16, 9} gives 0.5625.
        float aspectRatio = imageAspectRatio[1]/imageAspectRatio[0];
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imgViewContent.getLayoutParams();
        // The image is inset by the border width on all sides so the overlay's stroke stays
        // visible around it.
        imageParams.setMargins(kbBorderWidth, kbBorderWidth, kbBorderWidth, kbBorderWidth);
        imgViewContent.setLayoutParams(imageParams);
        if (kenburnSettings.kbTitleDisable) {
            titleStripView.setVisibility(GONE);
        } else {
            titleStripView.setVisibility(VISIBLE);
            titleStripView.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(kenburnSettings.kbTitleBgColor));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleStripView.getLayoutParams();
            params.setMargins(kbBorderWidth, 0, kbBorderWidth, kbBorderWidth);


            GradientDrawable shape = new GradientDrawable();
            // GradientDrawable radii come as x,y pairs for top-left, top-right, bottom-right and
            // bottom-left, so the top corners stay square and only the bottom ones round.
            shape.setCornerRadii(new float[]{0, 0, 0, 0,
                    kenburnSettings.kbBannerRadius, kenburnSettings.kbBannerRadius,
                    kenburnSettings.kbBannerRadius, kenburnSettings.kbBannerRadius});
            // Four copies of one colour give a solid fill through the gradient API; this shape
            // replaces the plain background colour set above.
            shape.setColors(new int[] {
                    ColorUtils.getARGBColorFromRGBA(kenburnSettings.kbTitleBgColor),
                    ColorUtils.getARGBColorFromRGBA(kenburnSettings.kbTitleBgColor),
                    ColorUtils.getARGBColorFromRGBA(kenburnSettings.kbTitleBgColor),
                    ColorUtils.getARGBColorFromRGBA(kenburnSettings.kbTitleBgColor)
            });
            titleStripView.setBackground(shape);
            titleStripView.setLayoutParams(params);

            Log.d("Anim", "initialPage: paddingTop "+kenburnSettings.kbPaddingTop);
            Log.d("Anim", "initialPage: paddingBottom "+kenburnSettings.kbPaddingBottom);
            titleStripView.setPadding(kenburnSettings.kbPaddingLeft, kenburnSettings.kbPaddingTop, kenburnSettings.kbPaddingRight, kenburnSettings.kbPaddingBottom);

            // The title text is set only when the strip is shown.
            txtItemName.setText(menuInfo.title);
            // The font name comes from the menu's own kbSettings, while every other style here
            // comes from the settings passed to setUIParams.
            FontUtils.requestDownload(menuInfo.kbSettings.kbTitleFontName, txtItemName, parentContext, getHandlerThreadHandler());
            txtItemName.setTextColor(ColorUtils.getARGBColorFromRGBA(kenburnSettings.kbTitleColor));
            txtItemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, kenburnSettings.kbTitleFontSize);

            // Unlike the adapter this match ignores case; anything but center or left aligns to
            // the end.
            if (kenburnSettings.kbTitleAlign.equalsIgnoreCase("center")) {
                txtItemName.setGravity(Gravity.CENTER);
            } else if (kenburnSettings.kbTitleAlign.equalsIgnoreCase("left")) {
                txtItemName.setGravity(Gravity.START | Gravity.CENTER);
            } else {
                txtItemName.setGravity(Gravity.END | Gravity.CENTER);
            }

            if (kenburnSettings.hideArrow) {
                detailIcon.setVisibility(View.GONE);
                // With the arrow hidden the text keeps only a fixed right padding from
                // StringUtils.getDPfromPX(10).
                txtItemName.setPadding(0, 0, StringUtils.getDPfromPX(10), 0);
            } else {
                detailIcon.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) detailIcon.getLayoutParams();
                // The arrow is square, arrowSize on both sides.
                arrowParams.width = arrowParams.height = kenburnSettings.arrowSize;
                // arrowColor is used as given, without the RGBA conversion applied to the title
                // colours.
                detailIcon.setColorFilter(kenburnSettings.arrowColor);
                if (kenburnSettings.arrowStyle != null && ! kenburnSettings.arrowStyle.isEmpty()) {
                    // A non-empty arrowStyle is loaded by Picasso as the arrow image, replacing
                    // the layout's drawable once it arrives.
                    Picasso.get().load(kenburnSettings.arrowStyle).into(detailIcon);
                }
                detailIcon.setLayoutParams(arrowParams);
            }
        }

        RelativeLayout animPanelLayout = rootView.findViewById(R.id.anim_panel);
        ViewGroup.LayoutParams layoutParams = animPanelLayout.getLayoutParams();
        layoutParams.width = nWidth;
        // A width of 1080 with ratio 0.5625 gives 607.5, truncated to 607.
        layoutParams.height = (int) (layoutParams.width * aspectRatio);
        animPanelLayout.setLayoutParams(layoutParams);

        float pixel = parentContext.getResources().getDisplayMetrics().density;
        // The last panel drops its bottom padding so panelCellPaddingBottom only separates panels.
        if (isLastCell) {
            contentView.setPadding(0, 0, 0, 0);
        } else {
            contentView.setPadding(0, 0, 0, this.kenburnSettings.panelCellPaddingBottom);
        }
    }

    private Handler getHandlerThreadHandler() {
        // The first panel starts the "fonts" thread; every panel shares it for the life of the
        // process.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }
}
