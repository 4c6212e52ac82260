/*
 * Launch screen that lays out the start, logo and info images in proportion to the screen. It then
 * posts a task that registers the application and, on Android 6.0 and later, asks for storage
 * permissions. If any requested permission is denied, the screen shows a message and finishes.
 * Start sets bViewHide on the application and opens BouncePlay, and info opens VideoViewAty. The
 * back key unregisters the application, stops and deinitialises the camera through
 * ICameraOperation, then ends the process.
 */
package com.garrotix.wifi.bounce.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garrotix.wifi.bounce.app.WifiApp;
import com.garrotix.wifi.bounce.dev.ICameraOperation;
import com.garrotix.wifi.bounce.jutils.DisplayUtils;
import com.garrotix.wifi.bounce.jutils.LogEx;

public class LogoActivity extends Activity implements View.OnClickListener {
    private int screenWidth = 0;
    private int screenHeight = 0;
    private ImageView btnStart = null;
    private ImageView btnInfo = null;
    private ImageView btnLogo = null;
    Handler mHandler = new Handler();
    private int count = 0;
    private int languageIndex = 0;
    LogEx logEx = LogEx.setLogger(LogoActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        /**获取屏幕宽度**/
        DisplayMetrics displayMetrics = DisplayUtils.getMetrics(this);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        widget_init();
        // Posting runs this block later on the UI thread, after onCreate has returned and the
        // layout above is in place.
        this.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                ((WifiApp) getApplication()).register();
                requesetPermission();
            }
        });
    }

    void requesetPermission() {
        // Below Android 6.0 permissions are granted at install time, so nothing is asked at
        // runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //小于6.0的版本不需要动态拿权限
            return;
        }
        // The same code is checked in onRequestPermissionsResult.
        int requestCode = 1;
        // Only the write permission is checked. If it is missing, read and write are requested
        // together; otherwise the array is null and no request is made.
        String permission[] = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE} : null;
        if (permission != null) {
            ActivityCompat.requestPermissions(this, permission, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry shows the message and finishes the screen. An empty result array, which
        // can occur when the request is cancelled, passes the loop with no action.
        if (requestCode == 1) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "缺少相关权限，请允许相关权限！", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
        }
    }

    private void widget_init() {
        btnStart = (ImageView) findViewById(R.id.btnStartLogo);
        btnInfo = (ImageView) findViewById(R.id.btnInfoLogo);
        btnLogo = (ImageView) findViewById(R.id.btnCompanyLogo);

        RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // On a screen exactly defaultWidth wide, the start button is 280 by 140 px, aligned right,
        // 20 units from the right edge and 60 design units down.
        sParams.width = screenWidth * 280 / DisplayUtils.defaultWidth;
        sParams.height = screenWidth * 140 / DisplayUtils.defaultWidth;
        sParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sParams.rightMargin = screenWidth * 20 / DisplayUtils.defaultWidth;
        sParams.topMargin = screenHeight * 60 / DisplayUtils.defaultHeight;
        btnStart.setLayoutParams(sParams);


        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The logo is 598 by 179 at design size, placed 50 units from the left and 30 down.
        lParams.width = screenWidth * 598 / DisplayUtils.defaultWidth;
        lParams.height = screenWidth * 179 / DisplayUtils.defaultWidth;
        lParams.leftMargin = screenWidth * 50 / DisplayUtils.defaultWidth;
        lParams.topMargin = screenHeight * 30 / DisplayUtils.defaultHeight;
        btnLogo.setLayoutParams(lParams);


        RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iParams.width = screenWidth * 120 / DisplayUtils.defaultWidth;
        iParams.height = screenWidth * 156 / DisplayUtils.defaultWidth;
        // Anchored to the bottom left: 80 units in from the left and 30 up from the bottom.
        iParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iParams.leftMargin = screenWidth * 80 / DisplayUtils.defaultWidth;
        iParams.bottomMargin = screenHeight * 30 / DisplayUtils.defaultHeight;
        btnInfo.setLayoutParams(iParams);


        // The logo gets no listener, so only start and info respond to clicks.
        btnStart.setOnClickListener(this);
        btnInfo.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        int nId = view.getId();
        switch (nId) {
            case R.id.btnStartLogo:
                ((WifiApp) this.getApplication()).bViewHide = true;
                startActivity(BouncePlay.class);
                break;
            case R.id.btnInfoLogo:
                startActivity(VideoViewAty.class);
                break;
            default:
                break;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Unregistering and then stopping before deinitialising the camera releases everything in
        // order before killProcess ends the process. Because the process is ended at once, onStop
        // and onDestroy may not run.
        super.onBackPressed();
        ((WifiApp) this.getApplication()).unregister();
        ICameraOperation.iCameraStop();
        ICameraOperation.iCameraDeinit();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The same helper as in BaseActivity, repeated because this class extends Activity directly.
     */
    protected void startActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
