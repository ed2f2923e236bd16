/*
 * A paged list that loads wee courses through OrganizationBiz.searchWeeCourse with the current
 * search key, the all/mine flag and appId. A header refresh asks for the first page with 0 as the
 * position. A footer refresh passes the id of the last loaded item so the next page follows it.
 * key is what the next load will use; curKey is copied from it after each successful load, so
 * callers can tell which filter the shown data reflects.
 */
package com.talnetec.ixvaren.ui.home.app;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.api.biz.OrganizationBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.ui.listview.BaseListView;
import com.talnetec.ixvaren.util.OnSearchSuccessListener;

import java.util.List;

public class WeeCourseListView extends BaseListView {

    private String key = "";
    private String curKey = "";
    private OnSearchSuccessListener lis;

    private String appId;

    // 是否获取全部微课程
    private boolean isGetAllServing = false;

    public WeeCourseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return OrganizationBiz.searchWeeCourse(key, 0, isGetAllServing, appId);
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> data,
                                    int refreshFrom) {
        super.onRefreshSucceed(data, refreshFrom);
        // Only header refreshes notify the listener; footer loads do not. curKey is updated after
        // the listener runs, so during onSearchSuccess getCurKey still returns the previous load's
        // key.
        if (refreshFrom == REFRESH_FROM_HEADER && lis != null) {
            lis.onSearchSuccess();
        }
        curKey = key;
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Requires listData to be non-empty with an Organization as its last item, whose id is the
        // cursor for the next page.
        return OrganizationBiz.searchWeeCourse(key, ((Organization) listData.get(
                listData.size() - 1)).getId(), isGetAllServing, appId);
    }

    public void setGetAllServing(boolean isGetAllServing) {
        this.isGetAllServing = isGetAllServing;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getCurKey() {
        return curKey;
    }

    public void setOnSearchCanceledListener(OnSearchSuccessListener lis) {
        this.lis = lis;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
