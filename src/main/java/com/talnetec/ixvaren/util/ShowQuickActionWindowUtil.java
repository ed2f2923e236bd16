/*
 * Builds a popup holding a three-column grid of labelled icons and shows it below a header view.
 * showQuickActionWindowGridStyle first creates the window with the grid as its content, then adds
 * each action through addAction. addAction reads the grid back from the window, so actions can
 * only be added after the window is built. Each item's tap dismisses the popup before running its
 * Runnable.
 */
package com.talnetec.ixvaren.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.my.ContactActivity;
import com.talnetec.ixvaren.ui.scan.ZXingScanActivity;

/**
 * The quick actions of the tabs' headers.
 */
public class ShowQuickActionWindowUtil {

    /**
     * Shows the quick actions (scan, find people) as a grid under the anchor; a tap closes the
     * window and starts the action.
     */
    public static void showQuickActionWindowGridStyle(final Activity act, View anchor) {
        GridLayout grid = new GridLayout(act);
        // Three columns, so the two actions fill one row and leave its third cell empty.
        grid.setColumnCount(3);
        // A mostly opaque dark grey (alpha 0xEE) behind the white item labels.
        grid.setBackgroundColor(0xEE333333);
        // The last argument makes the popup focusable, so it takes key and touch input while open.
        PopupWindow window = new PopupWindow(grid, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Setting a background drawable lets the popup close on an outside touch or the back key.
        // Because it is transparent, only the grid's own colour shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addAction(window, R.drawable.quick_action_scan, R.string.quick_action_scan, new Runnable() {
            @Override
            public void run() {
                ZXingScanActivity.start(act);
            }
        });
        addAction(window, R.drawable.quick_action_find_user, R.string.quick_action_find_user, new Runnable() {
            @Override
            public void run() {
                act.startActivity(new Intent(act, ContactActivity.class));
            }
        });
        window.showAsDropDown(anchor);
    }

    private static void addAction(final PopupWindow window, int iconId, int nameId, final Runnable action) {
        // The grid is taken from the window rather than passed in, so this only works for windows
        // whose content view is a GridLayout.
        GridLayout grid = (GridLayout) window.getContentView();
        TextView item = new TextView(grid.getContext());
        item.setText(nameId);
        item.setTextColor(Color.WHITE);
        item.setGravity(Gravity.CENTER);
        // The icon goes in the top drawable slot, above the text, at its intrinsic size.
        item.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        // 12 dp of padding, converted to pixels for this screen's density.
        int padding = DensityUtil.dip2px(grid.getContext(), 12);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the action starts another screen.
                window.dismiss();
                action.run();
            }
        });
        // Items fill the grid in the order they are added: scan first, then find people.
        grid.addView(item);
    }
}
