/*
 * Tests ImageBrowserActivity with pictures served by a local ApiServer. setUp writes three 240×240
 * PNGs to the server's files: a blank one, a QR code of plain text and a QR code of a URL.
 * browse() builds the activity from a "pics" list and an "index" extra. One test checks the page
 * indicator and descriptions as the ViewPager moves. The other long-presses a loaded picture,
 * reads the menu that appears, and picks its second item to see the decoded text shown or a
 * WebActivity started for a URL.
 */
package com.talnetec.ixvaren.util.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.AttachPic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import javax.imageio.ImageIO;

import replacement.ApiServer;

import static com.talnetec.ixvaren.ui.MainScreenSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageBrowserActivityTest {
    /**
     * One server per test, stopped in tearDown.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(0);
        // Blank picture: its long-press menu has no QR item.
        picture("plain.png", null);
        // Text QR: picking the QR item shows this text in tv_qr_info.
        picture("text.png", "校园卡 2024001");
        // URL QR: picking the QR item opens WebActivity with this URL.
        picture("url.png", "http://127.0.0.1/news/1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A picture on the server, holding a QR code of the text unless it is null. */
    private void picture(String name, String qr) throws Exception {
        // Every pixel is set below, so the image needs no other fill.
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        // With qr null, a fresh 240×240 BitMatrix has no bits set, giving an all-white image. The
        // UTF-8 hint is needed because the text holds Chinese characters.
        BitMatrix m = qr == null ? new BitMatrix(240) : new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // A set module becomes black (0) and an unset one white (0xFFFFFF).
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        // Stored under its name, so the picture is served at getHost() + "/files/" + name, the URL
        // browse() builds.
        server.state.files.put(name, png.toByteArray());
    }

    /**
     * Each picture gets a null first argument, the description "图 " plus its name, and its server
     * URL; index selects the page to open on.
     */
    private ImageBrowserActivity browse(int index, String... names) {
        ArrayList<AttachPic> pics = new ArrayList<>();
        for (String name : names) {
            pics.add(new AttachPic(null, "图 " + name, server.getHost() + "/files/" + name));
        }
        Intent intent = new Intent().putExtra("pics", pics).putExtra("index", index);
        return Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
    }

    private static String text(ImageBrowserActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void twoPicturesPageWithIndicator() {
        // Opening on index 1 of two gives the indicator "2/2" and the second description.
        ImageBrowserActivity act = browse(1, "plain.png", "text.png");
        assertEquals("2/2", text(act, R.id.tv_num_indicator));
        assertEquals("图 text.png", text(act, R.id.tv_dese));
        ((ViewPager) act.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Paging to item 0 updates the indicator and the description together.
        assertEquals("1/2", text(act, R.id.tv_num_indicator));
        assertEquals("图 plain.png", text(act, R.id.tv_dese));

        // A picture without a description shows none, not the one before.
        String url = server.getHost() + "/files/plain.png";
        // The second picture has an empty description, and this intent has no "index" extra.
        ArrayList<AttachPic> pics = new ArrayList<>(Arrays.asList(new AttachPic(null, "图", url), new AttachPic(null, "", url)));
        act = Robolectric.buildActivity(ImageBrowserActivity.class, new Intent().putExtra("pics", pics)).setup().get();
        ((ViewPager) act.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Paging to the picture with an empty description clears the text instead of keeping "图".
        assertEquals("", text(act, R.id.tv_dese));
    }

    /** Long-presses the picture once loaded and returns the menu it then offers. */
    private AlertDialog longPress(ImageBrowserActivity act) throws Exception {
        // A long press is only tried once rl_loading is hidden, that is, after the picture has
        // loaded.
        View photo = act.findViewById(R.id.photo_view);
        waitUntil(() -> act.findViewById(R.id.rl_loading).getVisibility() != View.VISIBLE);
        // The dialog shown before is remembered, so a new one can be told apart from it.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Advances the main looper past the long-press timeout plus 100 ms so the long-press
        // callback fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
        // The menu may appear only after async work, such as scanning for a QR code, so the test
        // waits for a new dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void longPressOffersSaveAndTheQrResult() throws Exception {
        // A picture with no QR code offers only the save item.
        assertEquals("[保存图片]", Arrays.toString(shadowOf(longPress(browse(0, "plain.png"))).getItems()));

        ImageBrowserActivity act = browse(0, "text.png");
        AlertDialog menu = longPress(act);
        assertEquals("[保存图片, 识别图中二维码]", Arrays.toString(shadowOf(menu).getItems()));
        // Item 1 is the QR item; for plain text the result shows in tv_qr_info.
        shadowOf(menu).clickOnItem(1);
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_qr_info).getVisibility());
        assertEquals("校园卡 2024001", text(act, R.id.tv_qr_info));

        act = browse(0, "url.png");
        shadowOf(longPress(act)).clickOnItem(1);
        Intent web = shadowOf(act).getNextStartedActivity();
        // The class name is compared as a string, and the decoded URL is passed as the "url"
        // extra.
        assertEquals("com.talnetec.ixvaren.util.ui.WebActivity", web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news/1", web.getStringExtra("url"));
    }
}
