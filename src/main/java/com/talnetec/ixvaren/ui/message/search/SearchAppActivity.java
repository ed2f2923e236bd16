/*
 * Fetches the app list for one fixed app-page id in the background into allApps. On each text
 * change it rebuilds foundApps, the list the grid adapter shows, from the apps whose name contains
 * the trimmed text.
 */
package com.talnetec.ixvaren.ui.message.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import cn.ixvaren.centerplatform.exceptions.OPException;
import cn.ixvaren.centerplatform.model.OPApp;
import cn.ixvaren.centerplatform.services.OPAppService;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.oa.OPAppAdapter;
import com.talnetec.ixvaren.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the apps of the apps tab whose name holds the words typed; a tile opens the app's page.
 */
public class SearchAppActivity extends BaseActivity implements TextWatcher {
    /**
     * Every fetched app; the list is only added to, once, when the request succeeds.
     */
    private final List<OPApp> allApps = new ArrayList<>();
    /**
     * Shared with the adapter, which renders it as tiles; it is cleared and refilled on each text
     * change.
     */
    private final List<OPApp> foundApps = new ArrayList<>();
    private OPAppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_app);
        findViewById(R.id.tv_back).setOnClickListener(this);
        EditText edtSearch = (EditText) findViewById(R.id.edt_search);
        edtSearch.setHint(R.string.search_app);
        edtSearch.addTextChangedListener(this);
        adapter = new OPAppAdapter(this, foundApps);
        ((GridView) findViewById(R.id.gv_app)).setAdapter(adapter);

        new BizDataAsyncTask<List<OPApp>>(getSimpleLoadingView()) {
            @Override
            protected List<OPApp> doExecute() throws ZYException, BizFailure {
                // The platform service reports failure as OPException; wrapping it in ZYException
                // lets BizDataAsyncTask handle it like its other failures.
                try {
                    // 应用页的应用
                    return OPAppService.getOPAppList(null, "13fd10a4-f323-446a-885d-7133e78c153c");
                } catch (OPException e) {
                    throw new ZYException(e);
                }
            }

            @Override
            protected void onExecuteSucceeded(List<OPApp> apps) {
                allApps.addAll(apps);
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_back) {
            finish();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString().trim();
        foundApps.clear();
        for (OPApp app : allApps) {
            // Empty text yields no results rather than all apps, and matching is case-sensitive,
            // so 'Mail' finds 'Mail box' but not 'mailbox'.
            if (keyword.length() > 0 && app.getAppName().contains(keyword)) {
                foundApps.add(app);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
