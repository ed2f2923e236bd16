/*
 * Shows a contact list whose header holds category entries, a search entry and a recent-contacts
 * section, and pushes browsing pages over that list as fragments. Choosing a category or the
 * search entry adds a NodeFragment to one container. Each fragment's struct click adds another
 * one, so fragmentCache grows as a stack that the header-left view and the back key pop one at a
 * time. The mode read from the "contact_mode" extra goes into every fragment bundle. It also
 * decides the search hint, whether the recent-contacts section shows, and whether the loaded
 * recent contacts are used.
 */
package com.talnetec.ixvaren.ui.my;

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
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.contacts.ContactAdapterInTab;
import com.talnetec.ixvaren.ui.contacts.model.ContactsSearchCategory;
import com.talnetec.ixvaren.ui.message.fragment.NodeFragment;
import com.talnetec.ixvaren.ui.message.fragment.SearchUserFragment;
import com.talnetec.ixvaren.util.ShowQuickActionWindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 对用户信息进行选择或者查看时候使用
 */
public class ContactActivity extends BaseActivity {

    // 当前模式;0 点击用户，进去用户详情
    public static final int SHOW_USER_DETAIL_MODE = 0;
    // 当前模式：选择辅导员
    public static final int SINGLE_SELECTED_FOR_INSTRUCTOR_MODE = 1;
    // 当前模式：选择班主任
    public static final int SINGLE_SELECTED_FOR_HEAD_TEACHER_MODE = 2;
    // 当前模式
    private int currentMode;
    /**
     * Stays null until getRecentContact finishes, because it is built in onPostExecute.
     */
    private ContactAdapterInTab adapter;

    /**
     * 缓存fragment栈
     */
    private List<NodeFragment> fragmentCache = new ArrayList<>();

    /**
     * Every pushed fragment is added to this one container, so they stack over each other and over
     * the list.
     */
    private static final int FRAGMENT_CONTAINER_ID = R.id.fl_fragemnt_container;

    private ListView lvContact;
    private View  headerRight;
    private TextView  tvHeaderLeft;
    /**
     * Assigned only in onPostExecute; in the selection modes it is an empty list rather than the
     * loaded contacts.
     */
    private List<User> recentContactList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contacts);
        // init adds the header view to lvContact, so the header is in place before
        // getRecentContact later sets the adapter.
        init();
        getRecentContact();
    }

    private void init() {
        // A missing extra falls back to SHOW_USER_DETAIL_MODE.
        currentMode = getIntent().getIntExtra("contact_mode", SHOW_USER_DETAIL_MODE);
        tvHeaderLeft = (TextView) findViewById(R.id.header_left);
        tvHeaderLeft.setVisibility(View.VISIBLE);
        lvContact = (ListView) findViewById(R.id.lv_contact);
        setHeaderView();
        // The activity itself is the listener; onClick maps header_left to doBack, the same path
        // the back key takes.
        tvHeaderLeft.setOnClickListener(this);
        headerRight = findViewById(R.id.tv_sign_or_ctr);

        // The right header view opens a grid-style quick action window anchored at the clicked
        // view.
        headerRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ShowQuickActionWindowUtil.showQuickActionWindowGridStyle(ContactActivity.this, v);

            }
        });
    }

    /**
     * 列表头部：分类、搜索入口、最近联系人
     */
    private void setHeaderView() {
        // Inflated with no parent; it gets its layout params from the ListView when addHeaderView
        // adds it.
        LinearLayout headerView = (LinearLayout) View.inflate(this,
                R.layout.contacts_fragment_list_view_header, null);

        //设置分类
        List<List<ContactsSearchCategory>> categoryListGroup = ContactsSearchCategory.getCategoryListGroup();
        LinearLayout llCategoryContainer = (LinearLayout) headerView.findViewById(R.id.ll_category_container);
        // A spacer goes before every group except the first, so three groups give two spacers
        // between their items.
        for (int i = 0; i < categoryListGroup.size(); i++) {
            List<ContactsSearchCategory> categoryList = categoryListGroup.get(i);
            if (i != 0) {
                View emptyView = View.inflate(this, R.layout.contacts_fragment_list_view_header_item_space, null);
                llCategoryContainer.addView(emptyView);
            }
            for (int j = 0; j < categoryList.size(); j++) {
                ContactsSearchCategory category = categoryList.get(j);
                View categoryView = genHeaderViewItem(category);
                llCategoryContainer.addView(categoryView);
            }
        }
        //设置搜索人
        View searchUser = headerView.findViewById(R.id.ll_search_user);
        // Handled in onClick through the ll_search_user id, which opens SearchUserFragment.
        searchUser.setOnClickListener(this);
        TextView tvSearchUser = (TextView) headerView.findViewById(R.id.tv_search_user);
        LinearLayout reContact = (LinearLayout) headerView.findViewById(R.id.ll_recently_contact);
        // Both selection modes change the hint and hide recent contacts, which matches
        // getRecentContact giving those modes an empty list.
        if (this.currentMode == SINGLE_SELECTED_FOR_INSTRUCTOR_MODE
                || this.currentMode == SINGLE_SELECTED_FOR_HEAD_TEACHER_MODE) {
            tvSearchUser.setHint(R.string.personal_profile_select_header_hint);
            reContact.setVisibility(View.GONE);
        } else {
            tvSearchUser.setHint(R.string.search_user);
            reContact.setVisibility(View.VISIBLE);
        }
        // 添加header至ListView
        lvContact.addHeaderView(headerView);
    }

    /**
     * 设置每个分类的东西
     */
    private View genHeaderViewItem(ContactsSearchCategory category) {
        View view = View.inflate(this, R.layout.contacts_fragment_list_view_header_item, null);
        view.setBackgroundResource(category.getItemBgId());
        // The category's view id lets onClick dispatch by id, and the tag keeps the category so
        // its key can be read back there.
        view.setId(category.getItemViewId());
        view.setTag(category);
        ImageView itemIcon = (ImageView) view.findViewById(R.id.iv_item_icon);
        itemIcon.setImageResource(category.getIconId());
        TextView itemName = (TextView) view.findViewById(R.id.tv_item_name);
        itemName.setText(category.getNameId());
        view.setOnClickListener(this);

        // 15dp horizontal and 5dp vertical padding, converted to pixels for the screen density.
        int leftPadding = DensityUtil.dip2px(this, 15);
        int topPadding = DensityUtil.dip2px(this, 5);
        view.setPadding(leftPadding, topPadding, leftPadding, topPadding);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_find_stu_by_class:
            case R.id.item_find_tec_by_college:
            case R.id.item_find_tec_by_dept:
            case R.id.item_find_stu_by_course:
            case R.id.item_find_from_my_teacher:// 老师
            case R.id.item_find_from_my_colleague:
            case R.id.item_find_from_my_fellows:
            case R.id.item_find_from_my_roommates: // 从室友中找
            case R.id.item_find_from_same_class: { // 从同个行政班中找
                // The tag set in genHeaderViewItem supplies the find_type key that tells the new
                // fragment what to list.
                ContactsSearchCategory category = (ContactsSearchCategory) v.getTag();
                Bundle mBundle = new Bundle();
                mBundle.putInt("contact_mode", this.currentMode);
                mBundle.putString("find_type", category.getKey());
                NodeFragment subFragment = new NodeFragment();
                showNextFragment(mBundle, subFragment);
            }
            break;
            case R.id.header_left:
                doBack();
                break;
            case R.id.ll_search_user: {// 搜索
                Bundle mBundle = new Bundle();
                mBundle.putInt("contact_mode", this.currentMode);
                // SearchUserFragment is pushed as a NodeFragment, so it joins the same stack and
                // gets the same struct listener.
                NodeFragment subFragment = new SearchUserFragment();
                showNextFragment(mBundle, subFragment);
            }
            break;
            case R.id.item_find_from_follow_and_group: {// 关注圈
                Bundle mBundle = new Bundle();
                // Follow-circle browsing gets no find_type; it starts from a root Struct built
                // with null fields and a true flag.
                Struct rootStruct = new Struct(null, null, true);
                mBundle.putInt("contact_mode", this.currentMode);
                mBundle.putSerializable("struct", rootStruct);
                NodeFragment subFragment = new NodeFragment();
                showNextFragment(mBundle, subFragment);
            }
            break;
        }
    }

    /**
     * 显示下一页Fragment
     */
    public void showNextFragment(Bundle mBundle, NodeFragment fragment) {
        // Every pushed fragment gets for_choose_user set to false, which overwrites any value the
        // caller put in the bundle.
        mBundle.putBoolean("for_choose_user", false);
        fragment.setArguments(mBundle);
        // Clicking a struct inside a fragment pushes a new NodeFragment carrying that struct and
        // find_type, so each level of drilling adds one entry to the stack.
        fragment.setOnClickStructListener(new NodeFragment.onClickStructListener() {
            @Override
            public void onClickStruct(Struct cuStruct, String find_type) {
                Bundle mBundle = new Bundle();
                mBundle.putString("find_type", find_type);
                mBundle.putInt("contact_mode", ContactActivity.this.currentMode);
                mBundle.putSerializable("struct", cuStruct);
                ContactActivity.this.showNextFragment(mBundle, new NodeFragment());
            }
        });
        FragmentTransaction mFragmentTransaction = this.getSupportFragmentManager()
                .beginTransaction();
        // The same pair of animations serves entering, exiting and the pop directions.
        mFragmentTransaction.setCustomAnimations(R.anim.right_to_left,
                R.anim.left_to_right, R.anim.right_to_left,
                R.anim.left_to_right);
        // add rather than replace, so earlier fragments and the list stay underneath the new page.
        mFragmentTransaction.add(ContactActivity.FRAGMENT_CONTAINER_ID, fragment);
        // Only the first push turns the header-left view into a back button with an icon; later
        // pushes leave it as it is.
        if (this.fragmentCache.size() == 0) {
            tvHeaderLeft.setText(R.string.back);
            Drawable drawable = getResources().getDrawable(R.drawable.btn_return_white_selector);
            //这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvHeaderLeft.setCompoundDrawables(drawable, null, null, null);
            tvHeaderLeft.setBackgroundDrawable(null);
        }
        // The fragment is recorded before commit, and doBack removes the last element, so the
        // cache order must match the push order.
        this.fragmentCache.add(fragment);
        mFragmentTransaction.commit();

    }

    public void doBack() {
        // An empty stack means the list itself is showing, so back closes the activity.
        if (this.fragmentCache.size() == 0) {
            this.finish();
            return;
        }
        FragmentTransaction mFragmentTransaction = this.getSupportFragmentManager()
                .beginTransaction();
        mFragmentTransaction.setCustomAnimations(R.anim.right_to_left,
                R.anim.left_to_right, R.anim.right_to_left,
                R.anim.left_to_right);
        // The top fragment leaves the container and the cache together, which keeps the two in
        // step.
        mFragmentTransaction.remove(this.fragmentCache
                .get(this.fragmentCache.size() - 1));
        this.fragmentCache
                .remove(this.fragmentCache.size() - 1);
        // Once the last page is popped the header text is cleared; otherwise it keeps reading
        // "back".
        if (this.fragmentCache.size() == 0) {
            tvHeaderLeft.setText("");

        } else {
            tvHeaderLeft.setText(R.string.back);
        }
        mFragmentTransaction.commit();
        // Hides the soft keyboard through lvContact's window after the page is popped.
        SoftInputUtil.hideSoftKeyboard(lvContact);


    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * 获取最近联系人
     */
    private void getRecentContact() {
        // Reads recent contacts from the local DAO off the main thread, then builds the adapter
        // when the read completes.
        new EasyLocalTask<Void, List<User>>() {

            protected List<User> doInBackground(Void... params) {
                return (RecentlyContactDao.getInstance().getContactList());
            }

            protected void onPostExecute(List<User> result) {
                // Only the detail mode shows recent contacts; the other modes still get an
                // adapter, built over an empty list.
                if (ContactActivity.this.currentMode == SHOW_USER_DETAIL_MODE) // 如果是最上面的通讯录
                    ContactActivity.this.recentContactList = result;
                else
                    ContactActivity.this.recentContactList = new ArrayList<User>();
                adapter = new ContactAdapterInTab(ContactActivity.this, recentContactList);
                lvContact.setAdapter(adapter);
            }
        }.execute();
    }

}
