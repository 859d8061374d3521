/*
 * Sets or checks the security question and answer, depending on the boolean extra
 * extra_is_verify_question. In set mode (false, the default) the user can tap the question to pick
 * another from R.array.questions in a dialog, and OK saves the index and answer to preferences and
 * finishes. In verify mode the stored question is fixed. A typed answer equal to the stored one
 * opens GesturePwdSetActivity and finishes, and a wrong one clears the field. questionIndex is
 * shared by the dialog, the adapter and saveAnswer.
 */
package com.nordetix.vrlockscreen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.vrlockscreen.R;
import com.nordetix.vrlockscreen.utils.EventUtil;
import com.nordetix.vrlockscreen.utils.LogUtil;
import com.nordetix.vrlockscreen.utils.SharedPreferencesUtil;

/**
 * 安全问题
 */
public class QuestionActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvQuestion;
    private EditText etAnswer;
    private String[] questions;
    /**
     * Index into questions: loaded from preferences and changed by the dialog, but stored only
     * when an answer is saved.
     */
    private int questionIndex;
    private Dialog questionDialog;
    private QuestionAdapter questionAdapter;
    private View dialogLayout;
    private boolean isVerifyQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        getData();
        setupView();
        if (!isVerifyQuestion) {
            Toast.makeText(this, R.string.question_hint, Toast.LENGTH_LONG).show();
        }
        LogUtil.e("onCreate");
    }

    private void setupView() {
        tvQuestion = (TextView) findViewById(R.id.tv_question);
        etAnswer = (EditText) findViewById(R.id.et_answer);
        // The stored index must fall within R.array.questions, or this lookup throws.
        tvQuestion.setText(questions[questionIndex]);

        // Only set mode lets the user change the question.
        if (!isVerifyQuestion) {
            tvQuestion.setOnClickListener(this);
        }

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.tv_back_question).setOnClickListener(this);
    }

    /**
     * 获取数据
     */
    private void getData() {
        // getData must run before setupView, which reads questions and questionIndex; index 0 is
        // used when no question has been saved.
        questionIndex = SharedPreferencesUtil.getInt(this, "key_question_index", 0);
        questions = getResources().getStringArray(R.array.questions);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra counts as set mode.
            isVerifyQuestion = intent.getBooleanExtra("extra_is_verify_question", false);
        }
    }
    // 保存安全问题答案
    private void saveAnswer(String answer) {
        // Index and answer are written together, so verify mode shows the question this answer
        // belongs to.
        EventUtil.Setting.questionIndex(getApplicationContext(), questionIndex);
        SharedPreferencesUtil.setInt(this, "key_question_index", questionIndex);
        SharedPreferencesUtil.setString(this, "key_question_answer", answer);
        finish();
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        Intent intent = new Intent(this, GesturePwdSetActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so going back from password setup does not return here.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_question:
                finish();
                break;
            case R.id.tv_question:
                showQuestion();
                break;
            case R.id.btn_ok:
                EventUtil.Setting.questionOk(getApplicationContext());
                checkAnswer();
                break;
        }
    }

    private void checkAnswer() {
        String answer = etAnswer.getText().toString();
        // Empty input is rejected in both modes, so an unsaved answer, which reads back as the
        // default empty string, can never match.
        if (TextUtils.isEmpty(answer)) {
            Toast.makeText(this, R.string.question_answer_empty, Toast.LENGTH_SHORT).show();
        } else {
            if (!isVerifyQuestion) {
                saveAnswer(answer);
            } else {
                // The comparison is exact and case-sensitive, so "Blue" does not match a stored
                // "blue".
                if (!answer.equals(SharedPreferencesUtil.getString(this, "key_question_answer", ""))) {
                    Toast.makeText(this, R.string.question_answer_error, Toast.LENGTH_SHORT).show();
                    etAnswer.setText("");
                } else {
                    resetPassword();
                }
            }
        }
    }

    /**
     * 显示问题选择dialog
     */
    private void showQuestion() {
        // The dialog, adapter and layout are built once and reused on later taps.
        if (questionDialog == null) {
            questionAdapter = new QuestionAdapter(questions, this);
            dialogLayout = LayoutInflater.from(this).inflate(R.layout.layout_questions, null);
            ListView listView = (ListView) dialogLayout.findViewById(R.id.lv_questions);
            listView.setAdapter(questionAdapter);
            questionDialog = new Dialog(this, R.style.dialog_transparent_notitle);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the in-memory index changes; it is kept only if OK then saves an
                    // answer.
                    questionIndex = position;
                    tvQuestion.setText(questions[position]);
                    questionDialog.cancel();
                }
            });
        }
        if (!isFinishing()) {
            // Marks the current question in the list before the dialog is shown.
            questionAdapter.refreshIndex(questionIndex);
            questionDialog.show();
            // The content is set after show, each time, using the same inflated layout.
            questionDialog.setContentView(dialogLayout);
        }
    }

    /**
     * List adapter for the question dialog; index is the row drawn with the choose_on icon, and it
     * is 0 until refreshIndex is called.
     */
    class QuestionAdapter extends BaseAdapter {
        private String[] items;
        private int index;
        private Context context;

        public QuestionAdapter(String[] items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so rows other than index keep the layout's
            // default icon. Reusing convertView would mean resetting the icon for those rows.
            View view = LayoutInflater.from(context).inflate(R.layout.item_questions, null);
            TextView tv = (TextView) view.findViewById(R.id.dialogitem_tv);
            ImageView iv = (ImageView) view.findViewById(R.id.dialogitem_iv);

            tv.setText(items[position]);
            if (index == position) {
                iv.setImageResource(R.drawable.choose_on);
            }
            return view;
        }

        public void refreshIndex(int index) {
            this.index = index;
            // Redraws the rows so the marker moves to the new index.
            notifyDataSetChanged();
        }
    }
}
