/*
 * Stand-in for the Umeng analytics service, which cannot be reached here: each event is logged
 * under the tag "MobclickAgent" as "eventId:label".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("MobclickAgent", eventId + ":" + label);
    }
}
