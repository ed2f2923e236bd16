package cn.ixvaren.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager for zoomable pictures: a pinch on a PhotoView can hand ViewPager a pointer index
 * it no longer knows, and the IllegalArgumentException that follows is dropped with the event.
 */
public class HackyViewPager extends ViewPager
{
    public HackyViewPager(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev)
    {
        try
        {
            return super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }
}
