/*
 * Collects the order of taps on the pad as a string of point tags and compares it with the stored
 * gesture password once enough points are tapped. A match records the current time and may open
 * the pay code before closing. A miss shows a warning and clears every point for another try.
 */
package com.talnetec.ixvaren.ui.my.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.ui.BaseActivity;

/**
 * Asks for the gesture password: the points of a 3 x 3 pad, tapped in order. The right pattern
 * stamps the time of entry and goes on to what "next_action" names (2: the pay code).
 */
public class UnlockActivity extends BaseActivity {
    public static final int NEXT_ACTION_PAY_CODE = 2;

    private StringBuilder input = new StringBuilder();
    private GridLayout glPad;
    private TextView tvPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        tvPrompt = (TextView) findViewById(R.id.tv_unlock_prompt);
        glPad = (GridLayout) findViewById(R.id.gl_unlock_pad);
        for (int i = 0; i < glPad.getChildCount(); i++) {
            // Tags run from '1' for the first child, so the input string names the points in tap
            // order.
            glPad.getChildAt(i).setTag(String.valueOf(i + 1));
            glPad.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // A point that is already selected is ignored, so each point counts once per attempt.
        if (view.isSelected()) {
            return;
        }
        view.setSelected(true);
        input.append(view.getTag());
        String password = AppLocalCache.getGesturePassword();
        // Nothing is checked until the input is as long as the password; with '1235', the fourth
        // tap decides.
        if (input.length() < password.length()) {
            return;
        }
        if (input.toString().equals(password)) {
            AppLocalCache.setGesturePasswordTimeOut(System.currentTimeMillis());
            if (getIntent().getIntExtra("next_action", 0) == NEXT_ACTION_PAY_CODE) {
                startActivity(new Intent(this, PayCodeActivity.class));
            }
            finish();
        } else {
            tvPrompt.setText(R.string.gesture_password_wrong);
            input.setLength(0);
            for (int i = 0; i < glPad.getChildCount(); i++) {
                glPad.getChildAt(i).setSelected(false);
            }
        }
    }
}
