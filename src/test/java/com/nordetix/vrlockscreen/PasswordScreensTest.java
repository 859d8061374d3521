/*
 * Robolectric tests that drive the lock screen's password screens through their views and check
 * what they leave in SharedPreferencesUtil under "key_pwd_type", "key_pwd_gesture",
 * "key_question_index" and "key_question_answer". Patterns are entered with Gestures.draw on the
 * "pic_view" PicPwdView, buttons with performClick, and screens that were opened are read from the
 * shadow's queue of started intents. Some tests seed the preferences before setup so the screen
 * sees them on its first pass. One pauses and resumes a PwdSetActivity around a separate
 * GesturePwdSetActivity, to show that the chooser picks up a type saved by another screen.
 */
package com.nordetix.vrlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetix.vrlockscreen.activity.GesturePwdSetActivity;
import com.nordetix.vrlockscreen.activity.PwdSetActivity;
import com.nordetix.vrlockscreen.activity.QuestionActivity;
import com.nordetix.vrlockscreen.activity.VerifyPwdActivity;
import com.nordetix.vrlockscreen.utils.SharedPreferencesUtil;
import com.nordetix.vrlockscreen.view.PicPwdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {
    /**
     * Application context handed to SharedPreferencesUtil, both to seed values before a screen
     * starts and to read back what the screen saved.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the current text of the view with this id. The cast throws ClassCastException if the
     * view is not a TextView, and an id missing from the layout gives a NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Resource id that the ImageView's drawable was created from, taken from its Robolectric
     * shadow, so tests can compare selection icons against R.drawable constants.
     */
    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Class name of the next intent the activity started. getNextStartedActivity removes that
     * intent from the queue, so a second call sees the one after it. A call with nothing queued
     * fails with a NullPointerException.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Builds a new gesture screen and draws the same cells twice: the first draw proposes the
     * pattern and the second confirms it, which saves it, as the first test shows. The cells need
     * at least four entries, or the first draw is refused.
     */
    private static GesturePwdSetActivity setGesture(int... cells) {
        GesturePwdSetActivity activity = Robolectric.setupActivity(GesturePwdSetActivity.class);
        PicPwdView view = activity.findViewById(R.id.pic_view);
        Gestures.draw(view, cells);
        Gestures.draw(view, cells);
        return activity;
    }

    /**
     * Three cells are refused: the title stays on set_pwd and the tips view gets an animation.
     * Four cells move the title to confirm_pwd. A different second pattern shows the error tip and
     * keeps the screen open, and repeating the first pattern saves it with type 1 and finishes.
     */
    @Test
    public void gestureSetNeedsFourCellsThenTheSamePatternAgain() {
        GesturePwdSetActivity activity = Robolectric.setupActivity(GesturePwdSetActivity.class);
        PicPwdView view = activity.findViewById(R.id.pic_view);
        Gestures.draw(view, 0, 1, 2);
        assertEquals(activity.getString(R.string.set_pwd), text(activity, R.id.tv_title));
        assertNotNull(activity.findViewById(R.id.tv_tips).getAnimation());

        Gestures.draw(view, 0, 2, 5, 8);
        assertEquals(activity.getString(R.string.confirm_pwd), text(activity, R.id.tv_title));
        Gestures.draw(view, 0, 4, 8, 7);
        assertEquals(activity.getString(R.string.set_pwd_tips_error), text(activity, R.id.tv_tips));
        assertFalse(activity.isFinishing());

        Gestures.draw(view, 0, 2, 5, 8);
        // Drawing 0, 2, 5, 8 is stored as "01258", so the saved string is not simply the drawn
        // cells joined; the verify test below compares against this same string.
        assertEquals("01258", SharedPreferencesUtil.getString(app, "key_pwd_gesture", ""));
        assertEquals(1, SharedPreferencesUtil.getInt(app, "key_pwd_type", 0));
        assertTrue(activity.isFinishing());
    }

    /**
     * Trace: 6,3,0,1 is drawn, then reset clears it and hides the reset link. Next, 0,1,2,5
     * becomes the new first pattern and 6,3,0,1 fails to confirm it. Had reset kept 6,3,0,1, the
     * second draw would fail but the third would match and finish, so the screen still being open
     * proves the reset. Back then finishes without saving a gesture.
     */
    @Test
    public void gestureResetStartsOverAndBackSavesNothing() {
        GesturePwdSetActivity activity = Robolectric.setupActivity(GesturePwdSetActivity.class);
        Gestures.draw(activity.findViewById(R.id.pic_view), 6, 3, 0, 1);
        activity.findViewById(R.id.tv_reset_pic_pwd).performClick();
        assertEquals(activity.getString(R.string.set_pwd), text(activity, R.id.tv_title));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_reset_pic_pwd).getVisibility());
        Gestures.draw(activity.findViewById(R.id.pic_view), 0, 1, 2, 5);
        Gestures.draw(activity.findViewById(R.id.pic_view), 6, 3, 0, 1);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.tv_back_pwd_set).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("", SharedPreferencesUtil.getString(app, "key_pwd_gesture", ""));
    }

    @Test
    public void pwdSetChoosesNoneGestureOrQuestion() {
        // Seeded before setup so that the chooser's first pass sees type 1 and marks the gesture
        // row.
        SharedPreferencesUtil.setInt(app, "key_pwd_type", 1);
        ActivityController<PwdSetActivity> controller = Robolectric.buildActivity(PwdSetActivity.class).setup();
        PwdSetActivity activity = controller.get();
        assertEquals(R.drawable.choose_on, icon(activity, R.id.iv_pwd_gesture));
        // Choosing none writes type 0 at once and swaps both icons; the read default of -1 keeps a
        // missing key from passing.
        activity.findViewById(R.id.rl_pwd_none).performClick();
        assertEquals(0, SharedPreferencesUtil.getInt(app, "key_pwd_type", -1));
        assertEquals(R.drawable.choose_on, icon(activity, R.id.iv_pwd_none));
        assertEquals(R.drawable.choose_off, icon(activity, R.id.iv_pwd_gesture));

        activity.findViewById(R.id.rl_pwd_gesture).performClick();
        assertEquals(GesturePwdSetActivity.class.getName(), startedClass(activity));
        // Pausing, saving a gesture on a separate screen and then resuming mimics leaving for the
        // gesture screen and coming back. The gesture icon turning on shows that the chooser
        // rereads the saved type on resume.
        controller.pause();
        setGesture(3, 4, 5, 8);
        controller.resume();
        assertEquals(R.drawable.choose_on, icon(activity, R.id.iv_pwd_gesture));

        activity.findViewById(R.id.rl_set_question).performClick();
        Intent question = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), question.getComponent().getClassName());
        // A default of true means the check passes only if the extra is present and false, that
        // is, the question screen opens in set mode.
        assertFalse(question.getBooleanExtra("extra_is_verify_question", true));
    }

    /**
     * Without the verify extra the question screen is in set mode. It shows the question_hint
     * toast on opening, the picker dialog marks row 0 as chosen, and a click on row 2 puts that
     * question into tv_question.
     */
    @Test
    public void questionSetModePicksAQuestionAndSavesTheAnswer() {
        QuestionActivity activity = Robolectric.setupActivity(QuestionActivity.class);
        assertEquals(activity.getString(R.string.question_hint), ShadowToast.getTextOfLatestToast());
        String[] questions = activity.getResources().getStringArray(R.array.questions);
        activity.findViewById(R.id.tv_question).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_questions);
        // Asks the adapter for row 0 with no view to reuse, so its selection icon can be read.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.choose_on, shadowOf(((ImageView) first.findViewById(R.id.dialogitem_iv)).getDrawable()).getCreatedFromResId());
        shadowOf(list).performItemClick(2);
        assertEquals(questions[2], text(activity, R.id.tv_question));

        // OK with an empty answer only shows question_answer_empty. Once an answer is typed, OK
        // stores the chosen index 2 and the answer text and finishes.
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.question_answer_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_answer)).setText("Rex");
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(2, SharedPreferencesUtil.getInt(app, "key_question_index", -1));
        assertEquals("Rex", SharedPreferencesUtil.getString(app, "key_question_answer", ""));
        assertTrue(activity.isFinishing());
    }

    /**
     * Seeds question 1 with the answer "Paris" and opens in verify mode. "paris" is refused with
     * question_answer_error and the field is cleared, so the comparison is case-sensitive. The
     * exact answer opens the gesture setup screen and finishes.
     */
    @Test
    public void questionVerifyModeChecksTheSavedAnswer() {
        SharedPreferencesUtil.setInt(app, "key_question_index", 1);
        SharedPreferencesUtil.setString(app, "key_question_answer", "Paris");
        Intent intent = new Intent(app, QuestionActivity.class).putExtra("extra_is_verify_question", true);
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        assertEquals(activity.getResources().getStringArray(R.array.questions)[1], text(activity, R.id.tv_question));
        EditText answer = activity.findViewById(R.id.et_answer);
        answer.setText("paris");
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.question_answer_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", answer.getText().toString());
        answer.setText("Paris");
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(GesturePwdSetActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
    }

    /**
     * With a gesture saved but no question index, the forget link is hidden. A wrong pattern
     * animates the tips and keeps the screen open; the saved pattern opens PwdSetActivity and
     * finishes.
     */
    @Test
    public void verifyGestureOpensPwdSetOnlyForTheSavedPattern() {
        SharedPreferencesUtil.setString(app, "key_pwd_gesture", "01258");
        VerifyPwdActivity activity = Robolectric.setupActivity(VerifyPwdActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_forget_pwd).getVisibility());
        PicPwdView view = activity.findViewById(R.id.pic_view);
        Gestures.draw(view, 0, 1, 2, 4);
        assertNotNull(activity.findViewById(R.id.tv_tips).getAnimation());
        assertFalse(activity.isFinishing());
        Gestures.draw(view, 0, 2, 5, 8);
        assertEquals(PwdSetActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
    }

    /**
     * With question index 0 saved, the forget link opens the question screen. The default of false
     * means the assert needs the verify extra to be present and true.
     */
    @Test
    public void verifyGestureForgotOpensTheQuestionOnceOneIsSaved() {
        SharedPreferencesUtil.setInt(app, "key_question_index", 0);
        VerifyPwdActivity activity = Robolectric.setupActivity(VerifyPwdActivity.class);
        activity.findViewById(R.id.tv_forget_pwd).performClick();
        Intent question = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), question.getComponent().getClassName());
        assertTrue(question.getBooleanExtra("extra_is_verify_question", false));
    }
}
