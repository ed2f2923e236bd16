package com.talnetec.ixvaren.ui.my;

import android.os.Bundle;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.User;

/**
 * Shows the current user and the count of weibo they keep; no call lists them.
 */
public class FavoriteWeiboActivity extends BaseMyPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPage(R.string.favorite);
        User user = App.getCurrentUser();
        tvContent.setText(getString(R.string.user_favorite_count, user.getUserName(), user.getFavCount()));
    }
}
