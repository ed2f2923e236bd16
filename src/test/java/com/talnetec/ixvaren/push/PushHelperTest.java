/*
 * Checks how PushHelper.init picks a push service from the device brand and reports the outcome on
 * the default EventBus. The test subscribes itself and collects BrandRecognizeEvent and
 * PushRegisterEvent in arrival order. init fakes the brand, runs PushHelper and pumps the main
 * looper until two events have arrived. It expects the first to be a brand event reporting support
 * and returns the second, which is a registration result or, for an unknown brand, another brand
 * event. Xiaomi's receiver is also driven directly with failing and non-register commands.
 */
package com.talnetec.ixvaren.push;

import android.content.Context;
import android.os.Looper;

import com.talnetec.ixvaren.push.event.BrandRecognizeEvent;
import com.talnetec.ixvaren.push.event.PushRegisterEvent;
import com.talnetec.ixvaren.push.helper.PushHelper;
import com.talnetec.ixvaren.push.receiver.XiaoMiPushReceiver;
import com.talnetec.ixvaren.push.utils.PushUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {

    /**
     * Events can be added from other threads while the test thread polls the list, hence a
     * copy-on-write list.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private Context context;

    @Subscribe
    public void onRegister(PushRegisterEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onBrand(BrandRecognizeEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // PushHelper keeps a static instance, and clearing it makes getInstance build a fresh one
        // for this test's context and faked brand.
        ReflectionHelpers.setStaticField(PushHelper.class, "instance", null);
        // Registered before init so no event is missed, and unregistered in tearDown so later
        // tests do not deliver to this instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Runs PushHelper.init on a device of this brand and returns the second event it leads to. */
    private Object init(String brand) throws InterruptedException {
        // Both brand and manufacturer are set, so whichever one PushHelper reads gives the same
        // answer.
        ShadowBuild.setBrand(brand);
        ShadowBuild.setManufacturer(brand);
        PushHelper.getInstance(context).init();
        // Up to 500 rounds of 10 ms, about five seconds, with the main looper idled each round so
        // events posted there get delivered.
        for (int i = 0; i < 500 && events.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (events.size() < 2) {
            fail("events: " + events);
        }
        assertTrue(((BrandRecognizeEvent) events.get(0)).isSupportedPush());
        return events.get(1);
    }

    private static void assertRegistered(Object event, PushUtils.Brand brand, String note) {
        PushRegisterEvent e = (PushRegisterEvent) event;
        assertEquals(brand.getValue(), e.getBrand());
        assertTrue(e.getErrorMessage(), e.isRegisterSuccess());
        // A successful push id is expected to be 36 characters long.
        assertEquals(36, e.getPushId().length());
        // The note records where the id was obtained: through the receiver for Xiaomi, and in the
        // helper for OPPO and Huawei.
        assertEquals(note, e.getNote());
    }

    @Test
    public void xiaomiRegistrationComesBackThroughTheReceiver() throws Exception {
        assertRegistered(init("Xiaomi"), PushUtils.Brand.XIAO_MI, "在服务的回调中获取的PUSH_ID");
    }

    @Test
    public void oppoRegistrationComesBackThroughTheCallback() throws Exception {
        assertRegistered(init("OPPO"), PushUtils.Brand.OPPO, "在HELPER中获取的PUSH_ID");
    }

    @Test
    public void huaweiTokenComesBackFromGetToken() throws Exception {
        assertRegistered(init("HUAWEI"), PushUtils.Brand.HUA_WEI, "在HELPER中获取的PUSH_ID");
    }

    @Test
    public void unknownBrandIsReportedUnsupportedWithDeviceInfo() throws Exception {
        BrandRecognizeEvent event = (BrandRecognizeEvent) init("Nokia");
        assertEquals(PushUtils.Brand.UNKNOWN, event.getBrand());
        assertFalse(event.isSupportedPush());
        // The device info string names the brand, and it is also the assertion's failure message.
        assertTrue(event.getDeviceInfo(), event.getDeviceInfo().contains("品牌名称：Nokia"));
    }

    @Test
    public void xiaomiFailedOrOtherCommandIsAFailure() {
        XiaoMiPushReceiver receiver = new XiaoMiPushReceiver();
        // A register command with a non-zero result code is a failure, with an error message
        // joining the code and reason and an empty push id.
        receiver.onReceiveRegisterResult(context, new MiPushCommandMessage("register", 70000001L, "网络错误", null));
        // A command other than register is also reported as a failure, carrying its reason as the
        // error message.
        receiver.onReceiveRegisterResult(context, new MiPushCommandMessage("set-alias", 0L, "非注册命令", null));

        PushRegisterEvent failed = (PushRegisterEvent) events.get(0);
        assertFalse(failed.isRegisterSuccess());
        assertEquals("error_code = 70000001 reason = 网络错误", failed.getErrorMessage());
        assertEquals("", failed.getPushId());
        PushRegisterEvent other = (PushRegisterEvent) events.get(1);
        assertFalse(other.isRegisterSuccess());
        assertEquals("非注册命令", other.getErrorMessage());
        // Exactly two events arrive, and no brand event, because init never runs in this test.
        assertEquals(2, events.size());
    }
}
