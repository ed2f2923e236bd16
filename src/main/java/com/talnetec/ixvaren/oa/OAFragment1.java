/*
 * Fetches the app list in the background once the host activity is created, groups the returned
 * apps by department name, and builds one section per group, each with a grid backed by
 * OPAppAdapter. appList keeps the raw result and appMap the grouping. fillController reads appMap,
 * so it runs only after onExecuteSucceeded has filled it. Header clicks open app search or the
 * quick-action popup.
 */
package com.talnetec.ixvaren.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.centerplatform.exceptions.OPException;
import cn.ixvaren.centerplatform.model.OPApp;
import cn.ixvaren.centerplatform.services.OPAppService;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;
import com.talnetec.ixvaren.ui.message.search.SearchAppActivity;
import com.talnetec.ixvaren.util.ShowQuickActionWindowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OAFragment1 extends BaseMainTabFragment implements View.OnClickListener {

    private GridView gv;
    private TextView tvPromptApp;
    private LinearLayout llAppContainer;
    /**
     * Raw copy of the last fetched list; it is cleared and refilled on each successful load before
     * grouping.
     */
    private ArrayList<OPApp> appList = new ArrayList<>();
    /**
     * Maps each department name to its apps, in the order they appear in appList; as a HashMap,
     * its key iteration order, not the fetch order, sets the section order on screen.
     */
    private Map<String, List<OPApp>> appMap = new HashMap<String, List<OPApp>>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();
    }

    /**
     * Looks up the views before loadApp starts, since the task's callbacks write to tvPromptApp
     * and llAppContainer.
     */
    private void init() {
        gv = (GridView) findViewById(R.id.gv_app);
        tvPromptApp = (TextView) findViewById(R.id.tv_prompt_app);
        llAppContainer = (LinearLayout) findViewById(R.id.ll_app_container);
        findViewById(R.id.ll_header_search).setOnClickListener(this);
        findViewById(R.id.tv_quick_action).setOnClickListener(this);

        loadApp();
    }


    private void loadApp() {
        new BizDataAsyncTask<List<OPApp>>() {
            @Override
            protected List<OPApp> doExecute() throws ZYException, BizFailure {
                try {
                    // Calls the service with null and a fixed id string; an OPException is wrapped
                    // in ZYException so it leaves through the task's declared exception types.
                    return OPAppService.getOPAppList(null, "13fd10a4-f323-446a-885d-7133e78c153c");
                } catch (OPException e) {
                    throw new ZYException(e);
                }
            }

            @Override
            protected void onExecuteSucceeded(List<OPApp> appList) {
                tvPromptApp.setVisibility(View.GONE);

                OAFragment1.this.appList.clear();
                OAFragment1.this.appList.addAll(appList);
                appMap.clear();
                for (OPApp app : OAFragment1.this.appList) {
                    // When the current user's id is 3, apps whose ctime equals the zero timestamp
                    // string are skipped and never grouped.
                    if(App.getCurrentUser().getId() == 3 && "0000-00-00 00:00:00".equals(app.getCtime()))
                        continue;
                    // Grouping example: apps A and C in dept X and B in dept Y give appMap {X: [A,
                    // C], Y: [B]}, so two sections are added.
                    String key = app.getDeptName();
                    if (appMap.containsKey(key)) {
                        appMap.get(key).add(app);
                    } else {
                        appMap.put(key, new ArrayList<>());
                        appMap.get(key).add(app);
                    }
                }
                // An empty result, or every app skipped above, leaves appMap empty; the prompt
                // then reappears with a no-apps message and fillController adds nothing.
                if (appMap.size() == 0) {
                    tvPromptApp.setVisibility(View.VISIBLE);
                    tvPromptApp.setText("暂无应用");
                }

                fillController();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                tvPromptApp.setText(R.string.loading_app_list);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // On failure the loading text set in onPreExecute is replaced with a load-failure
                // message; the prompt stays visible because only onExecuteSucceeded hides it.
                if (!success) {
                    tvPromptApp.setText("应用列表加载失败！");
                }
            }
        }.execute();
    }

    private void fillController() {
        for (String group : appMap.keySet()) {
            llAppContainer.addView(genItem(group));
        }
    }

    /**
     * Inflates one section, with the group name as its heading and a grid whose adapter holds that
     * group's list from appMap.
     */
    private View genItem(String group) {
        View view = View.inflate(getAct(), R.layout.item_home_app, null);
        TextView tvCategory = (TextView) view.findViewById(R.id.tv_category_name);
        tvCategory.setText(group);

        GridView gv = (GridView) view.findViewById(R.id.gv_app);
        List<OPApp> appList = appMap.get(group);
        gv.setAdapter(new OPAppAdapter(getAct(), appList));

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_header_search: {
                Intent intent = new Intent(mainAct, SearchAppActivity.class);
                mainAct.startActivity(intent);
                break;
            }
            case R.id.tv_quick_action:
                ShowQuickActionWindowUtil.showQuickActionWindowGridStyle(mainAct, v);
                break;
        }

    }

    /**
     * Left empty; loadApp is private and is reached only from init.
     */
    @Override
    public void autoRefresh() {

    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_oa1;
    }

}
