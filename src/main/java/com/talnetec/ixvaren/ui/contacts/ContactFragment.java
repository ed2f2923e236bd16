/*
 * Shows the contacts tab as a list with a header and a stack of pushed levels. The header holds
 * one tappable row per search category, grouped with spacers, plus a search row. Below it sit
 * recent contacts, loaded off the main thread. A tap builds arguments and pushes a NodeFragment or
 * SearchUserFragment into the child container, and a NodeFragment's own struct taps push further
 * levels through the same method. fragmentCache mirrors that stack. The header-left button becomes
 * a Back button on the first push and is cleared when doBack pops the last level.
 */
package com.talnetec.ixvaren.ui.contacts;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.SoftInputUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.local.data.RecentlyContactDao;
import com.talnetec.ixvaren.model.Struct;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.contacts.model.ContactsSearchCategory;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;
import com.talnetec.ixvaren.ui.message.fragment.NodeFragment;
import com.talnetec.ixvaren.ui.message.fragment.SearchUserFragment;
import com.talnetec.ixvaren.ui.my.ContactActivity;
import com.talnetec.ixvaren.util.ShowQuickActionWindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts tab: the browsing of ContactActivity (ways of finding people, search, recent
 * contacts; each choice pushes a level) as a tab, where Back pops a level.
 */
public class ContactFragment extends BaseMainTabFragment implements View.OnClickListener {
    /**
     * Pushed levels in push order, with the last one on top; empty means the tab shows only its
     * own list. Only showNextFragment adds to it and only doBack removes from it.
     */
    private final List<NodeFragment> fragmentCache = new ArrayList<>();
    private TextView tvHeaderLeft;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than earlier because BaseFragment's findViewById
        // searches the content view, which exists only after onCreateView.
        tvHeaderLeft = (TextView) findViewById(R.id.header_left);
        tvHeaderLeft.setOnClickListener(this);
        findViewById(R.id.tv_sign_or_ctr).setOnClickListener(this);

        // Inflated without a parent so it can be given to the ListView as a header; the category
        // rows go into its container.
        LinearLayout headerView = (LinearLayout) View.inflate(getAct(), R.layout.contacts_fragment_list_view_header, null);
        LinearLayout llCategoryContainer = (LinearLayout) headerView.findViewById(R.id.ll_category_container);
        List<List<ContactsSearchCategory>> categoryListGroup = ContactsSearchCategory.getCategoryListGroup();
        // A spacer goes before every group except the first, never between rows of one group: with
        // the four groups from getCategoryListGroup that makes three spacers.
        for (int i = 0; i < categoryListGroup.size(); i++) {
            if (i != 0) {
                llCategoryContainer.addView(View.inflate(getAct(), R.layout.contacts_fragment_list_view_header_item_space, null));
            }
            for (ContactsSearchCategory category : categoryListGroup.get(i)) {
                View item = View.inflate(getAct(), R.layout.contacts_fragment_list_view_header_item, null);
                item.setBackgroundResource(category.getItemBgId());
                // The view id is the category's own; the tag carries the category itself, and
                // onClick checks the tag before any id.
                item.setId(category.getItemViewId());
                item.setTag(category);
                ((ImageView) item.findViewById(R.id.iv_item_icon)).setImageResource(category.getIconId());
                ((TextView) item.findViewById(R.id.tv_item_name)).setText(category.getNameId());
                // 15 dp left and right, 5 dp top and bottom, converted to pixels for the screen
                // density.
                item.setPadding(DensityUtil.dip2px(getAct(), 15), DensityUtil.dip2px(getAct(), 5), DensityUtil.dip2px(getAct(), 15), DensityUtil.dip2px(getAct(), 5));
                item.setOnClickListener(this);
                llCategoryContainer.addView(item);
            }
        }
        headerView.findViewById(R.id.ll_search_user).setOnClickListener(this);
        ((TextView) headerView.findViewById(R.id.tv_search_user)).setHint(R.string.search_user);
        final ListView lvContact = (ListView) findViewById(R.id.lv_contact);
        // The header is attached to the list view itself here, before onPostExecute sets the
        // adapter.
        lvContact.addHeaderView(headerView);

        // Recent contacts are read from the local store in doInBackground, and onPostExecute hands
        // the result to the list.
        new EasyLocalTask<Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... params) {
                return RecentlyContactDao.getInstance().getContactList();
            }

            @Override
            protected void onPostExecute(List<User> result) {
                // Setting the adapter leaves the header in place, since it belongs to the list
                // view, not the adapter.
                lvContact.setAdapter(new ContactAdapterInTab(getAct(), result));
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Every push starts in SHOW_USER_DETAIL_MODE; showNextFragment then adds for_choose_user
        // as false.
        Bundle bundle = new Bundle();
        bundle.putInt("contact_mode", ContactActivity.SHOW_USER_DETAIL_MODE);
        // Category rows are matched by tag first, so a category row never reaches the id checks
        // below.
        if (v.getTag() instanceof ContactsSearchCategory) {
            String key = ((ContactsSearchCategory) v.getTag()).getKey();
            // With a null key the level is opened from a Struct built with two nulls and true, and
            // no find_type is put.
            if (key == null) {  // 关注圈
                bundle.putSerializable("struct", new Struct(null, null, true));
            } else {
                bundle.putString("find_type", key);
            }
            showNextFragment(bundle, new NodeFragment());
        } else if (v.getId() == R.id.ll_search_user) {
            showNextFragment(bundle, new SearchUserFragment());
        } else if (v.getId() == R.id.header_left) {
            // Back from the header button; a false result, with nothing pushed, is simply ignored
            // here.
            doBack();
        } else if (v.getId() == R.id.tv_sign_or_ctr) {
            // Opens the quick action grid anchored at the tapped view.
            ShowQuickActionWindowUtil.showQuickActionWindowGridStyle(mainAct, v);
        }
    }

    /**
     * Pushes one level. It marks the level as not choosing users, wires its struct taps to push a
     * further level, and adds it above the previous ones.
     */
    private void showNextFragment(Bundle bundle, NodeFragment fragment) {
        bundle.putBoolean("for_choose_user", false);
        fragment.setArguments(bundle);
        fragment.setOnClickStructListener(new NodeFragment.onClickStructListener() {
            @Override
            public void onClickStruct(Struct cuStruct, String find_type) {
                Bundle bundle = new Bundle();
                bundle.putString("find_type", find_type);
                bundle.putInt("contact_mode", ContactActivity.SHOW_USER_DETAIL_MODE);
                bundle.putSerializable("struct", cuStruct);
                showNextFragment(bundle, new NodeFragment());
            }
        });
        // Only the first push turns the header-left text into a Back button with its icon; later
        // pushes leave it as it is.
        if (fragmentCache.isEmpty()) {
            tvHeaderLeft.setText(R.string.back);
            Drawable drawable = getResources().getDrawable(R.drawable.btn_return_white_selector);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvHeaderLeft.setCompoundDrawables(drawable, null, null, null);
        }
        // Recorded before the transaction so doBack always finds the level it must remove.
        fragmentCache.add(fragment);
        // add rather than replace: earlier levels stay in the container underneath, and doBack
        // removes only the top one.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right, R.anim.right_to_left, R.anim.left_to_right)
                .add(R.id.fl_fragemnt_container, fragment).commit();
    }

    /**
     * Pops a level; false at the first level, where Back is the main screen's.
     */
    public boolean doBack() {
        if (fragmentCache.isEmpty()) {
            return false;
        }
        // Uses the same four animations as the push.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right, R.anim.right_to_left, R.anim.left_to_right);
        // Takes the top level out of the cache and removes that same fragment from the container.
        ft.remove(fragmentCache.remove(fragmentCache.size() - 1)).commit();
        // Popping the last level restores the header-left to no text and no icon.
        if (fragmentCache.isEmpty()) {
            tvHeaderLeft.setText("");
            tvHeaderLeft.setCompoundDrawables(null, null, null, null);
        }
        // Hides any keyboard a popped level may have left open.
        SoftInputUtil.hideSoftKeyboard(tvHeaderLeft);
        return true;
    }

    @Override
    protected int getContentViewID() {
        // The layout BaseFragment inflates, and the one that holds header_left, tv_sign_or_ctr,
        // lv_contact and the fragment container.
        return R.layout.fragment_contacts;
    }

    /**
     * Does nothing; recent contacts are loaded once in onActivityCreated.
     */
    @Override
    public void autoRefresh() {
    }
}
