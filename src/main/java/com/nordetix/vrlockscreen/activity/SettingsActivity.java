/*
 * Settings screen with the lock-screen switch, the entry to password setup, and rating, feedback
 * mail and share. The switch flips the boolean key_is_need_lock, which reads as true when never
 * stored, logs the new value and redraws the toggle icon. The password entry is routed by
 * key_pwd_type: 0 opens PwdSetActivity directly, 1 first opens VerifyPwdActivity, and any other
 * value opens nothing.
 */
package com.nordetix.vrlockscreen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.nordetix.apps.log.RCAppUtilsV2;
import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.vrlockscreen.R;
import com.nordetix.vrlockscreen.utils.EventUtil;
import com.nordetix.vrlockscreen.utils.SharedPreferencesUtil;

/**
 * 设置界面
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivLockToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
        initLockStatus();
    }

    private void initView() {
        ivLockToggle = (ImageView) findViewById(R.id.iv_lock_toggle);
        findViewById(R.id.rl_lock_toggle).setOnClickListener(this);
        findViewById(R.id.tv_pwd_set).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_score).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
    }

    /**
     * 初始化锁屏开关
     */
    private void initLockStatus() {
        // A missing preference counts as enabled, so a fresh install shows the switch on.
        if (SharedPreferencesUtil.getBoolean(this, "key_is_need_lock", true)) {
            ivLockToggle.setImageResource(R.drawable.settings_toggle_on);
        } else {
            ivLockToggle.setImageResource(R.drawable.settings_toggle_off);
        }
    }

    /**
     * 锁屏开关
     */
    private void lockToggle() {
        // The event logs the value being switched to, for example false when turning off an
        // enabled lock.
        if (SharedPreferencesUtil.getBoolean(this, "key_is_need_lock", true)) {
            // 打点------Setting-lockStatus
            EventUtil.Setting.toggle(getApplicationContext(), false);
            SharedPreferencesUtil.setBoolean(this, "key_is_need_lock", false);
        } else {
            // 打点------Setting-lockStatus
            EventUtil.Setting.toggle(getApplicationContext(), true);
            SharedPreferencesUtil.setBoolean(this, "key_is_need_lock", true);
        }
        // Reads the preference back so the icon matches what was just stored.
        initLockStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.rl_lock_toggle:
                lockToggle();
                break;
            case R.id.tv_pwd_set:
                EventUtil.Setting.security(getApplicationContext());
                int lockType = SharedPreferencesUtil.getInt(this, "key_pwd_type", 0);
                if (lockType == 0) {//无
                    Intent intent = new Intent(this, PwdSetActivity.class);
                    startActivity(intent);
                } else if (lockType == 1) {//手势
                    // An existing gesture lock sends the user through VerifyPwdActivity instead of
                    // straight to the method picker.
                    Intent intent = new Intent(this, VerifyPwdActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_score:
                EventUtil.Setting.score(getApplicationContext());
                // Opens this app's own store page, found by package name.
                RCAppUtils.searchAppInGooglePlay(this, getPackageName());
                break;
            case R.id.tv_feedback:
                EventUtil.Setting.feedback(getApplicationContext());
                Uri uri = Uri.parse("mailto:help@support.example");
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle that
                // scheme.
                Intent intentFeedback = new Intent(Intent.ACTION_SENDTO, uri);
                intentFeedback.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
                // The body leaves blank lines for the user's text, then appends the version name,
                // the device model followed by the SDK level, the screen width*height in pixels of
                // the default display, and the language, separated by colons.
                Display defaultDisplay = getWindowManager().getDefaultDisplay();
                int width = defaultDisplay.getWidth();
                int height = defaultDisplay.getHeight();
                String msg = getString(R.string.feedback_msg) + "\n\n\n\n\n---SYSTEM---\n"
                        + RCAppUtilsV2.getVersionName(this, getPackageName()) + ":" + Build.MODEL + Build.VERSION.SDK_INT + ":"
                        + width + "*" + height + ":language:" + RCAppUtilsV2.getLanguage();
                intentFeedback.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(intentFeedback, getString(R.string.app_name)));
                break;
            case R.id.tv_share:
                EventUtil.Setting.share(getApplicationContext());
                // Same share intent as on the preview screen: text only, through the chooser.
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                intentShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg));
                intentShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intentShare, getTitle()));
                break;
        }
    }
}
