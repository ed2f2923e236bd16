/*
 * Shows the current user's face image and name in the shared my-page layout.
 */
package com.talnetec.ixvaren.ui.my;

import android.os.Bundle;
import android.view.View;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.User;

/**
 * The current user's avatar, large, above the name.
 */
public class MyPortraitActivity extends BaseMyPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPage(R.string.my_portrait);
        User user = App.getCurrentUser();
        // The shared layout keeps the image hidden unless a screen shows it.
        ivImage.setVisibility(View.VISIBLE);
        // The default avatar is passed for both fallback slots of the loader.
        LoadImageUtil.loadImage(this, user.getFace(), R.drawable.user_center_avatar_default,
                R.drawable.user_center_avatar_default, ivImage);
        tvContent.setText(user.getUserName());
    }
}
