package io.dcloud.uniplugin;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

/** Example: does the uni-app host's part, calling each @UniJSMethod of the module where it asks; the log is printed. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewModuleExample
{
    @Test
    public void run() throws Exception
    {
        ShadowLog.stream = System.out;
        CommonWebViewModule module = new CommonWebViewModule();
        for (Method m : module.getClass().getMethods())
        {
            UniJSMethod a = m.getAnnotation(UniJSMethod.class);
            if (a == null)
            {
                continue;
            }
            System.out.println("host: calling " + m.getName() + " (uiThread=" + a.uiThread() + ")");
            Runnable call = () -> {
                try
                {
                    m.invoke(module, new JSONObject(), new UniJSCallback() { });
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            };
            if (a.uiThread())
            {
                new Handler(Looper.getMainLooper()).post(call);
                ShadowLooper.idleMainLooper();
            }
            else
            {
                call.run();
            }
        }
    }
}
