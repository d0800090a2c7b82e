// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), served by no registry: a frame that
// takes over the activity's content and holds a left and a right sidebar, opened by toggle() or a horizontal swipe.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Mode with a secondary (right) sidebar besides the left one. */
    public static final int LEFT_RIGHT = 2;
    /** Touch mode in which a swipe anywhere on the content opens a sidebar. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** attachToActivity style: the activity's content view slides, not the whole window. */
    public static final int SLIDING_CONTENT = 1;

    /** Holds the activity's content; it slides aside while a sidebar shows. */
    private final FrameLayout above;
    private final int touchSlop;
    /** Width of the strip of content left in view beside an open sidebar; a touch there closes it. */
    private final int contentMargin;
    private View menu;
    private View secondaryMenu;
    private View shownMenu;
    private int mode;
    private int touchModeAbove;
    private float downX;
    private float downY;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        above = new FrameLayout(context);
        addView(above);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        contentMargin = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    /** Moves the activity's content views into this view and puts this view in their place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this);
    }

    public void setMenu(int layout) {
        menu = addMenu(layout, 0, contentMargin);
    }

    public void setSecondaryMenu(int layout) {
        secondaryMenu = addMenu(layout, contentMargin, 0);
    }

    /** Closes the open sidebar, or opens the left one when none is open. */
    public void toggle() {
        show(shownMenu != null ? null : menu);
    }

    private View addMenu(int layout, int leftMargin, int rightMargin) {
        View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = leftMargin;
        params.rightMargin = rightMargin;
        view.setVisibility(GONE);
        addView(view, params);
        return view;
    }

    /** Shows the given sidebar (null: none) and slides the content away from it. */
    private void show(View sidebar) {
        if (shownMenu != null) {
            shownMenu.setVisibility(GONE);
        }
        shownMenu = sidebar;
        int offset = getWidth() - contentMargin;
        above.setTranslationX(sidebar == null ? 0 : sidebar == menu ? offset : -offset);
        if (sidebar != null) {
            sidebar.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return shownMenu != null && !onShownMenu(ev);
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (shownMenu != null) {
                if (isSwipe(ev) || !onShownMenu(ev)) {
                    show(null);
                }
            } else if (isSwipe(ev)) {
                // A swipe to the right opens the left sidebar, one to the left the right sidebar.
                show(ev.getX() > downX ? menu : mode == LEFT_RIGHT ? secondaryMenu : null);
            }
        }
        return true;
    }

    /** A mainly horizontal drag beyond the touch slop; with no sidebar open only in TOUCHMODE_FULLSCREEN. */
    private boolean isSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return (shownMenu != null || touchModeAbove == TOUCHMODE_FULLSCREEN)
                && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    private boolean onShownMenu(MotionEvent ev) {
        return ev.getX() >= shownMenu.getLeft() && ev.getX() < shownMenu.getRight();
    }
}
