package com.talnetec.ixvaren.ui.contacts;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;

/**
 * The contacts tab as a web page: the "url" argument, with Back going back through the page's
 * history first.
 */
public class WebContactFragment extends BaseMainTabFragment {
    private WebView webView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView = (WebView) findViewById(R.id.wv_contact);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (getArguments() != null && getArguments().getString("url") != null) {
            webView.loadUrl(getArguments().getString("url"));
        }
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_web_contact;
    }

    /**
     * Returns true when the page went back; false at the first page.
     */
    public boolean doBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void autoRefresh() {
    }
}
