/*
 * Floating container the user can drag anywhere on screen, which slides to the nearer side edge
 * when released. Screen size and status bar height are read once at construction and the view
 * starts vertically centred. onTouchEvent moves the view by the finger's raw movement since the
 * previous event, clamped to the screen below the status bar, and reports the event as handled
 * after a real drag, so a press without movement still reaches the base view and can click.
 */
package com.talsafen.sfly.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;

public class DragFloatActionButton extends LinearLayout {
    public DragFloatActionButton(Context context) {
        super(context);
        initPosition();
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPosition();
    }

    public DragFloatActionButton(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPosition();
    }
    /**
     * These screen metrics are set only in initPosition and are not refreshed later.
     */
    private int screenWidth;
    private int screenHeight;
    private int halfScreenWidth;
    private int statusBarHeight;
    /**
     * Still true at release after a drag, which is what keeps that release from being treated as a
     * click.
     */
    private boolean dragging;
    private int lastRawX;
    private int lastRawY;
    private void initPosition() {
        CommonUtils.dip2px(getContext(),44);
        screenWidth = CommonUtils.getMobileWidth(getContext());
        halfScreenWidth = screenWidth / 2;
        screenHeight = CommonUtils.getMobileHeight(getContext());
        // The cast needs the view's context to be an Activity; any other context throws here
        // during construction.
        statusBarHeight = CommonUtils.getStatusHeight((Activity)getContext());

        setY(screenHeight / 2);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        Logger2.logI("rawX====" + rawX + "rawY====" + rawY);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // A press is no drag until it moves, so it reaches the base view and can click.
                dragging = false;
                // Stops the parent from intercepting the following moves, so a drag inside a
                // scrolling parent keeps moving this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastRawX = rawX;
                lastRawY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                Logger2.logI("getX=" + getX() + "；screenWidthHalf="
                        + halfScreenWidth);
                // The side is chosen from where the finger is lifted, not from the view's
                // position. Example: width 1080 gives a half of 540; lifting at x 600 with a
                // 100-wide view at x 700 moves it by 1080 - 100 - 700 = 280, ending at 980.
                if (rawX >= halfScreenWidth) {

                    animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).xBy(screenWidth - getWidth() -  getX()).start();

                } else {
                    // The left side uses an absolute animation from the current x to 0.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                            this, "x", getX(), 0);
                    objectAnimator.setInterpolator(new DecelerateInterpolator());
                    objectAnimator.setDuration(500);
                    objectAnimator.start();
                }


                break;
            case MotionEvent.ACTION_MOVE:

                dragging = true;
                int dx = rawX - lastRawX;
                int dy = rawY - lastRawY;

                //移动中动态设置位置
                int distance = (int) Math.sqrt(dx * dx + dy * dy);
                // The distance is zero only when both deltas are zero; such a move neither counts
                // as a drag nor updates the last position.
                if (distance == 0) {
                    dragging = false;
                    break;

                }
                float x = getX() + dx;
                float y = getY() + dy;
                //检测是否到达边缘 左上右下
                x = x < 0 ? 0 : x > screenWidth - getWidth() ? screenWidth - getWidth() : x;
                // The top stops at the status bar height and the bottom at the screen height, so
                // the view never sits under the status bar.
                if (y < statusBarHeight) {

                    y = statusBarHeight;
                } else if (y + getHeight() > screenHeight) {
                    y = screenHeight - getHeight();

                }

                setX(x);
                setY(y);
                // Stored after the move so the next delta is measured from this event.
                lastRawX = rawX;
                lastRawY = rawY;



                break;

        }



        return dragging || super.onTouchEvent(event);
    }
}
