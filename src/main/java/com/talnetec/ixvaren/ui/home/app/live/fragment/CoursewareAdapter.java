/*
 * Gives RoomItemAdapter the two texts for a courseware row: its name, and its URL as the
 * description line.
 */
package com.talnetec.ixvaren.ui.home.app.live.fragment;

import android.content.Context;

import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Courseware;

import java.util.List;

/**
 * Coursewares: name and where the file is.
 */
public class CoursewareAdapter extends RoomItemAdapter {

    public CoursewareAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    protected String getName(BaseModel item) {
        // Every item must be a Courseware, or the cast throws.
        return ((Courseware) item).getName();
    }

    @Override
    protected String getDese(BaseModel item) {
        return ((Courseware) item).getUrl();
    }
}
