package com.talnetec.ixvaren.ui.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;

import java.util.List;

/**
 * A list that loads its items from the server: the first page when the adapter is set and on pull
 * to refresh (inside a SwipeRefreshLayout), the next page from the footer or on scrolling to the
 * end. Subclasses say how each page is requested. listData is the adapter's own list.
 */
public abstract class BaseListView extends ListView implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public static final int REFRESH_FROM_HEADER = 1;
    public static final int REFRESH_FROM_FOOTER = 2;

    protected List<BaseModel> listData;
    private ZYAdapter adapter;
    private TextView tvFooter;
    private FrameLayout flEmptyHeader;
    private boolean isRefreshing;
    private boolean hasMore;

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tvFooter = (TextView) View.inflate(context, R.layout.list_view_footer, null);
        tvFooter.setOnClickListener(this);
        setOnScrollListener(this);
    }

    protected abstract List<BaseModel> doRefreshNew() throws BizFailure, ZYException;

    protected abstract List<BaseModel> doRefreshFooter() throws BizFailure, ZYException;

    /**
     * The adapter must be a ZYAdapter: its list becomes listData. The first page loads at once.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = (ZYAdapter) adapter;
        listData = this.adapter.getBaseModelList();
        // The empty view follows the items, however they came (a refresh, or added by the screen).
        this.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (flEmptyHeader != null) {
                    flEmptyHeader.getChildAt(0).setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
        addFooterView(tvFooter, null, false);
        tvFooter.setVisibility(View.GONE);
        super.setAdapter(adapter);
        refreshNew();
    }

    /**
     * The view shows above the items while the list is empty after a refresh or a change.
     */
    public void setEmptyHeaderView(View view) {
        flEmptyHeader = new FrameLayout(getContext());
        flEmptyHeader.addView(view);
        view.setVisibility(View.GONE);
        addHeaderView(flEmptyHeader, null, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) getParent()).setOnRefreshListener(this);
        }
    }

    @Override
    public void onRefresh() {
        refreshNew();
    }

    public void refreshNew() {
        refresh(REFRESH_FROM_HEADER);
    }

    public void refreshFooter() {
        refresh(REFRESH_FROM_FOOTER);
    }

    private void refresh(final int refreshFrom) {
        if (isRefreshing) {
            // A pull during a load ends with that load.
            if (refreshFrom == REFRESH_FROM_HEADER) {
                setSwipeRefreshing(true);
            }
            return;
        }
        isRefreshing = true;
        if (refreshFrom == REFRESH_FROM_HEADER) {
            setSwipeRefreshing(true);
        } else {
            tvFooter.setText(R.string.loading);
        }
        new BizDataAsyncTask<List<BaseModel>>() {
            @Override
            protected List<BaseModel> doExecute() throws ZYException, BizFailure {
                return refreshFrom == REFRESH_FROM_HEADER ? doRefreshNew() : doRefreshFooter();
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> data) {
                onRefreshSucceed(data, refreshFrom);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                isRefreshing = false;
                setSwipeRefreshing(false);
                tvFooter.setText(hasMore ? R.string.load_more : R.string.no_more);
            }
        }.execute();
    }

    /**
     * A refresh from the header replaces the items, one from the footer appends them. An empty page
     * means there is no more.
     */
    protected void onRefreshSucceed(List<? extends BaseModel> data, int refreshFrom) {
        if (refreshFrom == REFRESH_FROM_HEADER) {
            listData.clear();
        }
        listData.addAll(data);
        hasMore = !data.isEmpty();
        tvFooter.setVisibility(listData.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void setSwipeRefreshing(boolean refreshing) {
        if (getParent() instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) getParent()).setRefreshing(refreshing);
        }
    }

    @Override
    public void onClick(View v) {
        if (hasMore && !isRefreshing) {
            refreshFooter();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scrolling to the footer loads the next page.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && tvFooter.getVisibility() == View.VISIBLE) {
            onClick(tvFooter);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
