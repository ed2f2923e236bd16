/*
 * Supplies a plain ScrollView as the refreshable view and counts it as ready to pull only at its
 * very top.
 */
package cn.ixvaren.android.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that refreshes when pulled down at its top.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView>
{
    public PullToRefreshScrollView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(final Context context, final AttributeSet attrs)
    {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullStart()
    {
        // With any scroll offset, a downward pull scrolls the content back up instead of
        // refreshing.
        return getRefreshableView().getScrollY() == 0;
    }
}
