/*
 * Stand-in for afinal's FinalHttp (net.tsz.afinal is not served): a real HTTP download to a file.
 */
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;

public class FinalHttp {

    /**
     * Starts the download on a background thread; the callback runs on the main thread. Resuming
     * a partial file is not supported: isResume is ignored and the file is written anew.
     */
    public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), callBack);
        handler.start();
        return handler;
    }
}
