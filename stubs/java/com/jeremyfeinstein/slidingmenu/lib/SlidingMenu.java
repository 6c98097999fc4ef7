// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu, not served here): a small working
// replacement. It takes over the activity's content view; the menu layout is really shown beside the
// content (the content slides right, leaving the behind offset of it visible) and hidden again. No
// touch gestures.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout mMenuContainer;
    private final FrameLayout mContentContainer;
    private Activity mActivity;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
    private int mSlideStyle = SLIDING_CONTENT;
    private int mBehindOffset;
    private float mFadeDegree;
    private boolean mSlidingEnabled = true;
    private boolean mMenuShowing;

    public SlidingMenu(Context context) {
        super(context);
        // The containers carry ids so that a <fragment> in the menu layout has a parent with an id.
        mMenuContainer = new FrameLayout(context);
        mMenuContainer.setId(View.generateViewId());
        mMenuContainer.setOutlineProvider(ViewOutlineProvider.BOUNDS);
        mMenuContainer.setVisibility(View.INVISIBLE);
        addView(mMenuContainer, new LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        mContentContainer = new FrameLayout(context);
        mContentContainer.setId(View.generateViewId());
        addView(mContentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        // Ignored: the menu always opens on the left, where the library also supports RIGHT and
        // LEFT_RIGHT.
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    /** The shadow's width becomes the menu's elevation. */
    public void setShadowWidthRes(int resId) {
        mMenuContainer.setElevation(getResources().getDimensionPixelSize(resId));
    }

    /** How much of the content stays visible beside the open menu: the menu is the width less this. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        // Kept only; this stub draws no fade as the menu opens.
        mFadeDegree = degree;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    /** Moves the children of the activity's content view into this menu's content, and puts this there. */
    public void attachToActivity(Activity activity, int slideStyle) {
        mActivity = activity;
        mSlideStyle = slideStyle;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            mContentContainer.addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu with the activity's inflater, so that its <fragment>s are really created. */
    public void setMenu(int layoutResId) {
        LayoutInflater inflater = mActivity != null ? mActivity.getLayoutInflater() : LayoutInflater.from(getContext());
        mMenuContainer.removeAllViews();
        inflater.inflate(layoutResId, mMenuContainer, true);
    }

    public void showMenu() {
        setMenuShowing(true);
    }

    public void toggle() {
        setMenuShowing(!mMenuShowing);
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    /**
     * Shows or hides at once; the library animates the slide.
     */
    private void setMenuShowing(boolean showing) {
        mMenuShowing = showing;
        mMenuContainer.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
        mContentContainer.setTranslationX(showing ? mMenuContainer.getWidth() : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMenuContainer.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mContentContainer.setTranslationX(mMenuShowing ? mMenuContainer.getWidth() : 0);
    }
}
