/*
 * Long-running service that turns off the system keyguard and registers LockScreenReceiver for
 * screen on and off broadcasts while it lives. On create it resets, through ServiceUtil, a
 * repeating alarm that keeps asking for this service. On destroy it turns the keyguard back on,
 * unregisters the receiver and starts itself again.
 */
package com.nordetix.vrlockscreen.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.nordetix.vrlockscreen.receiver.LockScreenReceiver;
import com.nordetix.vrlockscreen.utils.LogUtil;
import com.nordetix.vrlockscreen.utils.ServiceUtil;

public class LockScreenService extends Service {

    private KeyguardManager.KeyguardLock keyguardLock;
    private LockScreenReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e("LockScreenService:onCreate");
        keyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("");
        // The system keyguard stays off until reenableKeyguard is called in onDestroy.
        keyguardLock.disableKeyguard();

        // Screen on and off broadcasts reach only receivers registered at runtime, so the receiver
        // is registered here rather than only in the manifest. Priority 1000 ranks it ahead of
        // lower-priority receivers for ordered broadcasts.
        receiver = new LockScreenReceiver();
        IntentFilter recevierFilter = new IntentFilter();
        recevierFilter.addAction(Intent.ACTION_SCREEN_ON);
        recevierFilter.addAction(Intent.ACTION_SCREEN_OFF);
        recevierFilter.setPriority(1000);
        registerReceiver(receiver, recevierFilter);

        // Cancelling before scheduling replaces any alarm left from an earlier instance, because
        // both calls build the same PendingIntent.
        ServiceUtil.stopRunService(this, LockScreenService.class);
        ServiceUtil.keepRunService(this, LockScreenService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e("LockScreenService:onDestroy");
        // The receiver must be unregistered before the service goes away, or Android reports a
        // leaked receiver.
        keyguardLock.reenableKeyguard();
        unregisterReceiver(receiver);
        Intent i = new Intent(this, LockScreenService.class);
        startService(i);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
