/*
 * Downloads a source file with afinal's FinalHttp and checks it against an expected MD5 before
 * reporting success. The AjaxCallBack passes start and progress events on to the caller's
 * DownloadCallback. On a failed download or an MD5 mismatch it deletes the file, and a mismatch is
 * reported as onFailure(null, -1, ""). verifyFileMd5 hashes the file in 4 KB chunks and compares
 * it as lowercase hex produced by bytesToHexString.
 */
package com.nordetix.vrlockscreen.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class DownloadUtil {

    /**
     * The callback may be null, and each forwarding call checks it. The handler is returned so the
     * caller can keep hold of the running request.
     */
    public static HttpHandler downloadSource(final String md5, String url, final String savePath, final DownloadCallback callback) {
        HttpHandler<File> httpHandler = new FinalHttp().download(url, savePath, false, new AjaxCallBack<File>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LogUtil.e("onFailure:" + errorNo + ":" + strMsg);
                if (callback != null) callback.onFailure(t, errorNo, strMsg);
                // Deleting the file means no partial download is left at savePath after a failure.
                File file = new File(savePath);
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onLoading(long count, long current) {
                if (callback != null) callback.onLoading(count, current);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                // Success is reported only after the hash matches. On a mismatch the caller gets
                // onFailure with a null Throwable, errorNo -1 and an empty message, and the file
                // is removed.
                if (verifyFileMd5(file.getAbsoluteFile().toString(), md5)) {
                    if (callback != null) callback.onSuccess();
                } else {
                    if (callback != null) callback.onFailure(null, -1, "");
                    File f = new File(savePath);
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
        });
        return httpHandler;
    }

    public interface DownloadCallback {
        void onLoading(long count, long current);

        void onSuccess();

        void onStart();

        void onFailure(Throwable t, int errorNo, String strMsg);
    }

    /**
     * Reads the file at downloadDir up to the length it had when reading began, then compares its
     * lowercase hex MD5 with crc, also lowercased. Any exception, such as a missing file or a null
     * crc, makes the result false.
     */
    public static boolean verifyFileMd5(String downloadDir, String crc) {
        boolean result;
        try (InputStream signedData = new FileInputStream(downloadDir)) {
            MessageDigest sig = MessageDigest.getInstance("MD5");
            File f = new File(downloadDir);
            byte[] buffer = new byte[4096];
            int read;
            long toRead = f.length();
            long soFar = 0;
            // If the thread is interrupted, reading stops early, so the digest covers only part of
            // the file and normally won't match.
            while (soFar < toRead && !Thread.interrupted()) {
                read = signedData.read(buffer);
                soFar += read;
                sig.update(buffer, 0, read);
            }
            byte[] digest = sig.digest();
            String digestStr = bytesToHexString(digest);
            digestStr = digestStr.toLowerCase();
            crc = crc.toLowerCase();
            result = digestStr.equals(crc);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Each byte becomes two hex digits, high nibble first, each nibble masked with 0x0F. For
     * example, 0x0A gives "0a" and -1 gives "ff". Null or empty input returns null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] >> 4 & 0x0F;
            String hv = Integer.toHexString(v);
            stringBuilder.append(hv);
            hv = Integer.toHexString(0x0F & src[i]);
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

}
