/*
 * Robolectric tests for SettingsActivity's rows: the lock toggle, the password entry, rating,
 * feedback mail, share and back. Each click goes through click, which returns the intent the row
 * started, and each row's analytics event is checked as the last MobclickAgent log line. The
 * toggle and password tests read or seed "key_is_need_lock" and "key_pwd_type" through
 * SharedPreferencesUtil.
 */
package com.nordetix.vrlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.nordetix.vrlockscreen.activity.PwdSetActivity;
import com.nordetix.vrlockscreen.activity.SettingsActivity;
import com.nordetix.vrlockscreen.activity.VerifyPwdActivity;
import com.nordetix.vrlockscreen.utils.SharedPreferencesUtil;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each method, so every test gets its own freshly set-up
     * activity.
     */
    private final SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

    /**
     * Clicks the view and returns the next queued started intent, or null when the click started
     * nothing.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Message of the latest MobclickAgent log line; this throws IndexOutOfBoundsException if
     * nothing was logged.
     */
    private String lastEvent() {
        return ShadowLog.getLogsForTag("MobclickAgent").get(ShadowLog.getLogsForTag("MobclickAgent").size() - 1).msg;
    }

    private int toggleIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_lock_toggle)).getDrawable()).getCreatedFromResId();
    }

    /**
     * With no saved value the toggle shows on. Each click flips "key_is_need_lock" and the icon
     * and logs activate_off or activate_on. The read defaults are the opposite of the expected
     * values, so an unsaved key fails the check.
     */
    @Test
    public void lockToggleFlipsTheSavedSettingBothWays() {
        assertEquals(R.drawable.settings_toggle_on, toggleIcon());
        click(R.id.rl_lock_toggle);
        assertFalse(SharedPreferencesUtil.getBoolean(app, "key_is_need_lock", true));
        assertEquals(R.drawable.settings_toggle_off, toggleIcon());
        assertEquals("Setting:Setting_activate_off", lastEvent());
        click(R.id.rl_lock_toggle);
        assertTrue(SharedPreferencesUtil.getBoolean(app, "key_is_need_lock", false));
        assertEquals(R.drawable.settings_toggle_on, toggleIcon());
        assertEquals("Setting:Setting_activate_on", lastEvent());
    }

    @Test
    public void passwordEntryVerifiesASetGestureFirst() {
        // With no password type saved, the entry opens PwdSetActivity directly; with type 1, the
        // gesture type, it goes through VerifyPwdActivity first.
        assertEquals(PwdSetActivity.class.getName(), click(R.id.tv_pwd_set).getComponent().getClassName());
        SharedPreferencesUtil.setInt(app, "key_pwd_type", 1);
        assertEquals(VerifyPwdActivity.class.getName(), click(R.id.tv_pwd_set).getComponent().getClassName());
        assertEquals("Setting:Setting_security", lastEvent());
    }

    @Test
    public void rateOpensThisAppsStorePage() {
        Intent store = click(R.id.tv_score);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.nordetix.vrlockscreen", store.getDataString());
        assertEquals("Setting:Setting_score", lastEvent());
    }

    @Test
    public void feedbackMailEndsWithTheSystemFooter() {
        // The mail intent is wrapped in a chooser. Its body holds a "---SYSTEM---" block starting
        // with "1.0:" and ends with ":language:" followed by the default locale's language.
        Intent mail = click(R.id.tv_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("---SYSTEM---\n1.0:"));
        assertTrue(text, text.endsWith(":language:" + Locale.getDefault().getLanguage()));
        assertEquals("Setting:Setting_feedback", lastEvent());
    }

    @Test
    public void shareOpensAChooserAndBackFinishes() {
        // Share sends share_subject through a chooser, and tv_back then finishes the screen.
        Intent share = click(R.id.tv_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Setting:Setting_share", lastEvent());
        click(R.id.tv_back);
        assertTrue(activity.isFinishing());
    }
}
