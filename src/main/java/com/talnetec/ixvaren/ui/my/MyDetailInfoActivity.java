package com.talnetec.ixvaren.ui.my;

import android.os.Bundle;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.User;

/**
 * The current user's details, one "label：value" line for each one the user has.
 */
public class MyDetailInfoActivity extends BaseMyPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPage(R.string.my_detail_info);
        User u = App.getCurrentUser();
        String[][] rows = {{"姓名", u.getUserName()}, {"身份", u.getIdentity()}, {"学院", u.getCollege()},
                {"邮箱", u.getEmail()}, {"省份", u.getProvince()}, {"城市", u.getCity()}, {"生日", u.getBirthday()},
                {"签名", u.getMood()}, {"辅导员", u.getInstructorName()}, {"班主任", u.getHeadTeacherName()}};
        StringBuilder sb = new StringBuilder();
        for (String[] row : rows) {
            if (!StringUtil.isEmpty(row[1])) {
                sb.append(row[0]).append("：").append(row[1]).append('\n');
            }
        }
        tvContent.setText(sb.toString().trim());
    }
}
