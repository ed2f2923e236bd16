/*
 * Shows teaching rooms in an expandable list grouped by college, with a second flat list for
 * search results. One load started from init() fetches every room into allLiveRoomList.
 * genGroupList() then collects the distinct colleges, and genCurrentLiveRoomList() fills one child
 * list per college, keeping all rooms or only joined ones depending on isShowAll. Typing swaps the
 * grouped list for the search list, which is refilled from allLiveRoomList on each change. Tapping
 * the header title opens a two-item window that flips isShowAll and regroups the loaded rooms;
 * that tap is ignored while search text is present.
 */
package com.talnetec.ixvaren.ui.home.app;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ListView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.TeachingBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.LiveRoom;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.widget.window.ActionItem;
import com.talnetec.ixvaren.widget.window.CommonCategoryWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程教学服务列表界面
 *
 */
public class TeachingSpaceListActivity extends BaseHeaderActivity implements
        OnGroupCollapseListener, OnGroupExpandListener {


    private String appId;

    /**
     * True lists every room, false only rooms whose isJoined() holds; it starts from the
     * "key_boolean" extra, defaulting to true.
     */
    private boolean isShowAll = true;

    private LiveRoomExpandableAdapter adapter;
    private ExpandableListView lv;

    private ListView forSearchLv;

    private TeachingSpaceAdapter forSearchAdapter;

    /**
     * Backing list of forSearchAdapter; it is cleared and refilled in place on each search so the
     * adapter keeps seeing the same list object.
     */
    private List<BaseModel> forSearchLiveRoomList;

    private EditText edtSearch;
    /**
     * 全部直播课堂
     */
    private List<BaseModel> allLiveRoomList = null;

    /**
     * Distinct college names in first-seen order; a college's position here is the index of its
     * child list in curLiveRoomList.
     */
    private List<String> groupList;

    /**
     * One child list per entry in groupList; null until the first successful load.
     */
    private List<List<BaseModel>> curLiveRoomList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaching_space_list);

        this.isShowAll = getIntent().getBooleanExtra("key_boolean", true);
        this.appId = getIntent().getStringExtra("app_id");

        setHeaderCenterTextRes(isShowAll ? R.string.all_serving
                : R.string.my_service);

        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first; the arrow sits to the right of the title.
        Drawable categoryArrow = getResources().getDrawable(
                R.drawable.show_category_arrow_selector);
        categoryArrow.setBounds(0, 0, categoryArrow.getMinimumWidth(),
                categoryArrow.getMinimumHeight());
        tvHeaderCenter.setCompoundDrawables(null, null, categoryArrow, null);
        tvHeaderCenter.setOnClickListener(this);

        init();
    }

    private void init() {

        lv = (ExpandableListView) findViewById(R.id.lv);
        lv.setOnGroupCollapseListener(this);
        lv.setOnGroupExpandListener(this);

        forSearchLv = (ListView) findViewById(R.id.mlv_serving);

        edtSearch = (EditText) findViewById(R.id.edt_search);

        forSearchLiveRoomList = new ArrayList<>();
        forSearchAdapter = new TeachingSpaceAdapter(forSearchLiveRoomList,
                this);
        forSearchLv.setAdapter(forSearchAdapter);

        // search runs on every text change, so results track each keystroke, and clearing the text
        // brings the grouped list back.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s,
                                      int start,
                                      int before,
                                      int count) {
                search(s.toString());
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

        getAllLiveRoom();
    }


    private void search(final String key) {
        // Empty text, as StringUtil.isEmpty judges it, shows the grouped list; the results list
        // keeps its last contents until the next search.
        if (StringUtil.isEmpty(key)) {
            lv.setVisibility(View.VISIBLE);
            forSearchLv.setVisibility(View.GONE);
        } else {
            lv.setVisibility(View.GONE);
            forSearchLv.setVisibility(View.VISIBLE);
            forSearchLiveRoomList.clear();
            // Matching runs over every loaded room, whatever isShowAll is set to, so search
            // results may include rooms that have not been joined. Before a load, none match.
            if (allLiveRoomList != null) {
                for (BaseModel b : allLiveRoomList) {
                    // The cast expects every loaded item to be a LiveRoom; the match rule itself
                    // lives in LiveRoom.isMatchingSearchKey.
                    if (((LiveRoom) b).isMatchingSearchKey(key)) {
                        forSearchLiveRoomList.add(b);
                    }
                }
            }
            forSearchAdapter.notifyDataSetChanged();
        }
    }

    private void getAllLiveRoom() {
        // Fetches the full room list once behind the loading view; the empty string is passed to
        // getLiveRoomList as given.
        new BizDataAsyncTask<List<BaseModel>>(getSimpleLoadingView()) {
            @Override
            protected List<BaseModel> doExecute() throws ZYException,
                    BizFailure {
                return TeachingBiz.getLiveRoomList("");
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> data) {
                // Order matters: groupList must exist before genCurrentLiveRoomList sizes and
                // indexes curLiveRoomList by it. The adapter is created only here, so it stays
                // null until the first load succeeds.
                allLiveRoomList = data;
                genGroupList();
                genCurrentLiveRoomList();
                adapter = new LiveRoomExpandableAdapter(
                        TeachingSpaceListActivity.this, groupList,
                        curLiveRoomList);
                adapter.setSimpleLoadingView(getSimpleLoadingView());
                lv.setAdapter(adapter);
            }
        }.execute();
    }

    private void genGroupList() {
        groupList = new ArrayList<>();
        // Groups come from all rooms whatever isShowAll is, so in the joined-only mode a college
        // with no joined room still shows as an empty group. Example: rooms A (college X), B (Y),
        // C (X) give [X, Y].
        for (BaseModel b : allLiveRoomList) {
            String college = ((LiveRoom) b).getCollege();
            if (groupList.indexOf(college) == -1) {
                groupList.add(college);
            }
        }
    }

    private void genCurrentLiveRoomList() {
        if (curLiveRoomList == null) {
            curLiveRoomList = new ArrayList<>();
            for (int i = 0; i < groupList.size(); i++) {
                List<BaseModel> childList = new ArrayList<>();
                curLiveRoomList.add(childList);
            }
        } else {
            // Existing child lists are cleared and refilled rather than replaced, so the list
            // object given to the adapter carries the new contents. Their count still matches
            // because groupList is rebuilt from the same allLiveRoomList.
            for (List<BaseModel> list : curLiveRoomList) {
                list.clear();
            }
        }
        for (BaseModel b : allLiveRoomList) {
            LiveRoom liveRoom = (LiveRoom) b;
            // Example: with A (X, joined), B (Y, not joined), C (X, not joined), isShowAll false
            // gives [[A], []] and true gives [[A, C], [B]].
            if (isShowAll || liveRoom.isJoined()) {
                int index = groupList.indexOf(liveRoom.getCollege());
                if (index != -1) {
                    curLiveRoomList.get(index).add(liveRoom);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        switch (viewId) {
            case R.id.header_center:
                // The category window opens only while the search box is empty.
                if (!StringUtil.isEmpty(edtSearch.getText().toString())) {
                    return;
                }
                showCategoryWindow(v);
                break;
        }
    }

    /**
     * The selection marks follow isShowAll; position 0 means all rooms and position 1 means joined
     * rooms only.
     */
    private void showCategoryWindow(View v) {
        List<ActionItem> items = new ArrayList<>();
        ActionItem allServingItem = new ActionItem(R.string.all_serving);
        allServingItem.setSelected(isShowAll);
        items.add(allServingItem);
        ActionItem myServingItem = new ActionItem(R.string.my_service);
        myServingItem.setSelected(!isShowAll);
        items.add(myServingItem);

        CommonCategoryWindow window = new CommonCategoryWindow(this, items) {
            @Override
            public void onActionItemClick(int position) {
                switch (position) {
                    case 0:
                        // Choosing the mode that is already active returns at once, with no
                        // relabel or regroup.
                        if (isShowAll) {
                            return;
                        }
                        isShowAll = true;
                        break;
                    case 1:
                        if (!isShowAll) {
                            return;
                        }
                        isShowAll = false;
                        break;
                }
                setHeaderCenterTextRes(isShowAll ? R.string.all_serving
                        : R.string.my_service);
                // Both lists are rebuilt from the rooms already loaded. No new request is made; a
                // load still to come uses the mode chosen.
                if (allLiveRoomList == null) {
                    return;
                }
                // allLiveRoomList and adapter are set in the same success callback, so once the
                // check above passes, adapter is not null.
                genGroupList();
                genCurrentLiveRoomList();
                adapter.notifyDataSetChanged();
            }
        };
        window.show(v);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Expanding or collapsing any group hides the search box's soft keyboard.
        SoftInputUtil.hideSoftKeyboard(edtSearch);
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        SoftInputUtil.hideSoftKeyboard(edtSearch);
    }
}
