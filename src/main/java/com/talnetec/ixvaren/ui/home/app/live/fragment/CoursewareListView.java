/*
 * Loads a live room's coursewares for a paged list. A refresh asks TeachingBiz with 0, and loading
 * more asks with the id of the last item in listData. setLiveRoomId must come before the first
 * load; otherwise roomId is still 0 and room 0 is asked for.
 */
package com.talnetec.ixvaren.ui.home.app.live.fragment;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.api.biz.TeachingBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Courseware;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.util.List;

/**
 * A live room's coursewares, page by page from the server.
 */
public class CoursewareListView extends BaseListView {
    private int roomId;

    public CoursewareListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLiveRoomId(int roomId) {
        this.roomId = roomId;
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // Refresh passes 0 where loading more passes the last item's id.
        return TeachingBiz.getCoursewares(roomId, 0);
    }

    /**
     * Needs at least one courseware already loaded, since it reads the last element of listData.
     */
    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // The next page follows the last item loaded.
        return TeachingBiz.getCoursewares(roomId, ((Courseware) listData.get(listData.size() - 1)).getId());
    }
}
