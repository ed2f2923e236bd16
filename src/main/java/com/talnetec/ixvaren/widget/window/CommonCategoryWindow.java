/*
 * Builds a full-width, focusable popup with one row per ActionItem and drops it below an anchor
 * view; each row shows the item's title and is marked if the item is selected. Each row carries
 * its list index as a tag, so a click dismisses the window and passes that index to the subclass's
 * onActionItemClick.
 */
package com.talnetec.ixvaren.widget.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnetec.ixvaren.R;

import java.util.List;

/**
 * A popup list of categories under the header; the current one is marked. Choosing one closes the
 * window and calls onActionItemClick with its position.
 */
public abstract class CommonCategoryWindow extends PopupWindow implements View.OnClickListener {

    public CommonCategoryWindow(Context context, List<ActionItem> items) {
        super(View.inflate(context, R.layout.window_common_category, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Colour 0 is fully transparent, so this background adds nothing visible; with
        // outside-touchable set, a touch outside the popup can dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        LinearLayout llContainer = (LinearLayout) getContentView().findViewById(R.id.ll_container);
        for (int i = 0; i < items.size(); i++) {
            TextView tvItem = (TextView) View.inflate(context, R.layout.item_common_category, null);
            tvItem.setText(items.get(i).getTitleRes());
            tvItem.setSelected(items.get(i).isSelected());
            // The tag is the row's position in items and onClick reads it back as an Integer; an
            // empty list leaves the container with no rows.
            tvItem.setTag(i);
            tvItem.setOnClickListener(this);
            llContainer.addView(tvItem);
        }
    }

    public abstract void onActionItemClick(int position);

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the window is already closed when the subclass handles the
        // choice.
        dismiss();
        onActionItemClick((Integer) v.getTag());
    }
}
