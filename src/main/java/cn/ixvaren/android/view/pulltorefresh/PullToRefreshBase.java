/*
 * A vertical LinearLayout holds a header above the refreshable view that a subclass creates. Touch
 * interception starts a drag only on a downward move past the touch slop while
 * isReadyForPullStart() holds. onTouchEvent then sizes the header from the pull and, on a release
 * at or past refreshHeight, enters the refreshing state and calls the listener. refreshing stays
 * set until onRefreshComplete(), and while it is set no new drag can start.
 */
package cn.ixvaren.android.view.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.R;

/**
 * A view that refreshes when pulled down from its top. While pulling, a loading layout grows
 * above the refreshable view; released far enough, it stays and spins until onRefreshComplete().
 * Views a layout declares inside it go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
    /**
     * The header moves half as far as the finger.
     */
    private static final float FRICTION = 2f;

    public interface OnRefreshListener2<V extends View>
    {
        /**
         * Called when a released pull or setRefreshingFromStart() starts a refresh; the header
         * keeps spinning until onRefreshComplete() is called.
         */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final LoadingLayout header;
    private final T refreshableView;
    private final int touchSlop;
    private final int refreshHeight;
    private OnRefreshListener2<T> listener;
    /**
     * Set from the start of a refresh until onRefreshComplete(); it blocks new drags and, unless
     * scrolling while refreshing is enabled, all touches.
     */
    private boolean refreshing;
    private boolean scrollingWhileRefreshingEnabled;
    /**
     * Whether the current gesture belongs to this view rather than to the refreshable view.
     */
    private boolean beingDragged;
    private float initialY;

    public PullToRefreshBase(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, which is both the header's refreshing height and the pull needed to
        // refresh; at density 2.0 it is 120.
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context);
        header.setVisibility(GONE);
        // super.addView skips the override below, which would send the header into the refreshable
        // view; index -1 appends, so the header is the first child and sits on top.
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight));
        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 gives the refreshable view whatever space the header leaves, so
        // it shrinks as the header grows.
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows its top, so a pull down means refresh.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Children a layout declares land in the refreshable view; T must then be a ViewGroup, or the
     * cast throws.
     */
    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params)
    {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public T getRefreshableView()
    {
        return refreshableView;
    }

    public void setOnRefreshListener(final OnRefreshListener2<T> listener)
    {
        this.listener = listener;
    }

    public LoadingLayout getLoadingLayoutProxy()
    {
        return header;
    }

    /**
     * Whether the refreshable view can be scrolled while a refresh runs; if not, touches are
     * swallowed until it ends.
     */
    public void setScrollingWhileRefreshingEnabled(final boolean enabled)
    {
        scrollingWhileRefreshingEnabled = enabled;
    }

    /**
     * Shows the refreshing header at the top and tells the listener, as a pull down would.
     */
    public void setRefreshingFromStart()
    {
        refreshing = true;
        header.showRefreshing(refreshHeight);
        if (listener != null)
        {
            listener.onPullDownToRefresh(this);
        }
    }

    /**
     * The listener is not called; the header stops spinning and goes away.
     */
    public void onRefreshComplete()
    {
        refreshing = false;
        header.hide();
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev)
    {
        if (refreshing && !scrollingWhileRefreshingEnabled)
        {
            // Returning true takes every touch from the refreshable view, and onTouchEvent
            // consumes it.
            return true;
        }
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Recomputed on each move, so it holds only while the finger sits more than
                // touchSlop below initialY and the top is showing; with a slop of 16, a 20 px pull
                // at the top intercepts.
                beingDragged = !refreshing && ev.getY() - initialY > touchSlop && isReadyForPullStart();
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev)
    {
        if (refreshing && !scrollingWhileRefreshingEnabled)
        {
            return true;
        }
        if (!beingDragged)
        {
            return false;
        }
        // Half the finger's travel, never below 0: 300 px down at FRICTION 2 gives 150, which at a
        // refreshHeight of 120 shows the release label.
        int pulled = (int) Math.max(0, (ev.getY() - initialY) / FRICTION);
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_MOVE:
                header.showPulling(pulled, pulled >= refreshHeight);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                // A cancelled gesture never refreshes, however far it was pulled.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= refreshHeight)
                {
                    setRefreshingFromStart();
                }
                else
                {
                    header.hide();
                }
                break;
        }
        return true;
    }

    /**
     * The header: the loading picture beside a line saying what a release will do.
     */
    public static class LoadingLayout extends LinearLayout
    {
        private final ImageView ivLoading;
        private final TextView tvLabel;

        LoadingLayout(final Context context)
        {
            super(context);
            setGravity(Gravity.CENTER);
            ivLoading = new ImageView(context);
            addView(ivLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tvLabel = new TextView(context);
            tvLabel.setPadding(20, 0, 0, 0);
            addView(tvLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        public void setLoadingDrawable(final Drawable drawable)
        {
            ivLoading.setImageDrawable(drawable);
        }

        void showPulling(final int height, final boolean releaseToRefresh)
        {
            tvLabel.setText(releaseToRefresh ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
            setHeight(height);
        }

        void showRefreshing(final int height)
        {
            tvLabel.setText(R.string.pull_to_refresh_refreshing_label);
            setHeight(height);
            // One full turn about the picture's center each second, repeating until hide() clears
            // it.
            RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            spin.setDuration(1000);
            spin.setRepeatCount(Animation.INFINITE);
            spin.setInterpolator(new LinearInterpolator());
            ivLoading.startAnimation(spin);
        }

        void hide()
        {
            ivLoading.clearAnimation();
            setVisibility(GONE);
        }

        private void setHeight(final int height)
        {
            // The layout params exist because the header was added to its parent at construction.
            getLayoutParams().height = height;
            setVisibility(VISIBLE);
            requestLayout();
        }
    }
}
