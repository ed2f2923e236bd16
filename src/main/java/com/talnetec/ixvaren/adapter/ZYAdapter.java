package com.talnetec.ixvaren.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.talnetec.ixvaren.model.BaseModel;

import java.util.List;

/**
 * A list adapter over a list of models it shares with its owner: the owner changes the list and
 * calls notifyDataSetChanged.
 */
public abstract class ZYAdapter extends BaseAdapter {
    protected List<BaseModel> baseModelList;
    protected Context context;

    public ZYAdapter(List<BaseModel> baseModelList, Context context) {
        this.baseModelList = baseModelList;
        this.context = context;
    }

    public List<BaseModel> getBaseModelList() {
        return baseModelList;
    }

    @Override
    public int getCount() {
        return baseModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return baseModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
