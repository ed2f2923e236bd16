/*
 * Draws live rooms as rows and decides what a tap on a row opens. getView passes each LiveRoom to
 * the static fillRoomView, which LiveRoomExpandableAdapter also uses for its children. A tap
 * starts the watch activity at once, except for the room's creator. For the creator, the room's
 * streams are loaded through BizDataAsyncTask first and then the record activity starts.
 */
package com.talnetec.ixvaren.ui.home.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.StreamBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.LiveRoom;
import com.talnetec.ixvaren.model.LiveStream;
import com.talnetec.ixvaren.ui.home.app.live.LiveVideoPlayActivity2;
import com.talnetec.ixvaren.ui.home.app.live.LiveVideoRecordActivity1;

import java.util.List;

/**
 * A flat list of live rooms (the search results).
 */
public class TeachingSpaceAdapter extends ZYAdapter {

    public TeachingSpaceAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No loading view here, so a creator's stream fetch gets null for it.
        return fillRoomView(context, (LiveRoom) baseModelList.get(position), convertView, null);
    }

    /**
     * A room row: its name, and its college and creator. A tap opens the room: the record room for
     * its creator (with its streams, fetched while the loading view shows), else the watch room.
     */
    static View fillRoomView(final Context context, final LiveRoom room, View convertView,
                             final SimpleLoadingView loadingView) {
        // Reuses a recycled row when one is given.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_live_room, null);
        }
        // The listener is replaced on every bind, so a recycled row opens the room it now shows
        // rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A room with no creator, or whose creator id differs from the current user's,
                // opens the watch screen with no fetch.
                if (room.getCreator() == null || room.getCreator().getId() != App.getCurrentUser().getId()) {
                    context.startActivity(new Intent(context, LiveVideoPlayActivity2.class).putExtra("live_room", room));
                    return;
                }
                // Only the room's creator gets here; the streams are fetched before the record
                // screen opens.
                new BizDataAsyncTask<List<LiveStream>>(loadingView) {
                    @Override
                    protected List<LiveStream> doExecute() throws ZYException, BizFailure {
                        return StreamBiz.getStreamList(room.getId());
                    }

                    @Override
                    protected void onExecuteSucceeded(List<LiveStream> streams) {
                        // The streams are stored on the room object itself, so the room put into
                        // the intent carries them.
                        room.setStreamList(streams);
                        context.startActivity(new Intent(context, LiveVideoRecordActivity1.class)
                                .putExtra("live_room", room));
                    }
                }.execute();
            }
        });
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(room.getName());
        ((TextView) convertView.findViewById(R.id.tv_dese)).setText(room.getCreator() == null ? room.getCollege()
                : room.getCollege() + "  " + room.getCreator().getUserName());
        // The second line is the college and the creator's name joined by two spaces, or the
        // college alone when there is no creator.
        return convertView;
    }
}
