/*
 * Registers itself on the default EventBus, then for each brand string sets the shadow Build brand
 * and manufacturer and calls PushHelper.init. After each init it lets the main looper run for a
 * while and starts any services that were requested. The two @Subscribe methods print every
 * BrandRecognizeEvent and PushRegisterEvent delivered meanwhile, so the events of a brand print
 * after its heading.
 */
package com.talnetec.ixvaren.push;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.talnetec.ixvaren.push.event.BrandRecognizeEvent;
import com.talnetec.ixvaren.push.event.PushRegisterEvent;
import com.talnetec.ixvaren.push.helper.PushHelper;
import com.talnetec.ixvaren.push.service.MyHonorMsgService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs PushHelper.init on devices of each brand and prints the events it leads to; a service the
 * push SDK starts (Honor's) is run as Android would run it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Subscribe
    public void onBrand(BrandRecognizeEvent e) {
        // deviceInfo is printed only when present, with its line breaks removed so each event
        // stays on one line.
        System.out.println("  BrandRecognizeEvent brand=" + e.getBrand() + " supported=" + e.isSupportedPush()
                + (e.getDeviceInfo() == null ? "" : " deviceInfo=" + e.getDeviceInfo().replace("\n", "")));
    }

    @Subscribe
    public void onRegister(PushRegisterEvent e) {
        System.out.println("  PushRegisterEvent brand=" + e.getBrand() + " success=" + e.isRegisterSuccess()
                + " pushId=" + e.getPushId() + " error=" + e.getErrorMessage() + " note=" + e.getNote());
    }

    @Test
    public void eachBrand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Routes android.util.Log output to standard out, so log lines interleave with the event
        // lines.
        ShadowLog.stream = System.out;
        EventBus.getDefault().register(this);
        for (String brand : new String[] {"Xiaomi", "Meizu", "vivo", "OPPO", "HONOR", "HUAWEI", "Nokia"}) {
            System.out.println(brand + ":");
            // Brand and manufacturer are set to the same string, so code reading either field sees
            // the brand under test.
            ShadowBuild.setBrand(brand);
            ShadowBuild.setManufacturer(brand);
            PushHelper.getInstance(app).init();
            // Thirty rounds of a 10 ms sleep plus a main-looper idle give work from background
            // threads about 300 ms to reach the main thread and post its events.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent started;
            // Every pending started-service intent is drained and run through create and
            // onStartCommand as MyHonorMsgService, whatever component it names.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService(MyHonorMsgService.class, started).create().startCommand(0, 1);
            }
        }
        // Unregistering stops this instance from receiving later events posted on the shared
        // default bus.
        EventBus.getDefault().unregister(this);
    }
}
