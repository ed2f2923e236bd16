/*
 * Checks WebActivity as opened through SCWebUtil.openWeb. For an http URL it loads the page with
 * the client-platform and access-token headers and shows the title. It also tracks progress and
 * runs a script with the server hosts once the page finishes. For other schemes it hands the URL
 * to an ACTION_VIEW intent. Each test builds a plain launcher activity, lets SCWebUtil start
 * WebActivity, and then builds WebActivity from that started intent.
 */
package com.talnetec.ixvaren.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.util.ui.WebActivity;
import com.talnetec.ixvaren.widget.NumberProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /** Opens the URL through SCWebUtil from a signed-in screen; returns the page's WebActivity. */
    private WebActivity open(String url, String title) {
        // The cached token "token-1" is what the access-token header must carry.
        App.cacheAuthInfo(new Auth("token-1", new User()), false);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SCWebUtil.openWeb(from, url, title);
        return Robolectric.buildActivity(WebActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void pageLoadsWithHeadersTitleProgressAndScript() {
        // The title shown in tv_header_center is the one given to openWeb.
        WebActivity act = open("http://127.0.0.1:8090/ykt/pay_code", "付款码");
        WebView webView = act.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        assertEquals("http://127.0.0.1:8090/ykt/pay_code", web.getLastLoadedUrl());
        assertEquals("android", web.getLastAdditionalHttpHeaders().get("client-platform"));
        assertEquals("token-1", web.getLastAdditionalHttpHeaders().get("access-token"));
        assertEquals("付款码", ((TextView) act.findViewById(R.id.tv_header_center)).getText().toString());

        NumberProgressBar npb = act.findViewById(R.id.npb_progress);
        // A progress of 40 shows the bar at 40, while 90 hides it.
        web.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, npb.getVisibility());
        assertEquals(40, npb.getProgress());
        web.getWebChromeClient().onProgressChanged(webView, 90);
        assertEquals(View.GONE, npb.getVisibility());

        // Finishing the page loads a javascript: URL, so the last loaded URL is now the injected
        // script. It sets both imageHost and linkHost to SERVER_HOST plus SERVER_PATH.
        web.getWebViewClient().onPageFinished(webView, "http://127.0.0.1:8090/ykt/pay_code");
        String script = web.getLastLoadedUrl();
        String host = AppConfig.SERVER_HOST + AppConfig.SERVER_PATH;
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains("var imageHost = '" + host + "', linkHost = '" + host + "';"));
    }

    @Test
    public void otherSchemesOpenTheirApps() {
        // A weixin: URL is not loaded in the WebView; starting the activity fires an ACTION_VIEW
        // intent carrying it.
        WebActivity act = open("weixin://dl/scan", null);
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://dl/scan", view.getDataString());

        WebView webView = act.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // For alipays: and tel: links the client starts ACTION_VIEW and returns true, so the
        // WebView does not load them.
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp"));
        assertEquals("alipays://platformapi/startapp", shadowOf(act).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:10086", view.getDataString());
        // An http link returns false, leaving the WebView to load it.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:8090/next"));
    }
}
