package com.talnetec.ixvaren.api.biz.task;

import android.os.AsyncTask;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;

/**
 * Runs doExecute (a server call) off the main thread. The loading view, if given, shows while it
 * runs. onPostExecute gets whether it succeeded; on success onExecuteSucceeded gets the result, on
 * failure the error's message is toasted unless the task is silent.
 */
public abstract class BizDataAsyncTask<T> extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "BizDataAsyncTask";
    private SimpleLoadingView loadingView;
    private boolean silent;
    private T result;
    private ZYException error;

    public BizDataAsyncTask() {
    }

    public BizDataAsyncTask(SimpleLoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public BizDataAsyncTask(boolean silent) {
        this.silent = silent;
    }

    protected abstract T doExecute() throws ZYException, BizFailure;

    protected abstract void onExecuteSucceeded(T result);

    @Override
    protected void onPreExecute() {
        if (loadingView != null) {
            loadingView.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            result = doExecute();
            return true;
        } catch (ZYException e) {
            App.Logger.e(TAG, e.getMessage(), e);
            error = e;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (loadingView != null) {
            loadingView.hide();
        }
        if (success) {
            onExecuteSucceeded(result);
        } else if (!silent) {
            App.Logger.t(App.getAppContext(), error.getMessage());
        }
    }
}
