package com.talnetec.ixvaren.ui.contacts;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;

/**
 * The contacts tab.
 */
public class ContactFragment extends BaseMainTabFragment {

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_contacts;
    }

    /**
     * Returns true when Back was used inside the tab; false leaves it to the main screen.
     */
    public boolean doBack() {
        return false;
    }

    @Override
    public void autoRefresh() {
    }
}
