/*
 * Shows organizations as rows with their name and a joined or not-joined label; every item in the
 * list must be an Organization.
 */
package com.talnetec.ixvaren.ui.home.app.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Organization;

import java.util.List;

/**
 * Groups (wee courses): the name, and whether the user has joined.
 */
public class GroupListAdapter extends ZYAdapter {

    public GroupListAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_group, null);
        }
        Organization org = (Organization) baseModelList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(org.getName());
        ((TextView) convertView.findViewById(R.id.tv_summary)).setText(org.getState() == 1 ? R.string.joined
                : R.string.not_joined);
        return convertView;
    }
}
