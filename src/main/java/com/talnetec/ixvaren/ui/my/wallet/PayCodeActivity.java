/*
 * Reuses the web screen but swaps the page address: when asked to show a page, it first fetches
 * the card parameters from the server and then loads their pay-code address.
 */
package com.talnetec.ixvaren.ui.my.wallet;

import android.os.Bundle;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.AppBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.util.ui.WebActivity;

/**
 * The campus card's pay code: the same page the message tab's 付款码 opens, fetched from the
 * server first.
 */
public class PayCodeActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_header_center)).setText(R.string.pay_code);
    }

    /**
     * The url passed in is not used, and the page loads only after the request succeeds.
     */
    @Override
    protected void showPage(String url) {
        new BizDataAsyncTask<AppBiz.ZhengYuanYKTParam>() {
            @Override
            protected AppBiz.ZhengYuanYKTParam doExecute() throws ZYException, BizFailure {
                return AppBiz.retrieveZhengYuanYKTParam();
            }

            @Override
            protected void onExecuteSucceeded(AppBiz.ZhengYuanYKTParam param) {
                // The qualified super reaches WebActivity's showPage from inside the anonymous
                // task; calling this override instead would start the fetch again.
                PayCodeActivity.super.showPage(param.getPayCodeUrl());
            }
        }.execute();
    }
}
