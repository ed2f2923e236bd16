/*
 * Provides a uni-app module whose single JavaScript-callable method writes one error-level log
 * line when called.
 */
package io.dcloud.uniplugin;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.base.ui.LogUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class CommonWebViewModule extends UniModule {
    /**
     * Setting uiThread to true makes the bridge run this call on the main thread.
     */
    @UniJSMethod(uiThread = true)
    public void setupWebViewInterceptor(JSONObject options, UniJSCallback callback) {
        LogUtil.e("PluginDev", "setupWebViewInterceptor");
    }
}
