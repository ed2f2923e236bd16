/*
 * Checks that CommonWebViewModule has exactly one public method marked @UniJSMethod. It must be
 * setupWebViewInterceptor, flagged to run on the UI thread. The test calls it on the main looper
 * as a host would, with an empty JSONObject and a no-op callback. The call must log exactly one
 * "PluginDev" entry holding the method's name.
 */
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
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewModuleTest
{
    @Test
    public void hostCallsMarkedMethodOnUiThreadAndModuleLogs() throws Exception
    {
        CommonWebViewModule module = new CommonWebViewModule();
        List<Method> marked = new ArrayList<>();
        // getMethods() returns public methods, inherited ones included, so a marked public method
        // in a superclass would count too.
        for (Method m : module.getClass().getMethods())
        {
            if (m.isAnnotationPresent(UniJSMethod.class))
            {
                marked.add(m);
            }
        }
        assertEquals(1, marked.size());
        Method m = marked.get(0);
        assertEquals("setupWebViewInterceptor", m.getName());
        assertTrue(m.getAnnotation(UniJSMethod.class).uiThread());

        final boolean[] onMain = new boolean[1];
        // Posts the call to the main looper, as the uiThread flag asks a host to do, and records
        // whether it really ran there.
        new Handler(Looper.getMainLooper()).post(() -> {
            onMain[0] = Looper.myLooper() == Looper.getMainLooper();
            try
            {
                m.invoke(module, new JSONObject(), new UniJSCallback() { });
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        // The posted call has not run yet, so nothing may be logged before the looper is idled.
        assertTrue(ShadowLog.getLogsForTag("PluginDev").isEmpty());
        // Idling runs the posted call; a failure inside invoke is rethrown from here as a
        // RuntimeException.
        ShadowLooper.idleMainLooper();
        assertTrue(onMain[0]);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PluginDev");
        assertEquals(1, logs.size());
        assertEquals("setupWebViewInterceptor", logs.get(0).msg);
    }
}
