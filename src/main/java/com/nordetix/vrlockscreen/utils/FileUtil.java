/*
 * Maps a download URL to a file path under Constants.SOURCE_SAVE_PATH, creating that directory
 * when it is missing, and checks whether that file already exists.
 */
package com.nordetix.vrlockscreen.utils;

import com.nordetix.vrlockscreen.Constants;

import java.io.File;

public class FileUtil {

    public static String getSourceSavePath(String url) {
        File dir = new File(Constants.SOURCE_SAVE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Takes the text after the last slash, so ".../img/a.jpg" gives "a.jpg"; with no slash,
        // lastIndexOf returns -1 and the whole URL is kept. The path is joined with no separator
        // added.
        String saveName = url.substring(url.lastIndexOf("/") + 1);
        String savePath = Constants.SOURCE_SAVE_PATH + saveName;
        LogUtil.i("getSourceSavePath", url + ":" + saveName + ":" + savePath);
        return savePath;
    }

    public static boolean isSourceExist(String path) {
        boolean isExist = false;
        // path is a URL run through getSourceSavePath, so this check can also create the save
        // directory.
        File file = new File(FileUtil.getSourceSavePath(path));
        if (file.exists()) {
            isExist = true;
        }

        return isExist;
    }

}
