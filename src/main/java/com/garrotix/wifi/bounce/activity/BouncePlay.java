/*
 * Runs the live control screen for a Wi-Fi device. It shows the device's video surface and a set
 * of icons scaled from a reference design size, and turns button presses, the on-screen rudder and
 * tilt-sensor readings into function codes and values passed to base-class send methods. onCreate
 * measures the visible window frame and calls widget_init, which finds and lays out every view.
 * onResume and onStop then start and stop Wi-Fi, the camera and sending. mHandler is shared by all
 * of these: it receives auto-photo and Wi-Fi messages and drives the recording timer and the photo
 * countdown, so all view updates run on the UI thread.
 */
package com.garrotix.wifi.bounce.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotix.wifi.bounce.dev.ICameraOperation;
import com.garrotix.wifi.bounce.dev.SurfaceViews;
import com.garrotix.wifi.bounce.device.GSensorImpl;
import com.garrotix.wifi.bounce.device.Media;
import com.garrotix.wifi.bounce.jutils.ConfigUtils;
import com.garrotix.wifi.bounce.jutils.DisplayUtils;
import com.garrotix.wifi.bounce.jutils.LogEx;
import com.garrotix.wifi.bounce.jutils.StorageUtils;
import com.garrotix.wifi.bounce.jutils.StringUtils;
import com.garrotix.wifi.bounce.module.inter.GSensorChange;
import com.garrotix.wifi.bounce.module.inter.IMounceRudder;
import com.garrotix.wifi.bounce.present.command.BounceCmd;
import com.garrotix.wifi.bounce.view.BounceRudder;

/**
 * The activity registers itself as the click, touch and layout listener on its own views, as the
 * rudder callback and as the tilt-sensor callback, so every input path ends in one of its methods.
 */
public class BouncePlay extends BaseActivity implements View.OnLayoutChangeListener,
        IMounceRudder, View.OnTouchListener,GSensorChange {

    /**
     * After onCreate these hold the visible display frame size rather than the raw display
     * metrics. They are the basis for every layout calculation and are passed to the rudder.
     */
    private int screenWidth = 0, screenHeight = 0;
    /**
     * Last recorded frame size; onLayoutChange replaces it only when the width differs.
     */
    private int oldWidth=0, oldHeight=0;
    private DisplayMetrics displayMetrics = null;

    private ImageView btnBackIcon = null;
    private ImageView btnSnapIcon = null;
    private ImageView btnRecordIcon = null;
    private ImageView btnReverseIcon = null;
    private ImageView btnPlayBackIcon = null;
    private ImageView btnHideIcon = null;
    private SurfaceViews mSurface = null;
    private ImageView imgAccBg = null;
    private ImageView imgDirBg = null;
    private LogEx logEx = LogEx.setLogger(BouncePlay.class);
    //hide icon
    private ImageView btnHighJump = null;       //high jump
    private ImageView btnLongJump = null;       //long jump
    private ImageView btnPosture = null;        //posture jump
    private ImageView btnSpine = null;          //spin
    private ImageView btnOndulation = null;     //ondulation
    private ImageView btnSlowShake = null;
    private ImageView btnSpinJump = null;       //SpinJam
    private ImageView btnTapIcon = null;
    private ImageView btnSlalomIcon = null;
    private ImageView btnMetronome = null;      //Metronome
    private ImageView btnProgram = null;        //Program
    private RelativeLayout lyHideView = null;
    //background
    private ImageView imgPlayBg = null;

    private BounceRudder mRudder = null;
    private TextView tvAutoPhoto = null;
    private ImageView imgLoading = null;
    private ImageView btnAutoPhoto = null;
    /**
     * True while the auto-photo button is toggled on; cleared when the button is toggled off or
     * when the countdown reaches zero.
     */
    private boolean bAutoPhoto = false;
    /**
     * True between a successful startRec and the matching stopRec; onStop reads it to end a
     * recording left running.
     */
    private boolean isStartRec = false;
    private LinearLayout lyRecState = null;
    private ImageView imgRecState = null;
    private TextView tvRecTime = null;
    /**
     * Counts half-second ticks, not seconds, so it is halved before display.
     */
    private int recTime = 0;

    /**
     * Countdown value, reset to 3 by message 9 and lowered by one each second in mAutoRunnable.
     */
    private int nAutoPhoto = 3;

    private Media media = null;

    private GSensorImpl gSensorImpl=null;
    /**
     * record timer, ticks every 0.5s
     */
    Runnable mRecRunnable = new Runnable() {
        @Override
        public void run() {

            // Odd ticks show the record dot and even ticks hide it and refresh the text, so the
            // dot blinks once a second. For example, tick 150 gives seconds 75 and the text
            // "01:15".
            recTime++;
            int seconds = recTime / 2;
            if(recTime % 2 == 0) {
                tvRecTime.setText(String.format("%02d:%02d",seconds/60, seconds % 60));
                imgRecState.setVisibility(View.INVISIBLE);
            }
            else {
                imgRecState.setVisibility(View.VISIBLE);
            }
            logEx.e("recTime:" + recTime);

            // Reposts itself without limit; the chain ends only when clearRecState removes the
            // callback.
            mHandler.postDelayed(this, 500);
        }
    };

    /**
     * Auto photo
     */
    Runnable mAutoRunnable = new Runnable() {
        @Override
        public void run() {

            // Trace: message 9 sets the counter to 3. The first run, one second later, makes it 2
            // and shows loading2. The next makes it 1 and shows loading1. The third makes it 0 and
            // takes the photo, about three seconds after the message.
            nAutoPhoto--;

            switch (nAutoPhoto) {

                case 2:
                    imgLoading.setImageResource(R.mipmap.loading2);
                    break;
                case 1:
                    imgLoading.setImageResource(R.mipmap.loading1);
                    break;

                // Resets the loading image, the flag, the button image and the label before
                // playing the shutter sound and capturing, so the screen is back in its idle state
                // when the photo is taken.
                case 0:
                    imgLoading.setVisibility(View.INVISIBLE);
                    imgLoading.setImageResource(R.mipmap.loading3);
                    bAutoPhoto = false;
                    btnAutoPhoto.setImageResource(R.mipmap.play_auto_photo);
                    tvAutoPhoto.setVisibility(View.GONE);
                    media.play();
                    takePhoto();
                    break;
            }
            // countdown ends once the photo has been taken
            if (nAutoPhoto > 0) {
                mHandler.postDelayed(this, 1000);
            }

        }
    };

    /**
     * Dispose message
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                //Auto photo
                case 9:

                    setAutoPhoto(false);
                    nAutoPhoto = 3;
                    imgLoading.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(mAutoRunnable, 1000);
                    break;

                // Updates the base connection state first and then swaps the background for the
                // video surface.
                case 5:
                    logEx.e("you have connect wifi");
                    setWifiCon(true);
                    notifyWifiState(true);
                    break;

                // Mirror of the connect case: the base state goes to disconnected and the
                // background image replaces the surface.
                case 6:
                    logEx.e("wifi disconnected");
                    setWifiCon(false);
                    notifyWifiState(false);
                    break;

                // Messages 102 and 69 are accepted and do nothing here.
                case 102:

                    break;
                case 69:

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //加载主界面
        setContentView(R.layout.activity_bounce);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Rect rect = new Rect();
        screenWidth = displayMetrics.widthPixels; // 屏幕宽度
        screenHeight = displayMetrics.heightPixels; // 屏幕高度
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The display-metrics values read just above are overwritten by the visible frame size, so
        // both the current and the "old" pair start equal to the application area.
        oldWidth = screenWidth = rect.width(); // 应用区域宽度
        oldHeight = screenHeight = rect.height(); // 应用区域高度

        initSocket();
        logEx.e("screenWidth = "+ DisplayUtils.defaultWidth+
                " screenHeight = "+ DisplayUtils.defaultHeight);
        widget_init();


    }

    /**
     * 界面布局
     * @param width     屏幕宽度
     * @param height    屏幕高度
     */
    private void onActivityRelayout(int width, int height) {

        //左上角返回按钮
        RelativeLayout.LayoutParams rllpBack = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Top-row margins are computed from icon centers: leftMargin is center minus half the
        // width. The back icon's center is at 130 design units, and the following icons sit every
        // 220 units (350, 570 … 1450).
        rllpBack.width = width * 160 / DisplayUtils.defaultWidth;
        rllpBack.height = width * 107 / DisplayUtils.defaultWidth;
        rllpBack.leftMargin = width * 130 / DisplayUtils.defaultWidth - rllpBack.width / 2;
        rllpBack.topMargin = height * 30 / DisplayUtils.defaultHeight;
        btnBackIcon.setLayoutParams(rllpBack);

        //抓屏按钮
        RelativeLayout.LayoutParams rllpSnap = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpSnap.width = width * 160 / DisplayUtils.defaultWidth;
        rllpSnap.height = width * 107 / DisplayUtils.defaultWidth;
        // The half-width comes from rllpBack, which is right only while every top-row icon stays
        // 160 units wide. Resizing one icon means changing its subtraction as well.
        rllpSnap.leftMargin = width * 350 / DisplayUtils.defaultWidth - rllpBack.width / 2;
        rllpSnap.topMargin = height * 30 / DisplayUtils.defaultHeight;
        btnSnapIcon.setLayoutParams(rllpSnap);

        //录像按钮
        RelativeLayout.LayoutParams rllpRecord = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpRecord.width = width * 160 / DisplayUtils.defaultWidth;
        rllpRecord.height = width * 107 / DisplayUtils.defaultWidth;
        rllpRecord.leftMargin = width * 570 / DisplayUtils.defaultWidth - rllpBack.width / 2;
        rllpRecord.topMargin = height * 30 / DisplayUtils.defaultHeight;
        btnRecordIcon.setLayoutParams(rllpRecord);

        //回放按钮
        RelativeLayout.LayoutParams rllpPlayback = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpPlayback.width = width * 160 / DisplayUtils.defaultWidth;
        rllpPlayback.height = width * 107 / DisplayUtils.defaultWidth;
        rllpPlayback.leftMargin = width * 790 / DisplayUtils.defaultWidth - rllpBack.width / 2;
        rllpPlayback.topMargin = height * 30 / DisplayUtils.defaultHeight;
        btnPlayBackIcon.setLayoutParams(rllpPlayback);

        //翻转按钮
        RelativeLayout.LayoutParams rllpReverse = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpReverse.width = width * 160 / DisplayUtils.defaultWidth;
        rllpReverse.height = width * 107 / DisplayUtils.defaultWidth;
        rllpReverse.leftMargin = width * 1010 / DisplayUtils.defaultWidth - rllpBack.width / 2;
        rllpReverse.topMargin = height * 30 / DisplayUtils.defaultHeight;
        btnReverseIcon.setLayoutParams(rllpReverse);

        //定时拍照
        RelativeLayout.LayoutParams rllpAutoPhoto = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpAutoPhoto.width = width * 160 / DisplayUtils.defaultWidth;
        rllpAutoPhoto.height = width * 107 / DisplayUtils.defaultWidth;
        rllpAutoPhoto.leftMargin = width * 1230 / DisplayUtils.defaultWidth - rllpBack.width / 2;
        rllpAutoPhoto.topMargin = height * 30 / DisplayUtils.defaultHeight;
        btnAutoPhoto.setLayoutParams(rllpAutoPhoto);

        //隐藏按钮
        RelativeLayout.LayoutParams rllpHideView = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpHideView.width = width * 160 / DisplayUtils.defaultWidth;
        rllpHideView.height = width * 107 / DisplayUtils.defaultWidth;
        rllpHideView.leftMargin = width * 1450 / DisplayUtils.defaultWidth - rllpBack.width / 2;
        rllpHideView.topMargin = height * 30 / DisplayUtils.defaultHeight;
        btnHideIcon.setLayoutParams(rllpHideView);


        //加速图标
        RelativeLayout.LayoutParams rllpAcc = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A square of 560 units with no left margin, so it sits at the left edge, centered
        // vertically 40 design units below the middle of the screen.
        rllpAcc.width = width * 560 / DisplayUtils.defaultWidth;
        rllpAcc.height = width * 560 / DisplayUtils.defaultWidth;
        rllpAcc.topMargin = height / 2 + height * 40 / DisplayUtils.defaultHeight - rllpAcc.height / 2;
        imgAccBg.setLayoutParams(rllpAcc);

        //方向图标
        RelativeLayout.LayoutParams rllpDir = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpDir.width = width * 500 / DisplayUtils.defaultWidth;
        rllpDir.height = width * 500 / DisplayUtils.defaultWidth;
        // Centered 360 design units right of the screen's horizontal middle and 40 units below its
        // vertical middle, matching the acceleration image's vertical position.
        rllpDir.leftMargin = width / 2 + width * 360 / DisplayUtils.defaultWidth - rllpDir.width / 2;
        rllpDir.topMargin = height / 2 + height * 40 / DisplayUtils.defaultHeight - rllpDir.height / 2;
        imgDirBg.setLayoutParams(rllpDir);

        //high jump
        RelativeLayout.LayoutParams rllpHigh = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpHigh.width = width * 120 / DisplayUtils.defaultWidth;
        rllpHigh.height = width * 96 / DisplayUtils.defaultWidth;
        // The three jump buttons are right-aligned and stacked on the vertical center: high jump
        // 200 units above, long jump on it and posture 200 units below.
        rllpHigh.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rllpHigh.topMargin = height / 2 - height * 200 / DisplayUtils.defaultHeight - rllpHigh.height / 2;
        btnHighJump.setLayoutParams(rllpHigh);

        //long jump
        RelativeLayout.LayoutParams rllpLong = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpLong.width = width * 120 / DisplayUtils.defaultWidth;
        rllpLong.height = width * 96 / DisplayUtils.defaultWidth;
        rllpLong.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rllpLong.topMargin = height / 2 - rllpLong.height / 2;
        btnLongJump.setLayoutParams(rllpLong);

        //posture jump
        RelativeLayout.LayoutParams rllpPosture = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpPosture.width = width * 120 / DisplayUtils.defaultWidth;
        rllpPosture.height = width * 96 / DisplayUtils.defaultWidth;
        rllpPosture.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rllpPosture.topMargin = height / 2 + height * 200 / DisplayUtils.defaultHeight - rllpPosture.height / 2;
        btnPosture.setLayoutParams(rllpPosture);


        //HideView
        onHideViewLayout(width, height);
    }


    /**
     * Sizes the hidden-icons panel and places eight animation buttons in two columns, at left
     * margin 0 and 200 units, with rows at about 20–28, 160, 300 and 440 units from the top.
     */
    private void onHideViewLayout(int width, int height) {

        RelativeLayout.LayoutParams rllpHide = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The panel's height scales with screen height while its buttons scale with width, so on a
        // taller screen the panel stretches but the buttons do not.
        rllpHide.width = width * 500 / DisplayUtils.defaultWidth;
        rllpHide.height = height * 520 / DisplayUtils.defaultHeight;
        rllpHide.addRule(RelativeLayout.CENTER_VERTICAL);
        rllpHide.leftMargin = width * 480 / DisplayUtils.defaultWidth;
        rllpHide.topMargin = height / 2 - rllpHide.height / 2;
        lyHideView.setLayoutParams(rllpHide);


        RelativeLayout.LayoutParams rllpSpine = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpSpine.width = width * 90 / DisplayUtils.defaultWidth;
        rllpSpine.height = width * 90 / DisplayUtils.defaultWidth;
        rllpSpine.topMargin = height * 28 / DisplayUtils.defaultHeight;
        btnSpine.setLayoutParams(rllpSpine);

        RelativeLayout.LayoutParams rllpOndulation = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpOndulation.width = width * 100 / DisplayUtils.defaultWidth;
        rllpOndulation.height = width * 100 / DisplayUtils.defaultWidth;
        rllpOndulation.topMargin = height * 20 / DisplayUtils.defaultHeight;
        rllpOndulation.leftMargin = width * 200 / DisplayUtils.defaultWidth;
        btnOndulation.setLayoutParams(rllpOndulation);

        RelativeLayout.LayoutParams rllpSlowShake = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpSlowShake.width = width * 100 / DisplayUtils.defaultWidth;
        rllpSlowShake.height = width * 100 / DisplayUtils.defaultWidth;
        rllpSlowShake.topMargin = height * 160 / DisplayUtils.defaultHeight;
        btnSlowShake.setLayoutParams(rllpSlowShake);

        RelativeLayout.LayoutParams rllpSpinJump = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpSpinJump.width = width * 100 / DisplayUtils.defaultWidth;
        rllpSpinJump.height = width * 100 / DisplayUtils.defaultWidth;
        rllpSpinJump.topMargin = height * 160 / DisplayUtils.defaultHeight;
        rllpSpinJump.leftMargin = width * 200 / DisplayUtils.defaultWidth;
        btnSpinJump.setLayoutParams(rllpSpinJump);

        RelativeLayout.LayoutParams rllpTap = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpTap.width = width * 100 / DisplayUtils.defaultWidth;
        rllpTap.height = width * 100 / DisplayUtils.defaultWidth;
        rllpTap.topMargin = height * 300 / DisplayUtils.defaultHeight;
        btnTapIcon.setLayoutParams(rllpTap);

        RelativeLayout.LayoutParams rllpSlalom = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpSlalom.width = width * 100 / DisplayUtils.defaultWidth;
        rllpSlalom.height = width * 100 / DisplayUtils.defaultWidth;
        rllpSlalom.topMargin = height * 300 / DisplayUtils.defaultHeight;
        rllpSlalom.leftMargin = width * 200 / DisplayUtils.defaultWidth;
        btnSlalomIcon.setLayoutParams(rllpSlalom);

        RelativeLayout.LayoutParams rllpMetronome = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpMetronome.width = width * 100 / DisplayUtils.defaultWidth;
        rllpMetronome.height = width * 100 / DisplayUtils.defaultWidth;
        rllpMetronome.topMargin = height * 440 / DisplayUtils.defaultHeight;
        btnMetronome.setLayoutParams(rllpMetronome);

        RelativeLayout.LayoutParams rllpProgram = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rllpProgram.width = width * 100 / DisplayUtils.defaultWidth;
        rllpProgram.height = width * 100 / DisplayUtils.defaultWidth;
        rllpProgram.topMargin = height * 440 / DisplayUtils.defaultHeight;
        rllpProgram.leftMargin = width * 200 / DisplayUtils.defaultWidth;
        btnProgram.setLayoutParams(rllpProgram);
    }


    /**
     * Every findViewById must run before onActivityRelayout and the listener calls, which use the
     * fields without null checks. The rudder is initialized last, with the measured size and this
     * activity as its callback.
     */
    private void widget_init() {

        media = new Media(this);
        gSensorImpl=new GSensorImpl(this,this);
        // Paired with the unregister call in onDestroy.
        gSensorImpl.register();
        //get leftFrame and rightFrame
        btnBackIcon = (ImageView) findViewById(R.id.btnBackIcon);
        btnSnapIcon = (ImageView) findViewById(R.id.btnSnapIcon);
        btnRecordIcon = (ImageView) findViewById(R.id.btnRecordIcon);
        btnPlayBackIcon = (ImageView) findViewById(R.id.btnPlayBackIcon);
        btnReverseIcon = (ImageView) findViewById(R.id.btnReverseIcon);
        lyHideView = (RelativeLayout) findViewById(R.id.lyHideView);
        btnHideIcon = (ImageView) findViewById(R.id.btnHideIcon);
        mSurface = (SurfaceViews) findViewById(R.id.bounceSurface);
        imgAccBg = (ImageView) findViewById(R.id.btnAccImg);
        imgDirBg = (ImageView) findViewById(R.id.btnDirImg);

        //auto photo
        tvAutoPhoto = (TextView) findViewById(R.id.tvAutoPhoto);
        // The auto-photo label stays hidden until the auto-photo button is toggled on.
        tvAutoPhoto.setVisibility(View.INVISIBLE);
        imgLoading = (ImageView) findViewById(R.id.imgLoading);
        btnAutoPhoto = (ImageView) findViewById(R.id.btnAutoPhoto);
        btnAutoPhoto.setOnClickListener(this);

        //get hideView buttons
        btnHighJump = (ImageView) findViewById(R.id.btnHighJumpIcon);
        btnLongJump = (ImageView) findViewById(R.id.btnLongJumpIcon);
        btnPosture = (ImageView) findViewById(R.id.btnPostureJumpIcon);
        btnSpine = (ImageView) findViewById(R.id.btnSpin);
        btnOndulation = (ImageView) findViewById(R.id.btnOndulation);
        btnSlowShake = (ImageView) findViewById(R.id.btnSlowShake);
        btnSpinJump = (ImageView) findViewById(R.id.btnSpinJump);
        btnTapIcon = (ImageView) findViewById(R.id.btnTapIcon);
        btnSlalomIcon = (ImageView) findViewById(R.id.btnSlalomIcon);
        btnMetronome = (ImageView) findViewById(R.id.btnMetronome);
        btnProgram = (ImageView) findViewById(R.id.btnProgram);

        //get record info layout and image
        lyRecState = (LinearLayout) findViewById(R.id.recStatePlayLayout);
        imgRecState = (ImageView) findViewById(R.id.recStatePlay);
        tvRecTime = (TextView) findViewById(R.id.recTimePlay);

        imgPlayBg = (ImageView) findViewById(R.id.surfaceBg);

        mSurface = (SurfaceViews) findViewById(R.id.bounceSurface);
        // Hands the surface to the base class and applies the rotation stored on the application
        // object, so the flip chosen earlier still applies when the screen is reopened.
        setSurface(mSurface, null);
        setRotateAngle(getApp().roateAngle);
        onActivityRelayout(screenWidth, screenHeight);

        btnBackIcon.setOnClickListener(this);
        btnSnapIcon.setOnClickListener(this);
        btnRecordIcon.setOnClickListener(this);
        btnPlayBackIcon.setOnClickListener(this);
        btnReverseIcon.setOnClickListener(this);
        btnHideIcon.setOnClickListener(this);
        // Layout changes of the hide icon trigger onLayoutChange; the listener is removed again in
        // onDestroy.
        btnHideIcon.addOnLayoutChangeListener(this);

        //hideView buttons
        btnHighJump.setOnTouchListener(this);
        btnLongJump.setOnTouchListener(this);
        btnPosture.setOnTouchListener(this);
        btnSpine.setOnTouchListener(this);
        btnOndulation.setOnTouchListener(this);
        btnSlowShake.setOnTouchListener(this);
        btnSpinJump.setOnTouchListener(this);
        btnTapIcon.setOnTouchListener(this);
        btnSlalomIcon.setOnTouchListener(this);
        btnMetronome.setOnTouchListener(this);
        btnProgram.setOnTouchListener(this);


        // The hide state lives on the application object, so a panel hidden earlier starts hidden
        // here too.
        if(getApp().bViewHide) {
            lyHideView.setVisibility(View.INVISIBLE);
        }


        mRudder = (BounceRudder) findViewById(R.id.bounceRudder);
        mRudder.widget_init(screenWidth,screenHeight,this);
    }


    /**
     * 设置record Timing
     */
    public void setRecState() {

        lyRecState.setVisibility(View.VISIBLE);
        tvRecTime.setText("00:00");
        mHandler.postDelayed(mRecRunnable, 500);
        logEx.e("setRecState");
    }

    /**
     * Removing the callback stops the self-reposting chain, and zeroing recTime makes the next
     * recording count from 00:00.
     */
    public void clearRecState() {
        lyRecState.setVisibility(View.GONE);
        tvRecTime.setText("00:00");
        mHandler.removeCallbacks(mRecRunnable);
        recTime = 0;
    }


    /**
     * Uses strict comparisons, so points on an edge count as outside: with left 10 and right 50, x
     * = 10 returns false and x = 11 returns true. The bounds come from getLeft/getTop, which are
     * in the parent's coordinates, so x and y must be in the same space.
     */
    public boolean  bTouchInside(View v, int x, int y) {


        if(x < v.getRight() && x >v.getLeft() &&
                y < v.getBottom() && y > v.getTop() )

        {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //判断按钮是否发生点击事件

        int touchAction = event.getAction();

        switch (touchAction) {
            case MotionEvent.ACTION_DOWN:

                switch (v.getId()) {

                    case R.id.btnHighJumpIcon:      //high jump

                        logEx.e("btnHighJumpIcon down\n");
                        btnHighJump.setImageResource(R.mipmap.high_jump_btn_icn_h);
                        setBounceFCode(BounceCmd.FUNCODE_CMD_HIGH_JUMP);
                        break;
                    case R.id.btnLongJumpIcon:      //long jump

                        logEx.e("btnLongJumpIcon down\n");
                        btnLongJump.setImageResource(R.mipmap.long_jump_btn_icn_h);
                        setBounceFCode(BounceCmd.FUNCODE_CMD_FLAT_JUMP);
                        break;

                    case R.id.btnPostureJumpIcon:   //posture jump

                        btnPosture.setImageResource(R.mipmap.posture_icn_standing_h);
                        logEx.e("btnPostureJumpIcon down\n");
                        // Posture uses the literal 13 rather than a BounceCmd constant; the
                        // matching ACTION_UP case must clear the same value.
                        setBounceFCode((byte) 13);
                        break;
                    case R.id.btnSpin:              //spin

                        logEx.e("btnSpin down\n");
                        btnSpine.setImageResource(R.mipmap.animation_icn_spin_h);
                        setBounceFCode(BounceCmd.FUNCODE_CMD_SPIN);
                        break;

                    case R.id.btnOndulation:        //Ondulation

                        logEx.e("btnOndulation down\n");
                        btnOndulation.setImageResource(R.mipmap.animation_icn_ondulation_h);
                        setBounceFCode(BounceCmd.FUNCODE_CMD_ONDULATION);
                        break;
                    case R.id.btnSlowShake:         //Slow Shake

                        btnSlowShake.setImageResource(R.mipmap.animation_icn_slow_shake_h);
                        logEx.e("btnSlowShake down\n");
                        setBounceFCode(BounceCmd.FUNCODE_CMD_SLOWSHAKE);
                        break;

                    case R.id.btnSpinJump:          //Spin Jump

                        logEx.e("btnSpinJump down\n");
                        btnSpinJump.setImageResource(R.mipmap.animation_icn_spin_jump_h);
                        setBounceFCode(BounceCmd.FUNCODE_CMD_SPINJUMP);
                        break;
                    case R.id.btnTapIcon:           //Tap

                        logEx.e("btnTapIcon down\n");
                        btnTapIcon.setImageResource(R.mipmap.animation_icn_tap_h);
                        setBounceFCode(BounceCmd.FUNCODE_CMD_TAP);
                        break;

                    case R.id.btnSlalomIcon:        //Slalom

                        logEx.e("btnSlalomIcon down\n");
                        btnSlalomIcon.setImageResource(R.mipmap.animation_icn_slalom_h);
                        setBounceFCode(BounceCmd.FUNCODE_CMD_SLALOM);
                        break;

                    case R.id.btnMetronome:         //Metronome

                        logEx.e("btnMetronome down\n");
                        btnMetronome.setImageResource(R.mipmap.animation_icn_metronome_h);
                        setBounceFCode(BounceCmd.FUNCODE_CMD_METRONOME);
                        break;
                    case R.id.btnProgram:           //Program

                        logEx.e("btnProgram down\n");
                        btnProgram.setImageResource(R.mipmap.animation_icn_program_h);
                        // As with posture, the literal 16 set here must match the value cleared on
                        // ACTION_UP.
                        setBounceFCode((byte) 16);
                        break;
                }


                break;
            case MotionEvent.ACTION_UP:

                switch (v.getId()) {

                    case R.id.btnHighJumpIcon:      //high jump

                        logEx.e("btnHighJumpIcon up\n");
                        btnHighJump.setImageResource(R.mipmap.high_jump_btn_icn);
                        clearBounceFCode(BounceCmd.FUNCODE_CMD_HIGH_JUMP);
                        break;

                    case R.id.btnLongJumpIcon:      //long jump

                        logEx.e("btnLongJumpIcon up\n");
                        btnLongJump.setImageResource(R.mipmap.long_jump_btn_icn);
                        clearBounceFCode(BounceCmd.FUNCODE_CMD_FLAT_JUMP);
                        break;

                    case R.id.btnPostureJumpIcon:   //posture jump
                        logEx.e("btnPostureJumpIcon up\n");
                        btnPosture.setImageResource(R.mipmap.posture_icn_standing);
                        clearBounceFCode((byte) 13);
                        break;

                    case R.id.btnSpin:              //spin

                        logEx.e("btnSpin up\n");
                        btnSpine.setImageResource(R.mipmap.animation_icn_spin);
                        clearBounceFCode(BounceCmd.FUNCODE_CMD_SPIN);
                        break;

                    case R.id.btnOndulation:        //Ondulation

                        logEx.e("btnOndulation up\n");
                        btnOndulation.setImageResource(R.mipmap.animation_icn_ondulation);
                        clearBounceFCode(BounceCmd.FUNCODE_CMD_ONDULATION);
                        break;

                    case R.id.btnSlowShake:         //Slow Shake

                        logEx.e("btnSlowShake up\n");
                        btnSlowShake.setImageResource(R.mipmap.animation_icn_slow_shake);
                        clearBounceFCode(BounceCmd.FUNCODE_CMD_SLOWSHAKE);
                        break;

                    case R.id.btnSpinJump:          //Spin Jump

                        logEx.e("btnSpinJump up\n");
                        btnSpinJump.setImageResource(R.mipmap.animation_icn_spin_jump);
                        clearBounceFCode(BounceCmd.FUNCODE_CMD_SPINJUMP);
                        break;

                    case R.id.btnTapIcon:           //Tap

                        logEx.e("btnTapIcon up\n");
                        btnTapIcon.setImageResource(R.mipmap.animation_icn_tap);
                        clearBounceFCode(BounceCmd.FUNCODE_CMD_TAP);
                        break;

                    case R.id.btnSlalomIcon:        //Slalom

                        logEx.e("btnSlalomIcon up\n");
                        btnSlalomIcon.setImageResource(R.mipmap.animation_icn_slalom);
                        clearBounceFCode(BounceCmd.FUNCODE_CMD_SLALOM);
                        break;

                    case R.id.btnMetronome:         //Metronome

                        logEx.e("btnMetronome up\n");
                        btnMetronome.setImageResource(R.mipmap.animation_icn_metronome);
                        clearBounceFCode(BounceCmd.FUNCODE_CMD_METRONOME);
                        break;

                    case R.id.btnProgram:           //Program

                        logEx.e("btnProgram up\n");
                        btnProgram.setImageResource(R.mipmap.animation_icn_program);
                        clearBounceFCode((byte) 16);
                        break;
                }


                break;

            default:
                break;
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {


            //自动抓拍
            case R.id.btnAutoPhoto:

                // Auto photo can only be toggled while connected. Turning it on changes the image,
                // shows the label and calls setAutoPhoto(true). The countdown itself starts only
                // when message 9 arrives.
                if (getWifiConState()) {
                    if (bAutoPhoto) {
                        bAutoPhoto = false;
                        setAutoPhoto(bAutoPhoto);
                        btnAutoPhoto.setImageResource(R.mipmap.play_auto_photo);
                        tvAutoPhoto.setVisibility(View.GONE);
                    } else {
                        bAutoPhoto = true;
                        btnAutoPhoto.setImageResource(R.mipmap.play_auto_photo_down);
                        tvAutoPhoto.setVisibility(View.VISIBLE);
                        setAutoPhoto(bAutoPhoto);
                    }
                }
                else {
                    Toast.makeText(this, StringUtils.getInstance(this).strNoConnect,Toast.LENGTH_LONG).show();
                }
                break;

            //返回按钮
            case R.id.btnBackIcon:

                onBackPressed();
                break;

            //隐藏图标框
            case R.id.btnHideIcon:

                // Toggles the application-wide hide flag together with the lock image and the
                // panel's visibility, so all three stay in step.
                if (getApp().bViewHide) {
                    getApp().bViewHide = false;
                    btnHideIcon.setImageResource(R.mipmap.play_lock_icon);
                    lyHideView.setVisibility(View.VISIBLE);
                } else {
                    getApp().bViewHide = true;
                    btnHideIcon.setImageResource(R.mipmap.play_lock_icon_down);
                    lyHideView.setVisibility(View.INVISIBLE);
                }
                break;


            //PlayBack
            case R.id.btnPlayBackIcon:

                // Sending, Wi-Fi and the socket are torn down before the playback screen starts,
                // so that screen begins without this connection open.
                stopSend();
                stopWifi();
                destroySocket();

                startActivity(PlayBackActivity.class);
                break;

            case R.id.btnRecordIcon:

                if (getWifiConState()) {

                    if (!isStartRec) {   //开始录像

                        // Recording starts only when StorageUtils reports more than 100 free, in
                        // its own unit. Otherwise nothing changes and a no-space toast is shown.
                        if(StorageUtils.getSDCardFreeSize() > 100) {
                            isStartRec = true;
                            btnRecordIcon.setImageResource(R.mipmap.videoen);
                            setRecState();
                            startRec();
                        }
                        else {
                            Toast.makeText(this, StringUtils.getInstance(this).strNoSpace,Toast.LENGTH_LONG).show();
                        }
                    } else {        //停止录像

                        isStartRec = false;
                        stopRec();
                        clearRecState();
                        btnRecordIcon.setImageResource(R.mipmap.videodis);
                    }

                } else {
                    Toast.makeText(this, StringUtils.getInstance(this).strNoConnect,Toast.LENGTH_LONG).show();
                }
                break;


            case R.id.btnReverseIcon:

                //1.改变角度
                if (getApp().roateAngle == 0) {

                    getApp().roateAngle = 180;
                } else {

                    getApp().roateAngle = 0;
                }

                //2.重新调整surface显示方向
                setRotateAngle(getApp().roateAngle);


                //3.保存到配置文件
                ConfigUtils.writeRotateCfg(this, getApp().roateAngle);


                break;

            case R.id.btnSnapIcon:

                // The shutter sound plays on its own thread and regardless of the connection; the
                // photo is taken only when connected.
                if (media != null) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            media.play();
                        }
                    }).start();
                }

                if(getWifiConState()) {
                    takePhoto();
                }
                else {
                    Toast.makeText(this, StringUtils.getInstance(this).strNoConnect,Toast.LENGTH_LONG).show();
                }

                break;

        }
    }

    @Override
    protected void setWifiState(boolean bConnected) {
        super.setWifiState(bConnected);

        notifyWifiState(bConnected);
    }

    @Override
    protected void setWifiCon(boolean bConnected) {
        super.setWifiCon(bConnected);

        if(bConnected) {
            if(!getWifiConState()) {
                startWifi();
            }
        }
        else {
            if(getWifiConState()) {
                notifyWifiState(false);
                stopWifi();
            }
        }
    }

    /**
     * Keeps exactly one of the background image and the video surface visible.
     */
    void notifyWifiState(boolean bConnected) {
        if(bConnected) {

            imgPlayBg.setVisibility(View.GONE);
            mSurface.setVisibility(View.VISIBLE);
        }
        else {
            imgPlayBg.setVisibility(View.VISIBLE);
            mSurface.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGSensorChange(int nLeftRight,int nFrontBack) {
        super.onGSensorChange(nLeftRight,nFrontBack);
        setDirValue((byte)nLeftRight);
    }

    @Override
    protected void onResume() {
        super.onResume();

        setHandler(mHandler);
        //恢复连接
        startWifi();
        ICameraOperation.iCameraStart();
        imgPlayBg.setVisibility(View.VISIBLE);
        mSurface.setVisibility(View.GONE);
        startSend();

    }

    @Override
    protected void onStop() {
        super.onStop();

        if(isStartRec) {
            isStartRec = false;
            stopRec();
            clearRecState();
            btnRecordIcon.setImageResource(R.mipmap.videodis);
        }
        stopSend();
        ICameraOperation.iCameraStop();
        stopWifi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gSensorImpl.unregister();

        btnHideIcon.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        stopSend();
        stopWifi();
        destroySocket();
        overridePendingTransition(
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        screenWidth = r.width(); // 应用区域宽度
        screenHeight = r.height(); // 应用区域高度

        //宽度变化时记录新的应用区域尺寸
        if (screenWidth != oldWidth) {
            oldWidth = screenWidth;
            oldHeight = screenHeight;
        }
    }

    @Override
    public void onAccValueChange(byte accValue) {
        setPowerValue(accValue);
    }

    @Override
    public void onDirectionValue(byte fCode) {
        logEx.e(""+fCode);
        setBounceFCode(fCode);
    }
}
