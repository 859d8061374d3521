/*
 * Stand-in for the ad service: it shows no ad, and logs each interstitial asked for under the tag
 * "RcAd".
 */
package com.nordetix.adnew.newAd;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class RcAd {

    private static RcAd instance;

    public static synchronized RcAd getInstance(Context context) {
        if (instance == null) {
            instance = new RcAd();
        }
        return instance;
    }

    public void showBackInterstitialHeyzap(Activity activity, boolean isShow, int type) {
        Log.i("RcAd", "back interstitial for " + activity.getClass().getSimpleName() + ": no ad shown");
    }
}
