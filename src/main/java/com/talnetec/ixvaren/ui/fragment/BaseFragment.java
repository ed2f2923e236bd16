/*
 * Base for fragments that inflate their layout from getContentViewID. Subclasses can opt in to the
 * default EventBus for the fragment's whole life, from onCreate to onDestroy. findViewById
 * searches the inflated layout, so it works only after onCreateView.
 */
package com.talnetec.ixvaren.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;

import com.talnetec.ixvaren.ui.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * A fragment showing the layout getContentViewID names, with EventBus registration opt-in as in
 * BaseActivity.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in onCreateView and null before it, so findViewById must not be called earlier.
     */
    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Register and unregister are both gated on needRegisterEventBus, so its result must stay
        // the same for the fragment's whole life.
        if (needRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager attaches the returned view.
        contentView = inflater.inflate(getContentViewID(), container, false);
        return contentView;
    }

    @Override
    public void onDestroy() {
        if (needRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Looks in this fragment's own layout.
     */
    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    /**
     * The loading view of the hosting BaseActivity.
     */
    public SimpleLoadingView getWaitView() {
        // The host activity must be a BaseActivity, or the cast throws ClassCastException.
        return ((BaseActivity) getActivity()).getSimpleLoadingView();
    }

    protected abstract int getContentViewID();

    protected boolean needRegisterEventBus() {
        return false;
    }
}
