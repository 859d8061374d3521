/*
 * Sends analytics events through Umeng's MobclickAgent.onEvent. Each nested class has a fixed
 * event id and a private onEvent that sends that id with a label. Every public method only builds
 * the label, which starts with the same id followed by a suffix. For example, Inside.yes(context,
 * 7) sends event "Inside" with label "Inside_7_yes".
 */
package com.nordetix.vrlockscreen.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class EventUtil {

    /**
     * Settings screen events; VerifyPwdActivity calls forgetPassword when its forget link is
     * tapped.
     */
    public static class Setting {
        private static final String EVENT_NAME = "Setting";

        private static void onEvent(Context context, String label) {
            MobclickAgent.onEvent(context, EVENT_NAME, label);
        }

        /**
         * isOn picks the label suffix, "_activate_on" or "_activate_off".
         */
        public static void toggle(Context context, boolean isOn) {
            if (isOn) {
                onEvent(context, EVENT_NAME + "_activate_on");
            } else {
                onEvent(context, EVENT_NAME + "_activate_off");
            }
        }

        public static void forgetPassword(Context context) {
            onEvent(context, EVENT_NAME + "_forgetpasscode");
        }

        public static void security(Context context) {
            onEvent(context, EVENT_NAME + "_security");
        }

        public static void score(Context context) {
            onEvent(context, EVENT_NAME + "_score");
        }

        public static void feedback(Context context) {
            onEvent(context, EVENT_NAME + "_feedback");
        }

        public static void share(Context context) {
            onEvent(context, EVENT_NAME + "_share");
        }

        public static void pwdNone(Context context) {
            onEvent(context, EVENT_NAME + "_security_none");
        }

        public static void pwdGesture(Context context) {
            onEvent(context, EVENT_NAME + "_security_Pattern");
        }

        public static void setQuestion(Context context) {
            onEvent(context, EVENT_NAME + "_security_forgetpasscode");
        }

        /**
         * The index is appended as it is; index 2 gives
         * "Setting_security_forgetpasscode_question_2".
         */
        public static void questionIndex(Context context, int index) {
            onEvent(context, EVENT_NAME + "_security_forgetpasscode_question_" + index);
        }

        public static void questionOk(Context context) {
            onEvent(context, EVENT_NAME + "_security_forgetpasscode_ok");
        }

    }

    /**
     * These labels put an item id between the event name and the action, as in "Inside_3_share".
     */
    public static class Inside {
        private static final String EVENT_NAME = "Inside";

        private static void onEvent(Context context, String label) {
            MobclickAgent.onEvent(context, EVENT_NAME, label);
        }

        public static void cancel(Context context, int id) {
            onEvent(context, EVENT_NAME + "_" + id + "_cancel");
        }

        public static void yes(Context context, int id) {
            onEvent(context, EVENT_NAME + "_" + id + "_yes");
        }

        public static void share(Context context, int id) {
            onEvent(context, EVENT_NAME + "_" + id + "_share");
        }

        public static void setting(Context context, int id) {
            onEvent(context, EVENT_NAME + "_" + id + "_setting");
        }

    }

    public static class Home {
        private static final String EVENT_NAME = "Home";

        private static void onEvent(Context context, String label) {
            MobclickAgent.onEvent(context, EVENT_NAME, label);
        }

        public static void itemClick(Context context, int id) {
            onEvent(context, EVENT_NAME + "_" + id);
        }

        /**
         * The label is sent exactly as written, "Home_ setting", with the space included.
         */
        public static void settings(Context context) {
            onEvent(context, EVENT_NAME + "_ setting");
        }

    }

    /**
     * LockScreenReceiver sends "Screen_open" when it creates the lock window and "Screen_close"
     * when a phone state change removes it.
     */
    public static class Screen {
        private static final String EVENT_NAME = "Screen";

        private static void onEvent(Context context, String label) {
            MobclickAgent.onEvent(context, EVENT_NAME, label);
        }

        public static void lock(Context context, boolean isLock) {
            if (isLock) {
                onEvent(context, EVENT_NAME + "_open");
            } else {
                onEvent(context, EVENT_NAME + "_close");
            }
        }

    }

}
