/*
 * Helpers for a service's lifetime. One looks up a service in the running services list. The other
 * two schedule or cancel a repeating AlarmManager request that starts a service. Both alarm
 * methods build the same PendingIntent (request code 0, same explicit intent), so stopRunService
 * cancels what keepRunService set.
 */
package com.nordetix.vrlockscreen.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ServiceUtil {

    /**
     * Looks at no more than 50 running services and matches by substring. A short className can
     * therefore match other services whose class names contain it. A null or empty list gives
     * false.
     */
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(50);
        if (serviceList == null || serviceList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().contains(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static void keepRunService(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        PendingIntent pendingIntent = null;
        try {
            // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and updates its
            // extras.
            pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // setInexactRepeating lets the system batch alarms, so the interval is not exact.
        // RTC_WAKEUP with the current time asks for a first start right away and can wake the
        // device.
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //间隔两秒钟调用一次
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                2000, pendingIntent);
    }


    public static void stopRunService(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        PendingIntent pendingIntent = null;
        try {
            pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // cancel removes any alarm whose PendingIntent matches this one, which here means the same
        // target service and request code 0.
        alarm.cancel(pendingIntent);
    }

}
