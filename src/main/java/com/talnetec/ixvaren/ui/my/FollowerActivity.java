package com.talnetec.ixvaren.ui.my;

import android.os.Bundle;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.User;

/**
 * Shows the user it is handed (extra "user") and that user's count; no call lists them.
 */
public class FollowerActivity extends BaseMyPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPage(R.string.follower);
        User user = (User) getIntent().getSerializableExtra("user");
        tvContent.setText(getString(R.string.user_follower_count, user.getUserName(), user.getFollowerCount()));
    }
}
