/*
 * Shows a modal download progress panel: a bar and an "n/100" label that callers drive through
 * updateProgress and reset with initDownload, plus a close icon. A tap on that icon and a cancel
 * (such as the back key) both report through the one DismissCallback. The views are looked up only
 * in onCreate, so the progress methods work only after the dialog has been shown.
 */
package com.nordetix.vrlockscreen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordetix.vrlockscreen.R;

public class DownloadDialog extends Dialog implements View.OnClickListener {
    private TextView mTvShowProgress;
    private ProgressBar mProgressbar;
    private DismissCallback mDismissCallback;

    public DownloadDialog(Context context) {
        super(context, R.style.dialog_transparent_notitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_layout);

        // Copies the current window attributes so only size and gravity change: the panel spans
        // the full width, is as tall as its content and sits centred.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        findViewById(R.id.iv_close).setOnClickListener(this);
        mProgressbar = (ProgressBar) findViewById(R.id.pb_loading);
        mTvShowProgress = (TextView) findViewById(R.id.tv_show_progress);
        setCanceledOnTouchOutside(false);
        // With a maximum of 100 the progress value reads as a percent, which matches the "/100"
        // suffix written to the label.
        mProgressbar.setMax(100);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mDismissCallback != null) {
                    mDismissCallback.onClose();
                }

            }
        });
    }

    public void addCallback(DismissCallback callback) {
        this.mDismissCallback = callback;
    }

    public void updateProgress(int progress) {
        mProgressbar.setProgress(progress);
        mProgressbar.postInvalidate();
        mTvShowProgress.setText(progress + "/100");
    }

    public void initDownload() {
        mProgressbar.setProgress(0);
        mTvShowProgress.setText(mProgressbar.getProgress()
                + "/100");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The click only notifies the callback and does not dismiss the dialog here, so the
            // callback decides whether the dialog closes.
            case R.id.iv_close:
                if (mDismissCallback != null) {
                    mDismissCallback.onClose();
                }
                break;

            default:
                break;
        }
    }

    public interface DismissCallback {
        void onClose();
    }
}
