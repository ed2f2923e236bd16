/*
 * Binds each item of the list to the item_live_room row, a name above a second line; subclasses
 * say, per item, which text fills each of the two fields.
 */
package com.talnetec.ixvaren.ui.home.app.live.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;

import java.util.List;

/**
 * Rows of a live room tab's list: a name and a line below it.
 */
abstract class RoomItemAdapter extends ZYAdapter {

    RoomItemAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    protected abstract String getName(BaseModel item);

    protected abstract String getDese(BaseModel item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list reuses rows; a reused row keeps its views, and both texts are set anew below,
        // so no text from its previous item stays.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_live_room, null);
        }
        BaseModel item = baseModelList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(getName(item));
        ((TextView) convertView.findViewById(R.id.tv_dese)).setText(getDese(item));
        return convertView;
    }
}
