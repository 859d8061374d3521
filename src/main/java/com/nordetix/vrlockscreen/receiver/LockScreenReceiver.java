/*
 * Shows or removes the lock window in response to system broadcasts. LockScreenWindow.shownView is
 * the shared marker of a window on screen. A phone state change removes that window and nulls the
 * marker. A screen-off creates a window only when none is shown, and boot completion tries to
 * create one without checking. Every broadcast ends by starting LockScreenService.
 */
package com.nordetix.vrlockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.nordetix.vrlockscreen.service.LockScreenService;
import com.nordetix.vrlockscreen.utils.EventUtil;
import com.nordetix.vrlockscreen.utils.LogUtil;
import com.nordetix.vrlockscreen.utils.SharedPreferencesUtil;
import com.nordetix.vrlockscreen.window.LockScreenWindow;

public class LockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any phone state change removes the lock window. Clearing shownView lets the next
        // screen-off create a new one.
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            if (LockScreenWindow.shownView != null) {
                EventUtil.Screen.lock(context.getApplicationContext(), false);
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(LockScreenWindow.shownView);
                LockScreenWindow.shownView = null;
            }
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            // Checking for an existing window keeps repeated screen-off broadcasts from stacking
            // lock windows.
            if (LockScreenWindow.shownView == null) {
                LogUtil.e("onReceive:ACTION_SCREEN_OFF");
                lockScreen(context);
            }
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            lockScreen(context);
        }
        // This runs for every action, including ones that match no branch, such as screen-on, so
        // each broadcast asks for the service again.
        Intent i = new Intent();
        i.setClass(context, LockScreenService.class);
        context.startService(i);
    }

    private void lockScreen(Context context) {
        // The preference defaults to true, so the lock window is shown until the user turns this
        // setting off.
        boolean isNeedLock = SharedPreferencesUtil.getBoolean(context, "key_is_need_lock", true);
        if (isNeedLock) {
            EventUtil.Screen.lock(context.getApplicationContext(), true);
            new LockScreenWindow(context);
        }
    }

}
