/*
 * Feeds an ExpandableListView from a list of college names and a parallel list of room lists.
 * Group i shows the i-th name with the size of the i-th child list, and each child row is drawn by
 * TeachingSpaceAdapter.fillRoomView. The two lists must line up index for index, and every child
 * must be a LiveRoom. An optional loading view is passed on to the task a row tap starts.
 */
package com.talnetec.ixvaren.ui.home.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.LiveRoom;

import java.util.List;

/**
 * Live rooms grouped by college: a group per college, its rooms as children.
 */
public class LiveRoomExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> groupList;
    private List<List<BaseModel>> childList;
    /**
     * May stay null, in which case fillRoomView gets null, just as TeachingSpaceAdapter's own rows
     * pass.
     */
    private SimpleLoadingView loadingView;

    /**
     * Keeps the given lists themselves, so later changes to them show once the adapter is
     * notified.
     */
    public LiveRoomExpandableAdapter(Context context, List<String> groupList, List<List<BaseModel>> childList) {
        this.context = context;
        this.groupList = groupList;
        this.childList = childList;
    }

    public void setSimpleLoadingView(SimpleLoadingView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_live_room_group, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(groupList.get(groupPosition));
        ((TextView) convertView.findViewById(R.id.tv_num_indicator)).setText(
                String.valueOf(getChildrenCount(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Shares the row code with TeachingSpaceAdapter, so group children and the flat list look
        // and behave the same.
        return TeachingSpaceAdapter.fillRoomView(context, (LiveRoom) getChild(groupPosition, childPosition),
                convertView, loadingView);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
