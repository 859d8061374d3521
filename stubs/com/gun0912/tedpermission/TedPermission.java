/*
 * Stand-in for TedPermission (com.gun0912.tedpermission is not served): checks the requested
 * permissions against the app's grants. Asking the user is the system's part, not done here.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;

public class TedPermission {

    private final Context context;
    private PermissionListener listener;
    private String deniedMessage;
    private String[] permissions = new String[0];

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * All granted calls onPermissionGranted; otherwise onPermissionDenied gets the denied ones, in
     * the order asked, and the denied message is logged.
     */
    public void check() {
        ArrayList<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            Log.i("TedPermission", denied + ": " + deniedMessage);
            listener.onPermissionDenied(denied);
        }
    }
}
