package com.talnetec.ixvaren.ui.my.util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.my.MyDetailInfoActivity;
import com.talnetec.ixvaren.ui.my.MyQRActivity;

/**
 * The rows under the header of the "my" tab, each opening one of the user's own screens.
 */
public class ProfileItemHelper {
    private static final int[] ITEM_NAMES = {R.string.my_detail_info, R.string.my_qr};
    private static final Class<?>[] ITEM_SCREENS = {MyDetailInfoActivity.class, MyQRActivity.class};

    private Context context;

    public ProfileItemHelper(Context context) {
        this.context = context;
    }

    public void fillItemsView(LinearLayout container) {
        for (int i = 0; i < ITEM_NAMES.length; i++) {
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_profile, container, false);
            item.setText(ITEM_NAMES[i]);
            final Class<?> screen = ITEM_SCREENS[i];
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, screen));
                }
            });
            container.addView(item);
        }
    }

    /**
     * The polled new-message count has no part for these rows, so they never count or mark new
     * messages.
     */
    public int getNewMessageCount() {
        return 0;
    }

    public void updateNewMsgPromptView() {
    }
}
