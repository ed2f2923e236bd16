/*
 * Binds message groups to the item_message_group row. Each row's plain tag is set to its group and
 * its click goes to the listener given, so the listener reads the group from the view it receives;
 * the row's ViewHolder sits under a keyed tag so the two do not collide.
 */
package com.talnetec.ixvaren.ui.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.MessageGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of message groups: icon, title, latest message, its time and the new count. A tap on a row
 * goes to the listener given, with the row's group as the view's tag.
 */
public class MessageGroupAdapter extends BaseAdapter {
    private final List<BaseModel> list;
    private final View.OnClickListener onClickListener;
    /**
     * One formatter per adapter gives month-day and 24-hour time; SimpleDateFormat is not
     * thread-safe, so it must be used from one thread only, as getView is.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    public MessageGroupAdapter(List<BaseModel> list, View.OnClickListener onClickListener) {
        this.list = list;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a row and not a group.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_message_group, null);
            holder = new ViewHolder(convertView);
            // The holder uses a keyed tag because the plain tag is overwritten with the group
            // below on each bind.
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }
        MessageGroup group = (MessageGroup) list.get(position);
        LoadImageUtil.loadImage(parent.getContext(), group.getGroupIcon(), R.drawable.default_avatar, R.drawable.default_avatar, holder.ivAvatar);
        holder.tvName.setText(group.getGroupTitle());
        holder.tvSummary.setText(group.getLatestContent());
        // A latest time of 0 leaves the time empty; any other value is taken as milliseconds for
        // Date.
        holder.tvTime.setText(group.getLatestTime() == 0 ? "" : timeFormat.format(new Date(group.getLatestTime())));
        int count = group.getNewMessageCount();
        holder.tvNum.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // Counts above 99 show as 99+, e.g. 150 shows 99+; 0 or less hides the badge.
        holder.tvNum.setText(count > 99 ? "99+" : String.valueOf(count));
        convertView.setTag(group);
        convertView.setOnClickListener(onClickListener);
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvSummary;
        TextView tvTime;
        TextView tvNum;

        ViewHolder(View view) {
            ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvSummary = (TextView) view.findViewById(R.id.tv_summary);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvNum = (TextView) view.findViewById(R.id.tv_num_indicator);
        }
    }
}
