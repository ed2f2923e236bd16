/*
 * Turns the contact level into a search screen. Nothing loads on start; each tap on the search
 * button fetches the users matching the typed keyword and shows them through the parent's show.
 * Taps on the results then follow NodeFragment's rules for the current contact_mode.
 */
package com.talnetec.ixvaren.ui.message.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.my.ContactActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A level of the contacts that lists the people whose name or number holds the words searched.
 */
public class SearchUserFragment extends NodeFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs the parent setup first, because it builds the list adapter that show later
        // notifies.
        super.onActivityCreated(savedInstanceState);
        final EditText edtSearch = (EditText) findViewById(R.id.edt_search);
        edtSearch.setHint(getArguments().getInt("contact_mode") == ContactActivity.SHOW_USER_DETAIL_MODE ? R.string.search_user : R.string.personal_profile_select_header_hint);
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String keyword = edtSearch.getText().toString().trim();
                // A blank or all-space keyword is ignored, since trim leaves it empty.
                if (keyword.length() == 0) {
                    return;
                }
                SoftInputUtil.hideSoftKeyboard(edtSearch);
                new BizDataAsyncTask<List<BaseModel>>(getWaitView()) {
                    @Override
                    protected List<BaseModel> doExecute() throws ZYException, BizFailure {
                        return UserBiz.searchUser(keyword);
                    }

                    @Override
                    protected void onExecuteSucceeded(List<BaseModel> users) {
                        // An empty struct list makes every row a user, so the parent's tap handler
                        // casts each one to User.
                        show(new ArrayList<BaseModel>(), users);
                    }
                }.execute();
            }
        });
    }

    /**
     * Left empty so that the parent's setup does not fetch a contact level before any search.
     */
    @Override
    protected void load() {
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_search_user;
    }
}
