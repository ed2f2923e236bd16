package com.talnetec.ixvaren.ui;

import android.view.View;
import android.widget.TextView;

import com.talnetec.ixvaren.R;

/**
 * A screen with the common header (back on the left, title in the middle, an optional button on
 * the right) above the subclass layout.
 */
public class BaseHeaderActivity extends BaseActivity {
    protected TextView tvHeaderLeft;
    protected TextView tvHeaderCenter;
    protected View headerRight;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The header goes above the subclass layout in the shared frame, inflated against it so that
        // it keeps its own height.
        View header = getLayoutInflater().inflate(R.layout.layout_common_header, llContentContainer, false);
        llContentContainer.addView(header, 0);
        tvHeaderLeft = (TextView) header.findViewById(R.id.header_left);
        tvHeaderCenter = (TextView) header.findViewById(R.id.header_center);
        headerRight = header.findViewById(R.id.header_right);
        tvHeaderLeft.setOnClickListener(this);
        headerRight.setOnClickListener(this);
    }

    protected void setHeaderCenterTextRes(int resId) {
        tvHeaderCenter.setText(resId);
    }

    /**
     * Shows the right button with the given background.
     */
    protected void setHeaderRightBgRes(int resId) {
        headerRight.setBackgroundResource(resId);
        headerRight.setVisibility(View.VISIBLE);
    }

    protected void onClickHeaderRight() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.header_left:
                finish();
                break;
            case R.id.header_right:
                onClickHeaderRight();
                break;
        }
    }
}
