package com.nordetix.vrlockscreen;

import android.os.Environment;

public class Constants {

    /**
     * Folder for downloaded panoramas, ending in '/' so that a file name can be appended.
     */
    public static final String SOURCE_SAVE_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/VrLockScreen/";

}
