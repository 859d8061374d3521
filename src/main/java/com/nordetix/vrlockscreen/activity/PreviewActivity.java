/*
 * Shows a VR image passed in through the intent as a panorama that follows the phone's
 * orientation, and lets the user apply it as the lock screen, share the app or open settings.
 * onCreate reads the VrSource and calls initVR. A local source renders at once. A network source
 * first needs storage permission, then renders if its file is already saved, or is downloaded
 * behind a progress dialog and rendered 500 ms after success. Once rendering starts, orientation
 * events received between onResume and onPause write the renderer's xAngle and yAngle. Leaving by
 * the close button or the back key shows an interstitial ad.
 */
package com.nordetix.vrlockscreen.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.nordetix.adnew.newAd.RcAd;
import com.nordetix.vrlockscreen.R;
import com.nordetix.vrlockscreen.bean.VrSource;
import com.nordetix.vrlockscreen.utils.DownloadUtil;
import com.nordetix.vrlockscreen.utils.EventUtil;
import com.nordetix.vrlockscreen.utils.FileUtil;
import com.nordetix.vrlockscreen.view.DownloadDialog;
import com.nordetix.vrlockscreen.vr.VrRenderer;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.HttpHandler;

/**
 * 预览界面
 */
public class PreviewActivity extends BaseActivity implements SensorEventListener, View.OnClickListener {
    /**
     * Intent extra key; its value must be a Serializable VrSource, since initVR and every click
     * handler dereference mVrSource.
     */
    public static final String EXTRA_SOURCE = "extra_source";
    private VrSource mVrSource;
    private FrameLayout vrContainer;
    private SensorManager sensorManager;
    private Sensor sensor_orientation;
    private DownloadDialog mDownloadDialog;
    /**
     * Handle for the running download, kept so that closing the dialog can stop it.
     */
    private HttpHandler mHttpHandler;
    /**
     * Field initialisers run while the activity is built on the main thread, so this handler posts
     * its runnables to the main looper. It handles no messages itself.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Null until renderVR runs; onSensorChanged skips events while it is null.
     */
    private VrRenderer vrRenderer;
    /**
     * Set when the user closes the dialog during a download, so that a failure reported after the
     * stop shows no error toast.
     */
    private boolean isStopByUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ORIENTATION reports azimuth, pitch and roll in degrees in values[0], values[1] and
        // values[2].
        sensor_orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        mVrSource = (VrSource) getIntent().getSerializableExtra(EXTRA_SOURCE);
        // The views must be set up before initVR, because renderVR adds its surface to
        // vrContainer.
        intView();
        initVR();
    }

    private void initVR() {
        if (mVrSource.isFromNet()) {
            // Network sources are saved to external storage, so write permission is checked first;
            // the listener below then chooses between rendering and downloading.
            new TedPermission(this)
                    .setPermissionListener(permissionlistener)
                    .setDeniedMessage("Permission need explanation (" + getExplanation() + ")\n\nPlease turn on permissions at [Setting] > [Permission]")
                    .setPermissions(MULTI_PERMISSIONS)
                    .check();
        } else {
            renderVR();
        }
    }
    //------------------  permission -----------------
    private PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            // A file already saved for this source's URI is rendered straight away, with no
            // download.
            if (FileUtil.isSourceExist(mVrSource.getPicUri())) {
                renderVR();
            } else {
                downloadSource();
            }
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            Toast.makeText(PreviewActivity.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
        }

    };

    private static final String[] MULTI_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Builds one line per permission still not granted, for use in the denial message; if all are
     * granted it returns an empty string.
     */
    private String getExplanation() {
        String[] neededPermission = declinedPermissions(this, MULTI_PERMISSIONS);
        StringBuilder builder = new StringBuilder(neededPermission.length);
        if (neededPermission.length > 0) {
            for (String permission : neededPermission) {
                builder.append(permission).append("\n");
            }
        }
        return builder.toString();
    }

    /**
     * Keeps the input order and returns only the permissions not yet granted, for example an empty
     * array once storage write is allowed.
     */
    public String[] declinedPermissions(Context context, String[] permissions) {
        List<String> permissionsNeeded = new ArrayList<String>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            }
        }
        return permissionsNeeded.toArray(new String[permissionsNeeded.size()]);
    }

    //下载资源
    private void downloadSource() {
        // A new dialog is made for each download; its close callback stops the transfer before
        // dismissing.
        mDownloadDialog = new DownloadDialog(this);
        mDownloadDialog.addCallback(new DownloadDialog.DismissCallback() {
            @Override
            public void onClose() {
                if (mHttpHandler != null) {
                    isStopByUser = true;
                    mHttpHandler.stop();
                }
                closeDialog();
            }
        });
        mDownloadDialog.show();
        // Passes the MD5, the URI and a save path derived from the URI; the returned handler is
        // the one the dialog's close callback stops.
        mHttpHandler = DownloadUtil.downloadSource(mVrSource.getPicMd5(), mVrSource.getPicUri(), FileUtil.getSourceSavePath(mVrSource.getPicUri()), new DownloadUtil.DownloadCallback() {

            @Override
            public void onStart() {
                mDownloadDialog.initDownload();
            }

            @Override
            public void onLoading(long count, long current) {
                // Multiplying before dividing keeps the percentage exact in long arithmetic: 3 of
                // 12 bytes gives 300 / 12 = 25.
                int progress = (int) (current * 100 / count);
                if (mDownloadDialog != null)
                    mDownloadDialog.updateProgress(progress);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                closeDialog();
                // A stop the user asked for is not reported as an error.
                if (!isStopByUser) {
                    if (strMsg.contains("Permission denied")) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PreviewActivity.this, "NetWork Error!--", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PreviewActivity.this, "NetWork Error!--", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onSuccess() {
                // Rendering waits 500 ms after success, then the dialog is closed; both run on the
                // main thread through mHandler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        renderVR();
                        closeDialog();
                    }
                }, 500);
            }
        });
    }

    private void closeDialog() {
        // Dismisses the dialog only if it exists and is showing, and not while the activity is
        // finishing.
        if (!isFinishing() && mDownloadDialog != null && mDownloadDialog.isShowing()) {
            mDownloadDialog.dismiss();
        }
    }

    //渲染VR
    private void renderVR() {
        // Each call builds a new renderer and a new surface and adds that surface to the
        // container.
        vrRenderer = new VrRenderer(this, mVrSource);
        GLSurfaceView mGlSurfaceView = new GLSurfaceView(this);
        // GLSurfaceView needs the client version set before setRenderer, which starts the render
        // thread.
        mGlSurfaceView.setEGLContextClientVersion(2); // 选择OpenGL 2.0
        mGlSurfaceView.setRenderer(vrRenderer);
        vrContainer.addView(mGlSurfaceView);
    }

    private void intView() {
        vrContainer = (FrameLayout) findViewById(R.id.fl_container);

        findViewById(R.id.iv_colse).setOnClickListener(this);
        findViewById(R.id.iv_use).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.iv_setting).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so orientation updates arrive only while the
        // screen is in the foreground.
        sensorManager.registerListener(this, sensor_orientation, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // Azimuth and pitch are truncated to whole degrees. Roll is not used.
            float x = (int) event.values[0];
            float y = (int) event.values[1];
            if (vrRenderer != null) {
                // The angles move only when either one is more than 1.5 degrees from its target,
                // so small jitter is ignored. deffX is the azimuth plus the current yAngle, which
                // is zero when yAngle already equals -azimuth. The loop writes 500 values in turn,
                // and the last one (i = 499) leaves yAngle = -x and xAngle = -90 - y. Example: x =
                // 30 and yAngle = -28 give deffX = 2, so the loop runs, starts at -28.004 and ends
                // at yAngle = -30.
                int count = 500;
                float deffX = x + vrRenderer.yAngle;
                float deffY = vrRenderer.xAngle + y + 90;
                if (Math.abs(deffX) > 1.5 || Math.abs(deffY) > 1.5) {
                    for (int i = 0; i < count; i++) {
                        vrRenderer.yAngle = -(x - (count - i - 1) * deffX / count);
                        vrRenderer.xAngle = -90 - (y - (count - i - 1) * deffY / count);
                    }
                }

            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad is requested after the default back handling has run.
        showeBackAd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting:
                // 打点------Inside-Settings
                EventUtil.Inside.setting(getApplicationContext(), mVrSource.getId());
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_colse:
                // The close button shows the same interstitial as the back key, then finishes.
                showeBackAd();
                // 打点------Inside-Cancel
                EventUtil.Inside.cancel(getApplicationContext(), mVrSource.getId());
                finish();
                break;
            case R.id.iv_use:
                // 打点------Inside-Yes
                EventUtil.Inside.yes(getApplicationContext(), mVrSource.getId());
                // Applies this source as the lock screen, then confirms with a toast and closes
                // the preview.
                mVrSource.setAsLockScreen(getApplicationContext());

                Toast.makeText(this, getString(R.string.set_vr_success), Toast.LENGTH_SHORT).show();

                finish();
                break;
            case R.id.iv_share:
                // 打点------Inside-Share
                EventUtil.Inside.share(getApplicationContext(), mVrSource.getId());
                // Shares a fixed subject and text from resources through the system chooser, not
                // the image itself.
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                intentShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg));
                intentShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intentShare, getTitle()));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialog();
    }

    private void showeBackAd() {
        RcAd.getInstance(this).showBackInterstitialHeyzap(this, true, 0);
    }
}
