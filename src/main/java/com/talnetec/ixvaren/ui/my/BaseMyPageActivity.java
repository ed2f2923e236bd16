package com.talnetec.ixvaren.ui.my;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.BaseActivity;

/**
 * The plain screens the "my" tab opens: a header with Back and the title, over a picture (hidden
 * unless a screen shows one) and a text.
 */
public abstract class BaseMyPageActivity extends BaseActivity {
    protected ImageView ivImage;
    protected TextView tvContent;

    protected void setupPage(int titleResId) {
        setContentView(R.layout.activity_my_page);
        ((TextView) findViewById(R.id.tv_header_center)).setText(titleResId);
        findViewById(R.id.tv_back).setOnClickListener(this);
        ivImage = (ImageView) findViewById(R.id.iv_image);
        tvContent = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        }
    }
}
