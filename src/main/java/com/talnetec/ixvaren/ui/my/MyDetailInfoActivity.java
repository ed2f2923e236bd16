/*
 * Shows profile fields as text lines. With no user_id extra it formats the cached current user at
 * once; otherwise it fetches that user's detail and formats the user inside it. Both paths end in
 * show, which keeps a fixed row order.
 */
package com.talnetec.ixvaren.ui.my;

import android.os.Bundle;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.model.UserDetail;

/**
 * A user's details, one "label：value" line for each one the user has: the current user's, or,
 * given a "user_id", that user's from the server.
 */
public class MyDetailInfoActivity extends BaseMyPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPage(R.string.my_detail_info);
        // Zero is the fallback when the extra is absent, so 0 means the current user and no
        // request is made.
        final int userId = getIntent().getIntExtra("user_id", 0);
        if (userId == 0) {
            show(App.getCurrentUser());
            return;
        }
        new BizDataAsyncTask<UserDetail>() {
            @Override
            protected UserDetail doExecute() throws ZYException, BizFailure {
                return UserBiz.detail(userId);
            }

            @Override
            protected void onExecuteSucceeded(UserDetail detail) {
                show(detail.getUser());
            }
        }.execute();
    }

    private void show(User u) {
        String[][] rows = {{"姓名", u.getUserName()}, {"身份", u.getIdentity()}, {"学院", u.getCollege()},
                {"邮箱", u.getEmail()}, {"省份", u.getProvince()}, {"城市", u.getCity()}, {"生日", u.getBirthday()},
                {"签名", u.getMood()}, {"辅导员", u.getInstructorName()}, {"班主任", u.getHeadTeacherName()}};
        StringBuilder sb = new StringBuilder();
        for (String[] row : rows) {
            // Rows whose value StringUtil.isEmpty reports as empty are dropped; with only name and
            // email set, the text has two lines, name first.
            if (!StringUtil.isEmpty(row[1])) {
                sb.append(row[0]).append("：").append(row[1]).append('\n');
            }
        }
        // trim removes the newline left after the last row.
        tvContent.setText(sb.toString().trim());
    }
}
