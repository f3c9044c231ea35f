/*
 * Reserves a fixed-height gap under every RecyclerView row and fills it with one colour.
 * getItemOffsets adds the gap, and onDraw paints it below each laid-out child before the rows
 * themselves are drawn.
 */
package com.jalrotec.tac.youtube;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line of the given colour and height (in dp) below each row of a list.
 */
public class SeparatorDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int heightPx;

    public SeparatorDecoration(Context context, int color, float heightDp) {
        paint.setColor(color);
        // Converted to device pixels once, here. For example, 1.5 dp at density 2 gives 3 px, and
        // the int cast truncates any fraction, such as 1.5 px becoming 1.
        heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, heightPx);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Starts past the child's bottom margin, so the line sits inside the gap that
            // getItemOffsets added.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(child.getLeft(), top, child.getRight(), top + heightPx, paint);
        }
    }
}
