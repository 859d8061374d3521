/*
 * Lets the user choose the lock method, stored as key_pwd_type 0 for none or 1 for gesture, and
 * opens security question setup. Choosing none writes 0 at once. Choosing gesture only opens
 * GesturePwdSetActivity, and onResume re-reads the stored type so the check icons match it when
 * the user comes back.
 */
package com.nordetix.vrlockscreen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nordetix.vrlockscreen.R;
import com.nordetix.vrlockscreen.utils.EventUtil;
import com.nordetix.vrlockscreen.utils.SharedPreferencesUtil;

/**
 * 密码方式设置
 */
public class PwdSetActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivPwdNone;
    private ImageView ivPwdGesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_set);
        initView();
    }

    private void initView() {
        ivPwdNone = (ImageView) findViewById(R.id.iv_pwd_none);
        ivPwdGesture = (ImageView) findViewById(R.id.iv_pwd_gesture);

        findViewById(R.id.rl_pwd_none).setOnClickListener(this);
        findViewById(R.id.rl_pwd_gesture).setOnClickListener(this);
        findViewById(R.id.rl_set_question).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    /**
     * 初始化锁屏密码方式
     */
    private void initPwdTypeStatus() {
        // Defaults to 0 (none) when never set; any value other than 0 or 1 leaves both icons as
        // the layout draws them.
        int lockType = SharedPreferencesUtil.getInt(this, "key_pwd_type", 0);
        if (lockType == 0) {//无
            ivPwdNone.setImageResource(R.drawable.choose_on);
            ivPwdGesture.setImageResource(R.drawable.choose_off);
        } else if (lockType == 1) {//手势
            ivPwdNone.setImageResource(R.drawable.choose_off);
            ivPwdGesture.setImageResource(R.drawable.choose_on);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.rl_pwd_none:
                EventUtil.Setting.pwdNone(getApplicationContext());
                SharedPreferencesUtil.setInt(this, "key_pwd_type", 0);
                initPwdTypeStatus();
                break;
            case R.id.rl_pwd_gesture:
                EventUtil.Setting.pwdGesture(getApplicationContext());
                // Type 1 is not written here; the icons change only if the stored value has
                // changed by the next onResume.
                setPwd();
                break;
            case R.id.rl_set_question:
                EventUtil.Setting.setQuestion(getApplicationContext());
                Intent intent = new Intent(this, QuestionActivity.class);
                // false opens QuestionActivity in set mode, where a question can be picked and the
                // answer saved.
                intent.putExtra("extra_is_verify_question", false);
                startActivity(intent);
                break;
        }
    }

    /**
     * 设置密码
     */
    private void setPwd() {
        Intent intent = new Intent(this, GesturePwdSetActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate also picks up changes made by the screens
        // started from this one.
        initPwdTypeStatus();
    }
}
