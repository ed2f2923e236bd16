/*
 * Binds a mixed list of Struct and User items to contact rows, each showing a name, with an arrow
 * for a Struct or an avatar from the user's face for anything else. Rows are recycled, so getView
 * sets both views' visibility on every call.
 */
package com.talnetec.ixvaren.ui.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Struct;
import com.talnetec.ixvaren.model.User;

import java.util.List;

/**
 * Rows of the contacts: a struct (its name and an arrow to go in) or a person (face and name).
 */
public class ContactAdapterInTab extends BaseAdapter {
    private final Context context;
    /**
     * Held as given, not copied; changes made by the owner show once notifyDataSetChanged is
     * called.
     */
    private final List<? extends BaseModel> list;

    public ContactAdapterInTab(Context context, List<? extends BaseModel> list) {
        this.context = context;
        this.list = list;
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
        // The position doubles as the id, since Struct ids are strings and User ids ints.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_contact, null);
        }
        ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        BaseModel item = list.get(position);
        boolean isStruct = item instanceof Struct;
        // Both visibilities are set on every call because a recycled row may still show the other
        // kind's views.
        ivAvatar.setVisibility(isStruct ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.iv_arrow).setVisibility(isStruct ? View.VISIBLE : View.GONE);
        if (isStruct) {
            tvName.setText(((Struct) item).getName());
        } else {
            // Any item that is not a Struct is cast to User, so another BaseModel here throws
            // ClassCastException.
            User user = (User) item;
            tvName.setText(user.getUserName());
            LoadImageUtil.loadImage(context, user.getFace(), R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);
        }
        return convertView;
    }
}
