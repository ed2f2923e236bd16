/*
 * Gives RoomItemAdapter the two texts for a teacher video row: its title, and its URL as the
 * description line.
 */
package com.talnetec.ixvaren.ui.home.app.live.fragment;

import android.content.Context;

import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.LiveRoomVideo;

import java.util.List;

/**
 * Teacher videos: title and where the video is.
 */
public class LiveRoomVideoAdapter extends RoomItemAdapter {

    public LiveRoomVideoAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    protected String getName(BaseModel item) {
        // Every item must be a LiveRoomVideo, or the cast throws.
        return ((LiveRoomVideo) item).getTitle();
    }

    @Override
    protected String getDese(BaseModel item) {
        return ((LiveRoomVideo) item).getUrl();
    }
}
