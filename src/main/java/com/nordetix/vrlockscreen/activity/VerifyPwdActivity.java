/*
 * Checks the gesture password before letting the user into the password settings screen.
 * PicPwdView collects the touched cell indexes and calls checkPicPwd back. The indexes are joined
 * into a digit string and compared with the string stored under "key_pwd_gesture". A match opens
 * PwdSetActivity and closes this screen; a miss shakes the tip text and tells the view to show an
 * error. When a security question has been stored, a forget link leads to QuestionActivity in
 * verify mode.
 */
package com.nordetix.vrlockscreen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.nordetix.vrlockscreen.R;
import com.nordetix.vrlockscreen.utils.EventUtil;
import com.nordetix.vrlockscreen.utils.SharedPreferencesUtil;
import com.nordetix.vrlockscreen.view.PicPwdView;

import java.util.ArrayList;

public class VerifyPwdActivity extends BaseActivity implements PicPwdView.PicPwdListener, View.OnClickListener {

    private PicPwdView pwdView;
    private TextView tvTips;
    private Animation errorAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pwd);
        initView();
    }

    private void initView() {
        pwdView = (PicPwdView) findViewById(R.id.pic_view);
        pwdView.setHeight(3);
        pwdView.setPpl(this);//设置监听
        pwdView.setIsLockScreen(false);//是否为锁屏
        tvTips = (TextView) findViewById(R.id.tv_tips);
        errorAnimation = new TranslateAnimation(tvTips.getWidth(), tvTips.getWidth() + 10, tvTips.getHeight(), tvTips.getHeight());
        // CycleInterpolator(3.0f) swings the 10-pixel horizontal offset back and forth three times
        // within the 350 ms duration.
        errorAnimation.setInterpolator(new CycleInterpolator(3.0f));
        errorAnimation.setDuration(350);

        // -1 means no security question was stored, so the forget link is left as the layout
        // declares it and gets no click handling.
        int questionIndex = SharedPreferencesUtil.getInt(this, "key_question_index", -1);
        if (questionIndex != -1) {
            View forgetPwd = findViewById(R.id.tv_forget_pwd);
            forgetPwd.setVisibility(View.VISIBLE);
            forgetPwd.setOnClickListener(this);
        }
    }

    @Override
    public void checkPicPwd() {
        String gesturePwd = SharedPreferencesUtil.getString(this, "key_pwd_gesture", "");
        // The stored default is "", so when no gesture was saved only an empty index list matches.
        // For example, indexes [0, 4, 8] give "048", which must equal the stored string exactly.
        if (gesturePwd.equals(getPwd())) {
            Intent i = new Intent(this, PwdSetActivity.class);
            startActivity(i);
            finish();
        } else {
            tvTips.startAnimation(errorAnimation);
            pwdView.pwdError();
        }
    }

    private String getPwd() {
        // The indexes are appended with no separator, so the stored value must be built the same
        // way for a match.
        StringBuilder sb = new StringBuilder();
        ArrayList<Integer> list = pwdView.getIndex();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
        }

        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_pwd:
                EventUtil.Setting.forgetPassword(getApplicationContext());
                forgetPwd();
                break;
        }
    }

    private void resetView() {
        pwdView.initData();
        pwdView.invalidate();
    }

    private void forgetPwd() {
        Intent i = new Intent(VerifyPwdActivity.this, QuestionActivity.class);
        i.putExtra("extra_is_verify_question", true);
        startActivity(i);
        // Clearing and redrawing after launching the question screen leaves an empty grid if the
        // user comes back here.
        resetView();
    }

}
