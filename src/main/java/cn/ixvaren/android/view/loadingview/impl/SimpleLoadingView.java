package cn.ixvaren.android.view.loadingview.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.ixvaren.R;

/**
 * A spinner over the screen while something loads. It carries its own id (ID), so a layout that
 * names the class finds it by that id; it starts hidden.
 */
public class SimpleLoadingView extends FrameLayout
{
    public static final int ID = R.id.simple_loading_view;

    public SimpleLoadingView(final Context context)
    {
        this(context, null);
    }

    public SimpleLoadingView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        setId(ID);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void show()
    {
        setVisibility(VISIBLE);
    }

    public void hide()
    {
        setVisibility(GONE);
    }
}
