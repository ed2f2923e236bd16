package com.talnetec.ixvaren.ui.home.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.LiveRoom;
import com.talnetec.ixvaren.ui.home.app.live.LiveVideoPlayActivity2;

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
        return fillRoomView(context, (LiveRoom) baseModelList.get(position), convertView);
    }

    /**
     * A room row: its name, and its college and creator. A tap opens the room.
     */
    static View fillRoomView(final Context context, final LiveRoom room, View convertView) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_live_room, null);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, LiveVideoPlayActivity2.class).putExtra("live_room", room));
            }
        });
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(room.getName());
        ((TextView) convertView.findViewById(R.id.tv_dese)).setText(room.getCreator() == null ? room.getCollege()
                : room.getCollege() + "  " + room.getCreator().getUserName());
        return convertView;
    }
}
