package com.talsafen.sfly.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider after each laid-out child and reserves matching space below
 * (vertical) or to the right (horizontal) of every item.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private static final int HORIZONTAL_LIST = 0;
    private static final int VERTICAL_LIST = 1;

    private int orientation;
    protected Drawable divider;

    public DividerItemDecoration(Context context, int orientation) {
        // The divider comes from the android.R.attr.listDivider attribute of the given context's
        // theme; the TypedArray is recycled right after reading it.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    /**
     * A divider of the given colour resource, dividerSize pixels thick.
     */
    public DividerItemDecoration(Context context, int orientation, int dividerSize, int colorRes) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(context.getResources().getColor(colorRes));
        shape.setSize(dividerSize, dividerSize);
        divider = shape;
        setOrientation(orientation);
    }

    /**
     * Only 0 (horizontal) and 1 (vertical) are accepted; any other value throws, so orientation is
     * always one of the two.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // Any orientation other than vertical is drawn as horizontal; setOrientation guarantees no
        // third value reaches here.
        if (orientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    /**
     * Spans the parent's width inside its padding; each divider starts just past the child's
     * bottom margin, so a 10px bottom margin and 2px divider on a child ending at y=100 give
     * top=110, bottom=112.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The cast assumes every child carries RecyclerView.LayoutParams, which holds for
            // views laid out by a RecyclerView.
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Mirror of drawVertical: full padded height, divider placed right of each child's right
     * margin.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * The reserved gap equals the divider's intrinsic size, so drawing and offsets must use the
     * same dimension per orientation.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
