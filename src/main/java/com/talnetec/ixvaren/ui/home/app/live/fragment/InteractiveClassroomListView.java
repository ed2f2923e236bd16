/*
 * Loads a live room's interaction messages for a paged list. A refresh asks TeachingBiz with 0,
 * and loading more asks with the id of the last message in listData. Both calls pass false as the
 * third argument. setRoomId must come before the first load, or roomId is still 0.
 */
package com.talnetec.ixvaren.ui.home.app.live.fragment;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.api.biz.TeachingBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.LiveInteractionMessage;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.util.List;

/**
 * A live room's interaction messages, newest first, page by page from the server.
 */
public class InteractiveClassroomListView extends BaseListView {
    private int roomId;

    public InteractiveClassroomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // Refresh passes 0 where loading more passes the last message's id.
        return TeachingBiz.getInteractionMessages(roomId, 0, false);
    }

    /**
     * Needs at least one message already loaded, since it reads the last element of listData.
     */
    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // The next page follows the last item loaded.
        return TeachingBiz.getInteractionMessages(roomId, ((LiveInteractionMessage) listData.get(listData.size() - 1)).getId(), false);
    }
}
