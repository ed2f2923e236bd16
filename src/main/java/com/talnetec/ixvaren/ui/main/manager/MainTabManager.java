package com.talnetec.ixvaren.ui.main.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.oa.OAFragment1;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.contacts.ContactFragment;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;
import com.talnetec.ixvaren.ui.main.model.MainTabItemTag;
import com.talnetec.ixvaren.ui.message.MessageFragment;
import com.talnetec.ixvaren.ui.my.MyFragment;

import java.util.EnumMap;
import java.util.Map;

/**
 * The main screen's tab bar and the fragment behind each tab. All tab fragments are added at
 * setup and shown or hidden on switching, so each keeps its state and can update its badge while
 * hidden. A tab without a fragment class shows an empty page.
 */
public class MainTabManager implements View.OnClickListener {
    private MainActivity act;
    private Map<MainTabItemTag, Tab> tabs = new EnumMap<>(MainTabItemTag.class);
    private MainTabItemTag currentTag;

    public MainTabManager(MainActivity act) {
        this.act = act;
    }

    /**
     * Needs activity_main to be set.
     */
    public void setupTabs() {
        addTab(MainTabItemTag.MESSAGE, R.string.main_tab_message, R.drawable.main_tab_message_selector, MessageFragment.class);
        addTab(MainTabItemTag.CONTACT, R.string.main_tab_contact, R.drawable.main_tab_contact_selector, ContactFragment.class);
        addTab(MainTabItemTag.APP, R.string.main_tab_app, R.drawable.main_tab_app_selector, OAFragment1.class);
        addTab(MainTabItemTag.PROFILE, R.string.main_tab_my, R.drawable.main_tab_my_selector, MyFragment.class);
    }

    private void addTab(MainTabItemTag tag, int nameRes, int iconRes, Class<? extends BaseMainTabFragment> fragmentClass) {
        LinearLayout tabBar = (LinearLayout) act.findViewById(R.id.ll_main_tab_bar);
        View view = LayoutInflater.from(act).inflate(R.layout.item_main_tab, tabBar, false);
        ((ImageView) view.findViewById(R.id.iv_main_tab_icon)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.tv_main_tab_name)).setText(nameRes);
        view.setTag(tag);
        view.setOnClickListener(this);
        tabBar.addView(view);

        Tab tab = new Tab(view);
        if (fragmentClass != null) {
            FragmentManager fm = act.getSupportFragmentManager();
            // A fragment the activity restored keeps its place.
            Fragment fragment = fm.findFragmentByTag(tag.name());
            if (fragment == null) {
                fragment = fm.getFragmentFactory().instantiate(act.getClassLoader(), fragmentClass.getName());
                fm.beginTransaction().add(R.id.fl_main_tab_content, fragment, tag.name()).hide(fragment).commit();
            }
            tab.fragment = (BaseMainTabFragment) fragment;
        }
        tabs.put(tag, tab);
    }

    public void switchTab(MainTabItemTag tag) {
        FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
        for (Map.Entry<MainTabItemTag, Tab> entry : tabs.entrySet()) {
            Tab tab = entry.getValue();
            boolean selected = entry.getKey() == tag;
            tab.view.setSelected(selected);
            if (tab.fragment != null) {
                if (selected) {
                    ft.show(tab.fragment);
                } else {
                    ft.hide(tab.fragment);
                }
            }
        }
        ft.commit();
        currentTag = tag;
    }

    /**
     * Null when no tab is showing or the current tab has no fragment.
     */
    public BaseMainTabFragment getCurrentFragment() {
        return currentTag == null ? null : tabs.get(currentTag).fragment;
    }

    /**
     * Redraws the tab's badge from its fragment's new message count; a fragment whose view is not
     * built yet counts nothing.
     */
    public void updateOneTabView(MainTabItemTag tag) {
        Tab tab = tabs.get(tag);
        int count = tab.fragment != null && tab.fragment.getView() != null ? tab.fragment.getNewMessageCount() : 0;
        TextView tvBadge = (TextView) tab.view.findViewById(R.id.tv_main_tab_badge);
        tvBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        tvBadge.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    @Override
    public void onClick(View v) {
        MainTabItemTag tag = (MainTabItemTag) v.getTag();
        if (tag == currentTag) {
            if (getCurrentFragment() != null) {
                getCurrentFragment().autoRefresh();
            }
        } else {
            switchTab(tag);
        }
    }

    private static class Tab {
        View view;
        BaseMainTabFragment fragment;

        Tab(View view) {
            this.view = view;
        }
    }
}
