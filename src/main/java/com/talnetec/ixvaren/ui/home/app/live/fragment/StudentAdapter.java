/*
 * Fills the live room row with a student's user name and college; every item of the list must be a
 * User, or the casts throw ClassCastException.
 */
package com.talnetec.ixvaren.ui.home.app.live.fragment;

import android.content.Context;

import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.User;

import java.util.List;

/**
 * Students: name and college.
 */
public class StudentAdapter extends RoomItemAdapter {

    public StudentAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    protected String getName(BaseModel item) {
        return ((User) item).getUserName();
    }

    @Override
    protected String getDese(BaseModel item) {
        return ((User) item).getCollege();
    }
}
