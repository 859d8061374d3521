/*
 * Stand-in for TedPermission's listener (com.gun0912.tedpermission is not served): told whether
 * all requested permissions are granted.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
