/*
 * Runs a two-step gesture setup that is driven by callbacks from the grid view. onCreate wires the
 * views and calls resetView to enter step 0. Each finished drawing reaches checkPicPwd, which
 * either stores the first pattern and moves to step 1 or compares the second drawing with it. The
 * step counter and the first pattern are the only state kept between calls, and the reset link
 * sends both back to their start.
 */
package com.nordetix.vrlockscreen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.nordetix.vrlockscreen.R;
import com.nordetix.vrlockscreen.utils.SharedPreferencesUtil;
import com.nordetix.vrlockscreen.view.PicPwdView;

/**
 * Sets a gesture in two steps, as the lock screen does: at least 4 cells, then the same pattern
 * again. On success the gesture is saved and the password type becomes 1 (gesture).
 */
public class GesturePwdSetActivity extends BaseActivity implements PicPwdView.PicPwdListener, View.OnClickListener {

    private PicPwdView pwdView;
    private TextView tvTitle;
    private TextView tvTips;
    private TextView tvResetPicPwd;
    private Animation errorAnimation;
    /**
     * 0 while the first pattern is drawn, 1 while it is being confirmed.
     */
    private int currentStep;
    /**
     * Pattern accepted in step 0; it stays empty until then, so a comparison in step 1 always
     * follows a step 0 success.
     */
    private String firstPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_pwd_set);
        initView();
        resetView();
    }

    private void initView() {
        pwdView = (PicPwdView) findViewById(R.id.pic_view);
        pwdView.setHeight(3);
        pwdView.setPpl(this);
        pwdView.setIsLockScreen(false);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvResetPicPwd = (TextView) findViewById(R.id.tv_reset_pic_pwd);
        tvResetPicPwd.setOnClickListener(this);
        findViewById(R.id.tv_back_pwd_set).setOnClickListener(this);
        // Shakes tvTips over a 10 pixel span; CycleInterpolator(3.0f) repeats the shake three
        // times within the 350 ms.
        errorAnimation = new TranslateAnimation(tvTips.getWidth(), tvTips.getWidth() + 10, tvTips.getHeight(), tvTips.getHeight());
        errorAnimation.setInterpolator(new CycleInterpolator(3.0f));
        errorAnimation.setDuration(350);
    }

    private void resetView() {
        pwdView.initData();
        pwdView.invalidate();
        // Returns to step 0 with no stored pattern, so a reset during step 1 discards the first
        // drawing.
        currentStep = 0;
        firstPwd = "";
        tvTitle.setText(R.string.set_pwd);
        tvTips.setText(R.string.set_pwd_tips_step1_pic);
        tvResetPicPwd.setVisibility(View.GONE);
    }

    @Override
    public void checkPicPwd() {
        if (currentStep == 0) {
            if (pwdView.getIndex().size() > 3) {
                firstPwd = getPwd();
                currentStep = 1;
                tvTitle.setText(R.string.confirm_pwd);
                tvTips.setText(R.string.set_pwd_tips_step2);
                tvResetPicPwd.setVisibility(View.VISIBLE);
                // Clears the grid so the confirmation starts blank.
                pwdView.initData();
                pwdView.invalidate();
            } else {
                // A short first pattern leaves currentStep and firstPwd unchanged, so the user
                // simply draws again.
                tvTips.startAnimation(errorAnimation);
                pwdView.pwdError();
            }
        } else if (firstPwd.equals(getPwd())) {
            // The pattern is saved before the type, and both go through commit, so anything that
            // reads type 1 finds the gesture already stored.
            SharedPreferencesUtil.setString(this, "key_pwd_gesture", firstPwd);
            SharedPreferencesUtil.setInt(this, "key_pwd_type", 1);
            finish();
        } else {
            // A mismatch stays in step 1 and keeps firstPwd; only the reset link goes back to step
            // 0.
            tvTips.setText(R.string.set_pwd_tips_error);
            tvTips.startAnimation(errorAnimation);
            pwdView.pwdError();
        }
    }

    /**
     * Joins the selected point indexes with no separator, e.g. "048", the form VerifyPwdActivity
     * and the lock screen compare.
     */
    private String getPwd() {
        return TextUtils.join("", pwdView.getIndex());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_pwd_set:
                finish();
                break;
            case R.id.tv_reset_pic_pwd:
                resetView();
                break;
        }
    }
}
