/*
 * Base activity that places each subclass layout inside a shared frame and can register with the
 * default EventBus for its lifetime. It also offers a hook that runs before finishing and inflates
 * a loading view on first use.
 */
package com.talnetec.ixvaren.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;

import com.githang.statusbar.StatusBarCompat;
import com.talnetec.ixvaren.R;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected LinearLayout llContentContainer;
    private SimpleLoadingView waitingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses opt in by overriding needRegisterEventBus. It must return the same value here
        // and in onDestroy so registration and unregistration stay paired, and EventBus rejects a
        // subscriber class that has no subscriber methods.
        if (needRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The shared activity_base layout is set instead of the given one. The given layout is
        // then inflated and added to the content container, filling the parent.
        super.setContentView(R.layout.activity_base);
        llContentContainer = (LinearLayout) findViewById(R.id.base_content_container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View childViews = View.inflate(this, layoutResID, null);
        llContentContainer.addView(childViews, params);

        //适配沉浸式状态栏
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }



    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (needRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void finish() {
        // Runs the subclass hook before the activity actually finishes.
        onPreFinish();
        super.finish();
    }

    protected void onPreFinish() {

    }

    protected boolean needRegisterEventBus() {
        return false;
    }

    @Override
    public void onClick(View view) {

    }

    public SimpleLoadingView getSimpleLoadingView() {
        // A ViewStub can be inflated only once, so the loading view is cached after the first call
        // and later calls return it directly.
        if(waitingView == null) {
            ViewStub viewStub = (ViewStub)findViewById(R.id.waiting_view_stub);
            viewStub.inflate();
            waitingView =  (SimpleLoadingView)findViewById(SimpleLoadingView.ID);
        }
        return waitingView;
    }
}
