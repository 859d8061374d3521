/*
 * Stand-in for afinal's AjaxCallBack (net.tsz.afinal is not served): the download's callbacks,
 * each called on the main thread; a subclass overrides those it needs.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    /**
     * count is the whole length, current the bytes received so far.
     */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /**
     * errorNo is the HTTP status for a server error, 0 for an I/O error or a stop.
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
