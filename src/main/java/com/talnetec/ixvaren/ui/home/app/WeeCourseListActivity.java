/*
 * Lists wee courses through WeeCourseListView, which runs the loads and paging. This activity
 * keeps a search box, an all/mine switch and a local list of organizations shared with
 * GroupListAdapter. The tv_search button acts as both search and cancel: its label and isSerchMode
 * follow whether the box has text. A tap either loads with the typed key, clears the current
 * filter, or hides the button. Organization changes arrive through the on... methods and an
 * EventBus subscriber, each of which edits groupList in place and notifies the adapter. Users of
 * type 1 also get a header button that opens CreateGroupActivity.
 */
package com.talnetec.ixvaren.ui.home.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.app.group.CreateGroupActivity;
import com.talnetec.ixvaren.ui.home.app.group.GroupListAdapter;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateOrgEvent;
import com.talnetec.ixvaren.util.OnSearchSuccessListener;
import com.talnetec.ixvaren.widget.window.ActionItem;
import com.talnetec.ixvaren.widget.window.CommonCategoryWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeeCourseListActivity extends BaseHeaderActivity implements
        OnSearchSuccessListener {

    private TextView tvSearch;
    private EditText edtSearch;

    private WeeCourseListView lvGroup;

    private GroupListAdapter adapter;

    private List<BaseModel> groupList = new ArrayList<BaseModel>();

    /**
     * True while the box holds text, so a tap on tv_search runs a search; false turns the same tap
     * into cancel. The text watcher sets it and onSearchSuccess resets it.
     */
    private boolean isSerchMode;
    /**
     * True asks the list for all courses and false for the user's own only; it starts from the
     * "key_boolean" extra, defaulting to true.
     */
    private boolean isGetAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wee_course);

        isGetAll = getIntent().getBooleanExtra("key_boolean", true);

        setHeaderCenterTextRes(isGetAll ? R.string.all_wee_course : R.string.my_wee_course);

        Drawable categoryArrow = getResources().getDrawable(
                R.drawable.show_category_arrow_selector);
        categoryArrow.setBounds(0, 0, categoryArrow.getMinimumWidth(),
                categoryArrow.getMinimumHeight());
        tvHeaderCenter.setCompoundDrawables(null, null, categoryArrow, null);
        tvHeaderCenter.setOnClickListener(this);
        // Only users of type 1 get the right header button; onClickHeaderRight repeats the check,
        // so taps from other users do nothing.
        if (App.getCurrentUser().getUserType() == 1) {
            setHeaderRightBgRes(R.drawable.quick_selector);
        }

        init();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    protected void onClickHeaderRight() {
        if (App.getCurrentUser().getUserType() == 1) {
            Intent intent = new Intent(this, CreateGroupActivity.class);
            intent.putExtra("create_group_for_wee_course", true);
            startActivity(intent);
        }
    }

    private void init() {
        tvSearch = (TextView) findViewById(R.id.tv_search);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        tvSearch.setOnClickListener(this);
        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s,
                                      int start,
                                      int before,
                                      int count) {
                // Example: typing "m" switches the label to search and turns search mode on;
                // deleting back to empty shows cancel again.
                if (s.length() == 0) {
                    tvSearch.setText(R.string.cancel);
                    isSerchMode = false;
                } else {
                    tvSearch.setText(R.string.search);
                    isSerchMode = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start,
                                          int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edtSearch.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The button may have been hidden by an earlier cancel; focusing the box brings it
                // back.
                if (hasFocus) {
                    if (tvSearch.getVisibility() == View.GONE) {
                        tvSearch.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        lvGroup = (WeeCourseListView) findViewById(R.id.lv_group);
        String appId = getIntent().getStringExtra("app_id");
        lvGroup.setAppId(appId);
        // The view reads appId and the all/mine flag on every load, not only at setup.
        lvGroup.setGetAllServing(isGetAll);
        lvGroup.setOnSearchCanceledListener(this);
        adapter = new GroupListAdapter(groupList, this);
        lvGroup.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        switch (viewId) {
            case R.id.header_center:
                showCategoryWindow(v);
                break;
            case R.id.tv_search:
                SoftInputUtil.hideSoftKeyboard(edtSearch);
                // In search mode the typed text becomes the key and the first page is reloaded.
                if (isSerchMode) {
                    lvGroup.setKey(edtSearch.getText().toString());
                    lvGroup.refreshNew();
                } else {
                    // Cancel path: curKey is the key of the last successful load. If it is empty,
                    // no filter is in force and the button just hides. Otherwise the key is
                    // cleared and the unfiltered list is reloaded; for example, after a search for
                    // "math" loads and the box is emptied, a tap reloads with key "".
                    if (lvGroup.getCurKey().equals("")) {
                        tvSearch.setVisibility(View.GONE);
                        lvGroup.requestFocus();
                    } else {
                        lvGroup.setKey("");
                        lvGroup.refreshNew();
                    }
                }
                break;
        }
    }


    private void showCategoryWindow(View v) {
        List<ActionItem> items = new ArrayList<>();
        ActionItem allServingItem = new ActionItem(R.string.all_wee_course);
        allServingItem.setSelected(isGetAll);
        items.add(allServingItem);
        ActionItem myServingItem = new ActionItem(R.string.my_wee_course);
        myServingItem.setSelected(!isGetAll);
        items.add(myServingItem);

        CommonCategoryWindow window = new CommonCategoryWindow(this, items) {
            @Override
            public void onActionItemClick(int position) {
                switch (position) {
                    case 0:
                        // Picking the mode already shown does nothing; otherwise the title, the
                        // view's flag and a fresh first-page load all follow the new value.
                        if (isGetAll) {
                            return;
                        }
                        isGetAll = true;
                        break;
                    case 1:
                        if (!isGetAll) {
                            return;
                        }
                        isGetAll = false;
                        break;
                }
                setHeaderCenterTextRes(isGetAll ? R.string.all_wee_course
                        : R.string.my_wee_course);
                lvGroup.setGetAllServing(isGetAll);
                lvGroup.refreshNew();
            }
        };
        window.show(v);
    }

    public void onCreateOrgAgreed(Organization org) {
        // A newly agreed organization is placed at the top of the list.
        groupList.add(0, org);
        adapter.notifyDataSetChanged();
    }

    public void onJoinOrgAgreed(Organization org) {
        // Entries are found with indexOf, so matching follows Organization.equals and an org not
        // in the list is ignored. Agreement sets state 1, while refusal or exit sets 0.
        int index = groupList.indexOf(org);
        if (index != -1) {
            ((Organization) groupList.get(index)).setState(1);
            adapter.notifyDataSetChanged();
        }
    }

    public void onJoinOrgDisagreed(Organization org) {
        int index = groupList.indexOf(org);
        if (index != -1) {
            ((Organization) groupList.get(index)).setState(0);
            adapter.notifyDataSetChanged();
        }
    }

    public void onExitOrg(Organization org) {
        int index = groupList.indexOf(org);
        if (index != -1) {
            ((Organization) groupList.get(index)).setState(0);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearchSuccess() {
        // Called by the view after a header refresh succeeds. With an empty key the search UI
        // resets fully: the button is hidden, the box emptied and focus moved to the list.
        if (lvGroup.getKey().equals("")) {
            tvSearch.setVisibility(View.GONE);
            edtSearch.setText("");
            lvGroup.requestFocus();
        }
        // With a non-empty key the text stays but the button now reads cancel, so the next tap
        // clears the filter unless the text is edited first.
        isSerchMode = false;
        tvSearch.setText(R.string.cancel);
    }

    /**
     * Delivered on the main thread, so the list and adapter change on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateOrgEvent(InsertOrUpdateOrgEvent event) {
        Organization org = event.getOrg();
        int state = org.getState();
        // A delete removes the matching entry if present. Otherwise an unknown org is added at the
        // top only when its state is 1, and a known one is replaced by the event's object.
        if (event.getExtraAction() != null
                && event.getExtraAction() == ExtraAction.DELETE_ORG) {// 删除课程
            groupList.remove(org);
        } else {
            int index = groupList.indexOf(org);
            if (index == -1) {
                if (state == 1) {
                    groupList.add(0, org);
                }
            } else {
                groupList.set(index, org);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
