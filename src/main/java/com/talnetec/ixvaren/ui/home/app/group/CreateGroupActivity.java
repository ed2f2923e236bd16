/*
 * A screen with one name field and a create button. The intent extra sets both the title and the
 * flag passed to OrganizationBiz.createGroup. A tap checks the trimmed name, sends it in the
 * background behind the loading view, posts the new organization on the default EventBus and
 * closes. An empty name only shows a message and sends nothing.
 */
package com.talnetec.ixvaren.ui.home.app.group;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.OrganizationBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateOrgEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Creates a group (a wee course with the extra create_group_for_wee_course) on the server and
 * tells the lists through InsertOrUpdateOrgEvent.
 */
public class CreateGroupActivity extends BaseHeaderActivity {
    private EditText edtName;
    private boolean isForWeeCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        // Read once here; when the extra is absent it defaults to false, a plain group.
        isForWeeCourse = getIntent().getBooleanExtra("create_group_for_wee_course", false);
        setHeaderCenterTextRes(isForWeeCourse ? R.string.create_wee_course : R.string.create_group);
        edtName = (EditText) findViewById(R.id.edt_name);
        findViewById(R.id.tv_create).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Lets the header base class handle its own views first.
        super.onClick(v);
        if (v.getId() == R.id.tv_create) {
            // Trimmed, so a name of only spaces counts as empty.
            final String name = edtName.getText().toString().trim();
            if (StringUtil.isEmpty(name)) {
                App.Logger.t(this, R.string.input_group_name);
                return;
            }
            new BizDataAsyncTask<Organization>(getSimpleLoadingView()) {
                @Override
                protected Organization doExecute() throws ZYException, BizFailure {
                    // Uses the name captured as final before the task started, not the field's
                    // current text.
                    return OrganizationBiz.createGroup(name, isForWeeCourse);
                }

                @Override
                protected void onExecuteSucceeded(Organization org) {
                    // Posted before finish so listeners can insert or update the organization in
                    // their lists.
                    EventBus.getDefault().post(new InsertOrUpdateOrgEvent(org));
                    finish();
                }
            }.execute();
        }
    }
}
