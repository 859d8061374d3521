/*
 * Stand-in for afinal's HttpHandler (net.tsz.afinal is not served): downloads one URL to a file
 * on its own thread and reports to an AjaxCallBack on the main thread; stop() ends the transfer.
 */
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

    private final String url;
    private final File file;
    private final AjaxCallBack<File> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;
    private volatile HttpURLConnection connection;

    public HttpHandler(String url, File file, AjaxCallBack<File> callBack) {
        this.url = url;
        this.file = file;
        this.callBack = callBack;
    }

    public void start() {
        new Thread(this, "HttpHandler").start();
    }

    /**
     * Ends the transfer; the callback then gets onFailure, not onSuccess.
     */
    public void stop() {
        stopped = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    @Override
    public void run() {
        mainHandler.post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            final int code = connection.getResponseCode();
            if (code >= 400) {
                String msg = "HTTP " + code + " " + connection.getResponseMessage();
                fail(new IOException(msg), code, msg);
                return;
            }
            final long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long current = 0;
            int read;
            try {
                while (!stopped && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    if (total > 0) {
                        final long loaded = current;
                        mainHandler.post(new Runnable() {
                            public void run() {
                                callBack.onLoading(total, loaded);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            mainHandler.post(new Runnable() {
                public void run() {
                    // stop() runs on the main thread too, so a stop before this point always wins.
                    if (stopped) {
                        callBack.onFailure(null, 0, "stopped");
                    } else {
                        callBack.onSuccess(file);
                    }
                }
            });
        } catch (IOException e) {
            fail(e, 0, stopped ? "stopped" : String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(final Throwable t, final int errorNo, final String msg) {
        mainHandler.post(new Runnable() {
            public void run() {
                callBack.onFailure(t, errorNo, msg);
            }
        });
    }
}
