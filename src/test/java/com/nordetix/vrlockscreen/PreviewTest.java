/*
 * Robolectric tests for PreviewActivity, which receives a VrSource under EXTRA_SOURCE. A local
 * source is rendered into fl_container straight away. A network source first needs storage
 * permission, then either uses a file already at FileUtil.getSourceSavePath or downloads it behind
 * a progress dialog with an MD5 check. Each test starts an HttpServer on a free loopback port
 * whose paths serve a picture whole, answer 404, or stall after 100 bytes. Downloads finish on
 * another thread, so waitFor alternates real sleeps with idling the main looper until the posted
 * callbacks land.
 */
package com.nordetix.vrlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.widget.TextView;

import com.nordetix.vrlockscreen.activity.PreviewActivity;
import com.nordetix.vrlockscreen.activity.SettingsActivity;
import com.nordetix.vrlockscreen.bean.VrSource;
import com.nordetix.vrlockscreen.utils.FileUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * MD5 the tests pass for the picture the server sends; a download given this value succeeds.
     */
    private static final String NET_MD5 = "03815b7104c73a9c96c27c0699a48cee";
    /**
     * Holds the /slow.png handler after its first 100 bytes until stopServer counts it down, or
     * for at most 5 seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Read relative to the working directory; every path other than /missing.png and /slow.png
        // gets this file whole.
        final byte[] picture = Files.readAllBytes(Paths.get("stubs/server/net1.png"));
        // Port 0 lets the system pick a free port, which is read back for base; a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/missing.png")) {
                // A length of -1 sends the 404 with no body, so the download fails on its status
                // before any file is opened.
                exchange.sendResponseHeaders(404, -1);
            } else if (path.equals("/slow.png")) {
                // Declares the full length but sends and flushes only 100 bytes, so the client has
                // a transfer under way that the dialog's close button can stop.
                exchange.sendResponseHeaders(200, picture.length);
                exchange.getResponseBody().write(picture, 0, 100);
                exchange.getResponseBody().flush();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                exchange.sendResponseHeaders(200, picture.length);
                exchange.getResponseBody().write(picture);
            }
            // For /slow.png this runs only after release or the timeout, and the client then sees
            // a body shorter than the declared length.
            exchange.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // Releasing first lets a handler still blocked on /slow.png return instead of holding its
        // thread for up to 5 seconds; stop(0) then closes without waiting.
        release.countDown();
        server.stop(0);
    }

    /**
     * The same URI fills both URI arguments. The 7 passed first appears in the analytics labels
     * checked below, such as Inside_7_yes.
     */
    private static VrSource source(String picUri, boolean fromNet, String md5) {
        return new VrSource(7, "test", picUri, picUri, 500, md5, false, 0, fromNet);
    }

    private static PreviewActivity open(VrSource source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        intent.putExtra(PreviewActivity.EXTRA_SOURCE, source);
        // setup runs create, start and resume, so the activity has already acted on the source
        // when this returns.
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    private static void grantStorage() {
        // Without this grant a network source only shows a permission toast, as
        // networkSourceWithoutPermissionShowsToastOnly checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, and throws
        // NoSuchFieldException if the field is renamed.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static int rendered(Activity activity) {
        // Number of views added to the render container: 1 once a picture is shown, 0 when nothing
        // was.
        return ((android.view.ViewGroup) activity.findViewById(R.id.fl_container)).getChildCount();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds, each a 20 ms real sleep that lets the download thread run and 100 ms
        // of main looper time that runs the callbacks it posted. That is about 5 seconds of real
        // time in all before the final assert fails.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void localSourceRendersAndTurnsWithTheSensor() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Added before the activity opens so that the sensor already exists when the activity sets
        // up.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        PreviewActivity activity = open(source("local1", false, null));
        // A local source needs no permission or download: the container's first child is a
        // GLSurfaceView right after setup.
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.fl_container)).getChildAt(0) instanceof GLSurfaceView);
        Object renderer = field(activity, "vrRenderer");
        assertEquals(256, ((Bitmap) field(renderer, "bitmap")).getWidth());

        Sensor orientation = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Worked point: azimuth 30.7 and pitch -60 leave both yAngle and xAngle at -30 within
        // 0.01; the test pins the mapping only at these values.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {30.7f, -60f, 0f}).build());
        assertEquals(-30f, (float) field(renderer, "yAngle"), 0.01f);
        assertEquals(-30f, (float) field(renderer, "xAngle"), 0.01f);
    }

    @Test
    public void networkSourceWithoutPermissionShowsToastOnly() {
        // With no storage grant the screen shows only a toast starting "Permission Denied"; it
        // adds no view and opens no progress dialog.
        PreviewActivity activity = open(source(base + "denied.png", true, NET_MD5));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission Denied"));
        assertEquals(0, rendered(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void savedNetworkSourceRendersWithoutDownload() throws Exception {
        grantStorage();
        String url = base + "saved.png";
        // A file already at the save path for this URL is used as it is. The MD5 "not checked"
        // still renders and no dialog appears, so the file is neither verified nor downloaded
        // again.
        try (FileOutputStream out = new FileOutputStream(FileUtil.getSourceSavePath(url))) {
            out.write(Files.readAllBytes(Paths.get("stubs/server/net2.png")));
        }
        PreviewActivity activity = open(source(url, true, "not checked"));
        assertEquals(1, rendered(activity));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(256, ((Bitmap) field(field(activity, "vrRenderer"), "bitmap")).getWidth());
    }

    @Test
    public void downloadShowsProgressChecksMd5AndRenders() throws Exception {
        grantStorage();
        String url = base + "ok.png";
        // An upper-case MD5 still passes, so the comparison ignores case. The dialog is up right
        // after setup; once the view appears, the dialog shows "100/100", is no longer showing,
        // and the file stays at the save path.
        PreviewActivity activity = open(source(url, true, NET_MD5.toUpperCase()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor(() -> rendered(activity) == 1);
        assertEquals("100/100", ((TextView) dialog.findViewById(R.id.tv_show_progress)).getText().toString());
        assertFalse(dialog.isShowing());
        assertTrue(new File(FileUtil.getSourceSavePath(url)).exists());
    }

    /**
     * Shared failure checks: waits for the "NetWork Error!--" toast, then requires the dialog
     * closed, no file at the save path and nothing rendered.
     */
    private void assertDownloadFails(String name, String md5) throws Exception {
        grantStorage();
        String url = base + name;
        PreviewActivity activity = open(source(url, true, md5));
        waitFor(() -> "NetWork Error!--".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(FileUtil.getSourceSavePath(url)).exists());
        assertEquals(0, rendered(activity));
    }

    @Test
    public void wrongMd5FailsAndLeavesNoFile() throws Exception {
        // bad.png is served in full, so the download writes the whole file to disk before the MD5
        // mismatch; its absence afterwards shows the screen deletes it.
        assertDownloadFails("bad.png", "00000000000000000000000000000000");
    }

    @Test
    public void serverErrorFailsAndLeavesNoFile() throws Exception {
        // The 404 fails before any file is opened, with the status as the error number.
        assertDownloadFails("missing.png", NET_MD5);
    }

    @Test
    public void closingTheDialogStopsTheDownloadQuietly() throws Exception {
        grantStorage();
        String url = base + "slow.png";
        PreviewActivity activity = open(source(url, true, NET_MD5));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Closing the dialog stops the transfer. The failure then arrives as error number 0 with
        // the message "stopped", which is logged under VrLockScreen and brings no toast, leaves no
        // file and renders nothing.
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> logged("VrLockScreen", "onFailure:0:stopped"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(new File(FileUtil.getSourceSavePath(url)).exists());
        assertEquals(0, rendered(activity));
    }

    @Test
    public void useAsLockScreenSavesTheSource() {
        PreviewActivity activity = open(source("local2", false, null));
        // Using the source saves it where a fresh VrSource's getLockScreenSource reads it back,
        // here by its URI "local2". The screen then shows set_vr_success, finishes and logs
        // Inside_7_yes.
        activity.findViewById(R.id.iv_use).performClick();
        VrSource saved = new VrSource();
        saved.getLockScreenSource(activity);
        assertEquals("local2", saved.getPicUri());
        assertEquals(activity.getString(R.string.set_vr_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(logged("MobclickAgent", "Inside:Inside_7_yes"));
    }

    @Test
    public void shareSettingsAndClose() {
        PreviewActivity activity = open(source("local1", false, null));
        activity.findViewById(R.id.iv_share).performClick();
        // The share goes through a chooser whose EXTRA_INTENT carries share_msg. Each
        // getNextStartedActivity call takes one intent off the queue, so the settings click's
        // intent is the next one read.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_msg), share.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The close button finishes the screen and requests the back interstitial, whose log line
        // is checked along with the three analytics events below.
        activity.findViewById(R.id.iv_colse).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(logged("RcAd", "back interstitial for PreviewActivity: no ad shown"));
        assertTrue(logged("MobclickAgent", "Inside:Inside_7_share"));
        assertTrue(logged("MobclickAgent", "Inside:Inside_7_setting"));
        assertTrue(logged("MobclickAgent", "Inside:Inside_7_cancel"));
    }
}
