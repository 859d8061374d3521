/*
 * Drives LockScreenService and the lock window with broadcasts and touch events under Robolectric.
 * Each test starts from a created service and a cleared LockScreenWindow.shownView. It sends an
 * action through broadcast, lets the main looper run for 600 ms, and then inspects the shown view,
 * the saved settings or shadows of system services. Private fields with no getter are read by
 * reflection: the service's keyguard lock and the renderer's bitmap.
 */
package com.nordetix.vrlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordetix.vrlockscreen.bean.VrSource;
import com.nordetix.vrlockscreen.receiver.LockScreenReceiver;
import com.nordetix.vrlockscreen.service.LockScreenService;
import com.nordetix.vrlockscreen.utils.SharedPreferencesUtil;
import com.nordetix.vrlockscreen.view.PicPwdView;
import com.nordetix.vrlockscreen.vr.VrRenderer;
import com.nordetix.vrlockscreen.window.LockScreenWindow;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LockScreenService> service;

    @Before
    public void startService() {
        // shownView is static, so it is cleared before each test; otherwise a window from an
        // earlier test would be seen.
        LockScreenWindow.shownView = null;
        service = Robolectric.buildService(LockScreenService.class).create();
    }

    private static void idle() {
        // Runs main looper tasks due within the next 600 ms, so posted and delayed work started by
        // a broadcast or a click has happened before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private View broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
        return LockScreenWindow.shownView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private boolean serviceReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Matches any LockScreenReceiver that listens for screen off; the test expects one
            // after create and none after destroy.
            if (wrapper.broadcastReceiver instanceof LockScreenReceiver && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void serviceDisablesKeyguardRegistersAndKeepsAlive() throws Exception {
        Field field = LockScreenService.class.getDeclaredField("keyguardLock");
        field.setAccessible(true);
        KeyguardManager.KeyguardLock lock = (KeyguardManager.KeyguardLock) field.get(service.get());
        assertFalse(shadowOf(lock).isEnabled());
        assertTrue(serviceReceiverRegistered());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // A repeating alarm every 2000 ms that targets the service itself.
        assertEquals(2000, alarm.interval);
        assertEquals(LockScreenService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Destroying the service must undo both steps above and start the service again.
        service.destroy();
        assertTrue(shadowOf(lock).isEnabled());
        assertFalse(serviceReceiverRegistered());
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void screenOffLocksOnceShowsTimeAndPhoneStateRemovesTheWindow() {
        View window = broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(window.isAttachedToWindow());
        // The clock text is HH:mm of the current time, and the date must read as a weekday, a
        // comma, a word and a day number.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), text(window, R.id.tv_time));
        assertTrue(text(window, R.id.tv_date).matches("\\w+day , \\w+  \\d+"));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A second screen off must reuse the shown window rather than add another.
        assertSame(window, broadcast(Intent.ACTION_SCREEN_OFF));

        // A phone state change removes the window and clears shownView.
        assertNull(broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertFalse(window.isAttachedToWindow());
    }

    private static int background(View window) throws Exception {
        View surface = ((ViewGroup) window.findViewById(R.id.fl_vr_container)).getChildAt(0);
        // mRenderer is the private GLSurfaceView field that holds the renderer passed to
        // setRenderer.
        Field renderer = GLSurfaceView.class.getDeclaredField("mRenderer");
        renderer.setAccessible(true);
        Field bitmap = VrRenderer.class.getDeclaredField("bitmap");
        bitmap.setAccessible(true);
        // Robolectric records the drawable id a bitmap was decoded from, which identifies the
        // picture without comparing pixels.
        return shadowOf((Bitmap) bitmap.get(renderer.get(surface))).getCreatedFromResId();
    }

    @Test
    public void backgroundIsTheChosenSourceOrLocal1() throws Exception {
        // Without a chosen source, the lock screen shows local1.
        assertEquals(R.drawable.local1, background(broadcast(Intent.ACTION_SCREEN_OFF)));
        // Removes the window so that the next screen off builds a new one with the new source.
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // setAsLockScreen stores this local source as the one to show.
        new VrSource(2, "Green hills", "local2", "local2", 0, null, false, 0, false).setAsLockScreen(app);
        assertEquals(R.drawable.local2, background(broadcast(Intent.ACTION_SCREEN_OFF)));
    }

    @Test
    public void bootLocksUnlessTheLockIsOff() {
        // With key_is_need_lock false, neither screen off nor boot shows a window; setting it to
        // true lets boot lock again.
        SharedPreferencesUtil.setBoolean(app, "key_is_need_lock", false);
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF));
        assertNull(broadcast(Intent.ACTION_BOOT_COMPLETED));
        SharedPreferencesUtil.setBoolean(app, "key_is_need_lock", true);
        assertNotNull(broadcast(Intent.ACTION_BOOT_COMPLETED));
    }

    @Test
    public void withoutPasswordSwipingToTheFirstPageUnlocks() {
        View window = broadcast(Intent.ACTION_SCREEN_OFF);
        ViewPager pager = window.findViewById(R.id.vp_unlock);
        // Page 1 is the start page; a drag of 260 pixels to the right, from x 40 to 300, turns
        // back to page 0.
        assertEquals(1, pager.getCurrentItem());
        long time = SystemClock.uptimeMillis();
        int[] xs = {40, 80, 160, 240, 300, 300};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, xs[i], 200, 0));
        }
        // shownView is cleared as soon as the swipe ends, while the window is detached only after
        // the looper runs.
        assertNull(LockScreenWindow.shownView);
        idle();
        assertFalse(window.isAttachedToWindow());
        assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    @Test
    public void gestureUnlocksOnlyWithTheSavedPattern() {
        // Type 1 selects the gesture, and the saved pattern is the cell indexes joined together.
        SharedPreferencesUtil.setInt(app, "key_pwd_type", 1);
        SharedPreferencesUtil.setString(app, "key_pwd_gesture", "01258");
        View window = broadcast(Intent.ACTION_SCREEN_OFF);
        View page = window.findViewById(R.id.vp_unlock);
        // The forgot link is hidden here because no security question is saved.
        assertEquals(View.GONE, page.findViewById(R.id.tv_forget_pwd).getVisibility());
        Gestures.draw(page.findViewById(R.id.pic_view), 0, 1, 2, 4);
        // A wrong pattern keeps the window and starts the tips animation.
        assertSame(window, LockScreenWindow.shownView);
        assertNotNull(page.findViewById(R.id.tv_tips).getAnimation());
        // 0, 2, 5, 8 is expected to match 01258, so the jump from 0 to 2 must also pick cell 1
        // between them.
        Gestures.draw(page.findViewById(R.id.pic_view), 0, 2, 5, 8);
        assertNull(LockScreenWindow.shownView);
    }

    @Test
    public void forgottenGestureIsResetThroughTheQuestion() {
        SharedPreferencesUtil.setInt(app, "key_pwd_type", 1);
        SharedPreferencesUtil.setString(app, "key_pwd_gesture", "01258");
        // Question 1 of R.array.questions with the answer Paris makes the forgot path available.
        SharedPreferencesUtil.setInt(app, "key_question_index", 1);
        SharedPreferencesUtil.setString(app, "key_question_answer", "Paris");
        View window = broadcast(Intent.ACTION_SCREEN_OFF);
        View page = window.findViewById(R.id.vp_unlock);
        View question = window.findViewById(R.id.v_question);
        View gestureSet = window.findViewById(R.id.v_gesture_pwd_set);
        EditText answer = question.findViewById(R.id.et_answer);

        page.findViewById(R.id.tv_forget_pwd).performClick();
        assertEquals(View.VISIBLE, question.getVisibility());
        assertEquals(app.getResources().getStringArray(R.array.questions)[1], text(question, R.id.tv_question));
        // An empty answer and a wrong one give different messages, and a wrong one also clears the
        // field.
        question.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.question_answer_empty), text(question, R.id.tv_tips));
        answer.setText("London");
        question.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.question_answer_error), text(question, R.id.tv_tips));
        assertEquals("", answer.getText().toString());
        question.findViewById(R.id.tv_back_question).performClick();
        assertEquals(View.GONE, question.getVisibility());

        page.findViewById(R.id.tv_forget_pwd).performClick();
        answer.setText("Paris");
        question.findViewById(R.id.btn_ok).performClick();
        // The right answer swaps the question for the gesture setup view.
        assertEquals(View.GONE, question.getVisibility());
        assertEquals(View.VISIBLE, gestureSet.getVisibility());
        // Runs posted work so the setup view is ready before touches are sent.
        idle();
        PicPwdView setView = gestureSet.findViewById(R.id.pic_view);
        // The same pattern drawn twice, once to set and once to confirm, replaces the saved
        // gesture and hides the setup view.
        Gestures.draw(setView, 3, 4, 5, 8);
        Gestures.draw(setView, 3, 4, 5, 8);
        assertEquals("3458", SharedPreferencesUtil.getString(app, "key_pwd_gesture", ""));
        assertEquals(View.GONE, gestureSet.getVisibility());

        Gestures.draw(page.findViewById(R.id.pic_view), 3, 4, 5, 8);
        assertNull(LockScreenWindow.shownView);
    }
}
