package com.talnetec.ixvaren.ui.main;

import android.content.Context;

import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.fragment.BaseFragment;

/**
 * A tab of the main screen. MainTabManager shows its getNewMessageCount as the tab's badge and
 * calls autoRefresh when the tab is tapped while already showing.
 */
public abstract class BaseMainTabFragment extends BaseFragment {
    protected MainActivity mainAct;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainAct = (MainActivity) context;
    }

    public MainActivity getAct() {
        return mainAct;
    }

    /**
     * 0 hides the badge.
     */
    public int getNewMessageCount() {
        return 0;
    }

    public abstract void autoRefresh();
}
