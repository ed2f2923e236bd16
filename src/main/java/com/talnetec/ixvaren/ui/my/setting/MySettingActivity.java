/*
 * Builds the settings screen by adding one switch for the shake option in code, placed first in
 * the layout's content.
 */
package com.talnetec.ixvaren.ui.my.setting;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.ixvaren.android.view.SwitchButton;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.ui.my.BaseMyPageActivity;

/**
 * The app settings the local cache keeps: whether a shake opens the pay code.
 */
public class MySettingActivity extends BaseMyPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPage(R.string.settings);
        SwitchButton swShake = new SwitchButton(this, null);
        swShake.setText(R.string.shake_to_open_pay_code);
        // Set before the listener is attached, so showing the stored value does not write it back
        // to the cache.
        swShake.setChecked(AppLocalCache.isGlobalShakeOpen());
        swShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once; there is no separate save step.
                AppLocalCache.setGlobalShakeOpen(isChecked);
            }
        });
        ((LinearLayout) findViewById(R.id.ll_content)).addView(swShake, 0);
    }
}
