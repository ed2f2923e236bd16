/*
 * Embedded web page: it reads the url argument, sets up the WebView (JavaScript, DOM storage,
 * zoom, no HTTP cache) and loads the page with a client-platform header, plus an access-token
 * header when a user is signed in. Targets that contain "://" but are not web URLs are handed to
 * other apps through ACTION_VIEW instead of being loaded. This holds both for the initial URL and
 * for links the page follows, and tel:, mailto: and sms: links go the same way. After each page
 * finishes, a script asset with the server address filled in is run in the page unless
 * needAddImageJs returns false.
 */
package com.talnetec.ixvaren.util.ui;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.ui.fragment.BaseFragment;
import com.talnetec.ixvaren.util.gson.config.GsonExclusion;
import com.talnetec.ixvaren.widget.NumberProgressBar;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Web页面（嵌入式的）
 */
public class WebFragment extends BaseFragment {


	/**
	 * URL this fragment loads; it is the empty string when no url argument was given.
	 */
	protected String targetUrl;

	protected WebView webView;
	/**
	 * Starting URL exactly as received, set once in init.
	 */
	protected String originalUrl;
	/**
	 * Extra request headers; only created if still null, so entries put in earlier are kept.
	 */
	protected HashMap<String, String> header;
	protected Gson gson;
	/**
	 * Same value as Activity.RESULT_OK.
	 */
	public static final int RESULT_OK	= -1;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new GsonBuilder().setExclusionStrategies(GsonExclusion.instance).create();

		// init must run first: it sets targetUrl and creates webView, and both are used below.
		init();
		App.Logger.e("WebFragment", "FINAL_URL=" + targetUrl);

        if (header == null) {
            header = new HashMap<>();
        }

        header.put("client-platform", "android");

		// access-token is added only when a user is signed in, and the header map also travels
		// with the load below.
		if (App.getCurrentUser() != null) {
            header.put("access-token", AppLocalCache.getToken());
			webView.loadUrl(targetUrl, header);
		}

		if (!StringUtil.isUrl(targetUrl) && targetUrl.contains("://")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				App.Logger.t(getActivity(), R.string.not_install_the_app);
			}
		} else {
			webView.loadUrl(targetUrl, header);
		}

		removeDangerousJs();
	}

	private void init() {
		// The fragment must be created with arguments; a missing url becomes the empty string.
		targetUrl = getArguments().getString("url");
		if (targetUrl == null) targetUrl = "";
		originalUrl = targetUrl;
		App.Logger.e("WebFragment", "INITIAL_URL=" + targetUrl);

		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBlockNetworkImage(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		// Appends an app marker to the platform's default user agent.
		settings.setUserAgentString(settings.getUserAgentString() + " Ixvaren/0.1 ");	// 设置手机浏览器ua标识
		settings.setSavePassword(false);
		settings.setSupportZoom(true);// 设置支持缩放
		// Bypasses the HTTP cache on every load, while app cache, DOM storage and database stay
		// enabled under the activity's cache directory.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(true);// 保存缓存
		settings.setDomStorageEnabled(true);
		settings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(getActivity().getCacheDir().getAbsolutePath());
		settings.setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			settings.setDisplayZoomControls(false);
		}

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);// 适应屏幕

		// Maps screen density to a default zoom: low density gives CLOSE, high gives FAR, and
		// medium and every other density keep MEDIUM.
		int dpi = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (dpi) {
			case DisplayMetrics.DENSITY_LOW:
				zoomDensity = WebSettings.ZoomDensity.CLOSE;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				zoomDensity = WebSettings.ZoomDensity.MEDIUM;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				zoomDensity = WebSettings.ZoomDensity.FAR;
				break;
		}
		settings.setDefaultZoom(zoomDensity);  // 设置默认的缩放倍数
		webView.requestFocus();
		webView.requestFocusFromTouch();	// 获取网页焦点，获取用户输入

		final NumberProgressBar npb = (NumberProgressBar) findViewById(R.id.npb_progress);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				App.Logger.e("WebFragment", "shouldOverrideUrl=" + url);
				// Returning true stops the WebView from loading the URL itself, and false lets it
				// navigate normally. Non-web "://" targets go to another app, as in
				// onActivityCreated.
				if (!StringUtil.isUrl(url) && url.contains("://")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						App.Logger.t(getActivity(), R.string.not_install_the_app);
					}
					return true;
				} else if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "https://pay.xiaofubao.com");
                    extraHeaders.put("Referer", "https://paygray.xiaofubao.com");
                    view.loadUrl(url, extraHeaders);
                    return true;
                } else if (url.startsWith("tel:")
						|| url.startsWith("mailto:")
						|| url.startsWith("sms:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        App.Logger.t(getActivity(), R.string.not_install_the_app);
                    }
                    return true;
                } else {
					return false;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (needAddImageJs()) {
					// 向webview嵌入js文件
					addOnPageEventListener(view);
				}
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
			}
		});

		// 设置进度条，可有可无
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar is shown on each progress update and hidden once progress reaches 90, so
				// it can disappear before the page has fully loaded.
				npb.setVisibility(View.VISIBLE);
				npb.setProgress(newProgress);
				if (newProgress >= 90) {
					npb.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
	}


	/**
	 * Removes three named JavaScript interfaces from the WebView; it is called after the first
	 * load is issued.
	 */
	protected void removeDangerousJs() {
		// 安全性
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
	}

	/**
	 * Reads the whole eembed.js asset and fills its format placeholders with the server host and
	 * path, passed for two of them. It then runs the result in the page through a javascript: URL.
	 * Any failure, such as a missing asset, is swallowed and the page is left unchanged.
	 */
	private void addOnPageEventListener(WebView view) {
		try {
			InputStream is = getActivity().getAssets().open("eembed.js");
			int len = is.available();
			byte[] buf = new byte[len];
			is.read(buf);
			is.close();
			String js = new String(buf);
			String host = AppConfig.SERVER_HOST + AppConfig.SERVER_PATH;
			view.loadUrl("javascript:" + String.format(js, host, host));
		} catch (Exception e) {
		}
	}

	/**
	 * Finishes the host activity, not just this fragment.
	 */
	protected void close() {
		getActivity().finish();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.activity_web;
	}

	/**
	 * Subclasses return false to skip the script injection in onPageFinished.
	 */
	protected boolean needAddImageJs() {
		return true;
	}
}
