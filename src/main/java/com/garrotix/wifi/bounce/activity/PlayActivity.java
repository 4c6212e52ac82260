/*
 * Runs the control screen. It sizes and places the on-screen buttons, two stick areas and three
 * trim sliders in proportion to the visible window. It shows camera frames on one or two surfaces,
 * and turns button presses, stick, slider and G-sensor callbacks into calls on its base class such
 * as setLeftRControl, setRightRControl, setTune and setSpeed. Layout runs in onCreate and again
 * from onLayoutChange whenever the visible width changes. One main-thread Handler carries
 * connection and encoding notices, the delayed end of a rotation, the auto-hide counter and the
 * repeating recording, encoding and path-animation tasks. The flags isAccDown, isDirDown and
 * isGsensor decide which buttons may act.
 */
package com.garrotix.wifi.bounce.activity;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotix.wifi.bounce.R;
import com.garrotix.wifi.bounce.dev.ICameraOperation;
import com.garrotix.wifi.bounce.dev.SurfaceViews;
import com.garrotix.wifi.bounce.device.GSensorImpl;
import com.garrotix.wifi.bounce.device.Media;
import com.garrotix.wifi.bounce.device.OggPlayer;
import com.garrotix.wifi.bounce.jutils.ComUtils;
import com.garrotix.wifi.bounce.jutils.ConfigUtils;
import com.garrotix.wifi.bounce.jutils.DisplayUtils;
import com.garrotix.wifi.bounce.jutils.LogEx;
import com.garrotix.wifi.bounce.jutils.StorageUtils;
import com.garrotix.wifi.bounce.jutils.StringUtils;
import com.garrotix.wifi.bounce.module.inter.SliderChange;
import com.garrotix.wifi.bounce.pathdraw.PathEvaluator;
import com.garrotix.wifi.bounce.pathdraw.PathPoint;
import com.garrotix.wifi.bounce.view.Rudder;
import com.garrotix.wifi.bounce.view.SliderView;

import java.util.Collection;

public class PlayActivity extends BaseActivity implements SliderChange, View.OnLayoutChangeListener {
    private PathPoint mEndPoint;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private ImageView btnLock = null;
    private ImageView btnSpliteScreen = null;
    private ImageView btnRotate = null;
    private ImageView btnReturn = null;
    private ImageView btnPlayBack = null;
    private ImageView btnLight = null;
    private ImageView btnCheck = null;
    private ImageView btnGsensor = null;
    private ImageView btnRotate180 = null;
    private ImageView btnSpeed = null;
    private ImageView btnPhoto = null;
    private ImageView btnRecord = null;
    private ImageView btnNoHead = null;
    private ImageView btnHigh = null;
    private ImageView ivBg1 = null;
    private ImageView ivBg2 = null;
    private ImageView btnOneKeyFly = null;
    private ImageView btnOneKeyStop = null;
    private ImageView btnMergency = null;
    private ImageView ivRoundMove = null;
    private ImageView btnAutoPhoto = null;
    /**
     * The ten buttons of the top row, placed left to right by layout() in this index order.
     */
    private ImageView[] Images = new ImageView[10];
    /**
     * Three buttons placed by layoutStayHigh to the left of btnGsensor; index 2 sits nearest the
     * centre and index 0 farthest.
     */
    private ImageView[] LeftImages = new ImageView[3];
    /**
     * Three buttons placed by layoutStayHigh to the right of btnGsensor; index 0 sits nearest the
     * centre.
     */
    private ImageView[] RightImages = new ImageView[3];
    private ImageView btnAccIcon = null;
    private ImageView btnDirectIcon = null;
    private SliderView mPorSlider = null;
    private SliderView mLandSlider = null;
    private SliderView mLandSlider2 = null;
    private boolean isGsensor = false;
    private GSensorImpl gSensorImpl = null;
    private Rudder mRudder = null;
    private Media media = null;
    private OggPlayer oggPlayer = null;
    private boolean spliteScreen = false;
    private RelativeLayout ly_hide_window_area = null;
    private boolean bPathFollow = false; //连续运动
    private boolean isAccDown = false;
    private boolean isDirDown = false;
    /**
     * Indexed by getApp().speedLeval, which the speed button keeps in 0..2, so the array needs
     * exactly three entries.
     */
    int[] speedLevalResource = {R.mipmap.play_speed_1_icon, R.mipmap.play_speed_2_icon, R.mipmap.play_speed_3_icon};
    LogEx logEx = LogEx.setLogger(PlayActivity.class);
    private FrameLayout rightLayout = null;
    private SurfaceViews mSurfaceViews1 = null;
    private SurfaceViews mSurfaceViews2 = null;
    private boolean isStartRec = false;
    private ImageView recImg = null;
    private TextView recTimeTxt = null;
    private LinearLayout recStateLayout = null;
    /**
     * Counts half-second ticks of mRecRunnable, or two-second ticks of mEncodingRunnable. Both
     * tasks share this counter, and clearRecState and clearEncodingState reset it to 0.
     */
    private int recTime = 0;
    /**
     * True only while no stick is held and the G-sensor is off, as set by notifyState; the lock
     * button toggles only while this holds.
     */
    private boolean isHidePromite = true;
    private byte powerValue = 0;
    /**
     * Bumped by each message 69 and reset to 0 by taps on the lock, photo, record and split
     * buttons, by setSplitePlay and by onResume; once it reaches 3 while isScreenHide is set, the
     * split overlay is cleared.
     */
    private int timeCount = 0;
    private boolean isScreenHide = false;
    private DisplayMetrics displayMetrics = null;
    /**
     * Last visible width that layout was computed for; onLayoutChange compares against it so the
     * costly relayout runs only on a real width change.
     */
    private int oldWidth = 0;
    private int oldHeight = 0;
    private int disWidth = 0;
    private int disDur = 0;
    private boolean isInit = false;
    private int screenOrientation = 0;
    private boolean isRotateActive = false; //极限飞行运动方向前后
    private boolean isRotateClick = false; //是否是手动极限飞行

    private ObjectAnimator objectAnimator = null;
    /**
     * Half the width of ivRoundMove, set in rudderRelayout, so setFab can centre the marker on
     * each path point instead of placing its top-left corner there.
     */
    private int imgOffset = 0;

    /**
     * Handles messages on the main thread. Only 102 is posted directly in this class, from
     * onPositionChange and onLeftRightUp; addMessage lets callers post any type with a delay.
     * Because onResume passes this handler to setHandler and onStop passes null, notices routed
     * through the base class reach this handler only while the activity is started.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    logEx.e("you have connect wifi");
                    // setWifiCon(true) starts the stream if the connection state is not already
                    // up, then the placeholders are swapped for the live surfaces.
                    setWifiCon(true);
                    notifyWifiState(true);
                    break;
                case 6:
                    logEx.e("wifi disconnected");
                    setWifiCon(false);
                    break;
                case 7:
                    Toast.makeText(PlayActivity.this, StringUtils.getInstance(PlayActivity.this).strEncoding, Toast.LENGTH_LONG).show();
                    // Shows the encoding indicator and begins polling every two seconds until
                    // encoding reports 0.
                    setEncodingState();
                    break;
                case 8:
                    clearEncodingState();
                    break;

                case 102:
                    //极限飞行
                    stopRotate();
                    break;
                case 69:
                    //滑动屏幕计数到3后隐藏
                    timeCount++;
                    if (timeCount >= 3)
                    {
                        // The counter is only acted on while a tap has opened the overlay
                        // (isScreenHide); otherwise it keeps counting without effect.
                        if (isScreenHide) {
                            //隐藏滑动区域
                            clearSplitePlay();
                            timeCount = 0;
                            isScreenHide = false;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Fires every 500 ms while recording. Even ticks refresh the elapsed time and hide the red
     * dot, and odd ticks show it, so the dot blinks once a second. Example: tick 121 is odd and
     * shows the dot; tick 122 gives second 61 and writes "01:01". It reschedules itself
     * unconditionally, so it stops only through clearRecState removing it.
     */
    Runnable mRecRunnable = new Runnable() {

        @Override
        public void run() {
            recTime++;
            int second = recTime / 2;
            if (recTime % 2 == 0) {
                String str = String.format("%02d:%02d", second / 60, second % 60);
                recTimeTxt.setText(str);
                recImg.setVisibility(View.INVISIBLE);
            } else {
                recImg.setVisibility(View.VISIBLE);
            }
            logEx.e("recTime:" + recTime);
            mHandler.postDelayed(this, 500);
        }
    };

    /**
     * Fires every two seconds during encoding and blinks the same dot. Each run asks
     * ICameraOperation.isEncodingVadio() for the state; a result of 0 calls clearEncodingState,
     * which also removes this task, and any other result schedules the next poll.
     */
    Runnable mEncodingRunnable = new Runnable() {

        @Override
        public void run() {
            recTime++;
            if (recTime % 2 == 0)
                recImg.setVisibility(View.INVISIBLE);
            else
                recImg.setVisibility(View.VISIBLE);
            logEx.e("encodingTime:" + recTime);
            int state = ICameraOperation.isEncodingVadio();
            if (state == 0) {
                clearEncodingState();
            } else
                mHandler.postDelayed(this, 2000);
        }
    };
    /**
     * Hides the path marker once the path animation's duration has elapsed; PathStartRunnable
     * schedules it and onPathFollow cancels it when a new path starts.
     */
    Runnable mPathRunnable = new Runnable() {

        @Override
        public void run() {
            ivRoundMove.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Replays the drawn path: it cancels any pending hide, needs at least two points to animate,
     * and derives the duration from the path length. The length is truncated to long and then
     * integer-divided by 8, so a length of 803.5 gives 803 / 8 = 100 ms. The hide task is posted
     * with the same delay, so the marker disappears when the animation ends.
     */
    Runnable PathStartRunnable = new Runnable() {

        @Override
        public void run() {
            mHandler.removeCallbacks(mPathRunnable);
            int size = mRudder.getPoints().size();
            if (size > 1) {
                ivRoundMove.setVisibility(View.VISIBLE);
                long animationTime = (long) mRudder.getPathLen() / 8;
                logEx.e("animation time " + animationTime);
                startAnimatorPath(ivRoundMove, "fab", mRudder.getPoints(), animationTime);
                mHandler.postDelayed(mPathRunnable, animationTime);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logEx.e("create");
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 常亮
        setContentView(R.layout.activity_play);
        initSocket();
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Rect rect = new Rect();
        View rootView = getWindow().getDecorView();
        // The visible display frame excludes system bars, so all proportional layout below is
        // based on the area the app can actually draw in; screenWidth and screenHeight must be set
        // before widget_init, because its layout methods scale every size from them.
        rootView.getWindowVisibleDisplayFrame(rect);
        screenWidth = rect.width();
        screenHeight = rect.height();
        oldWidth = screenWidth;
        oldHeight = screenHeight;
        resetTune();
        widget_init();
        isRotateActive = false;

        // 第一次加载布局以后 调用这个方法来获得屏幕真实的高度和宽度
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                media = new Media(PlayActivity.this);
                oggPlayer = new OggPlayer(PlayActivity.this);// 播放
                isInit = true;

                // 注册控件的布局变化的监听事件
                btnLock.addOnLayoutChangeListener(PlayActivity.this);
            }
        });


    }

    /**
     * Looks up every view, fills the button arrays and then positions everything. The order
     * matters: layout(), layoutStayHigh() and rudderRelayout() read the arrays, the sliders,
     * recStateLayout, btnAccIcon, btnDirectIcon and mRudder, so all of these must be found first.
     * The control area starts hidden, the lock icon shows the locked state, and onResume later
     * applies the real lock state.
     */
    private void widget_init() {
        rightLayout = (FrameLayout) findViewById(R.id.rightPlayLayout);
        ly_hide_window_area = (RelativeLayout) findViewById(R.id.ly_hide_window_area);
        ivBg1 = (ImageView) findViewById(R.id.ivPlayBg);
        ivBg2 = (ImageView) findViewById(R.id.ivPlayBg2);
        btnLock = (ImageView) findViewById(R.id.btnLockPlay);
        btnSpliteScreen = (ImageView) findViewById(R.id.btnScreenSplitePlay);
        btnRotate = (ImageView) findViewById(R.id.btnFlyRotatePlay);
        btnReturn = (ImageView) findViewById(R.id.btnReturnPlay);
        btnPlayBack = (ImageView) findViewById(R.id.btnPlayBackPlay);
        btnLight = (ImageView) findViewById(R.id.btnLightPlay);
        btnCheck = (ImageView) findViewById(R.id.btnCheckoutPlay);
        btnHigh = (ImageView) findViewById(R.id.btnHighPlay);
        btnAccIcon = (ImageView) findViewById(R.id.btnAccRudder);
        btnAutoPhoto = (ImageView) findViewById(R.id.btnAutoPhoto);
        btnDirectIcon = (ImageView) findViewById(R.id.btnDirectRudder);
        ivRoundMove = (ImageView) findViewById(R.id.ivRoundMove);

        btnRotate180 = (ImageView) findViewById(R.id.btnRotate180Play);
        btnGsensor = (ImageView) findViewById(R.id.btnGsensorPlay);
        btnOneKeyFly = (ImageView) findViewById(R.id.btnOneKeyFly);
        btnOneKeyStop = (ImageView) findViewById(R.id.btnOneKeyStop);
        btnMergency = (ImageView) findViewById(R.id.btnOneKeyMergency);


        btnOneKeyFly.setOnClickListener(this);
        btnOneKeyStop.setOnClickListener(this);
        btnMergency.setOnClickListener(this);

        btnSpeed = (ImageView) findViewById(R.id.btnSpeedPlay);
        btnPhoto = (ImageView) findViewById(R.id.btnPhotoPlay);
        btnRecord = (ImageView) findViewById(R.id.btnRecordPlay);
        btnNoHead = (ImageView) findViewById(R.id.btnNoHeadPlay);
        // The activity is passed twice, as context and as the listener that receives
        // onGSensorChange.
        gSensorImpl = new GSensorImpl(this, this);
        mRudder = (Rudder) findViewById(R.id.rudderPlay);
        // Routes stick callbacks (onAccChange, onPositionChange, onPathFollow, onLeftRightUp) from
        // the Rudder view back to this activity.
        mRudder.setOnRudderChange(this);
        rightLayout.setVisibility(View.GONE);
        // 设置轨迹线
        mRudder.setFollowMode(bPathFollow);
        mSurfaceViews1 = (SurfaceViews) findViewById(R.id.surfaces1);
        mSurfaceViews2 = (SurfaceViews) findViewById(R.id.surfaces2);
        setSplite(spliteScreen);
        setSurface(mSurfaceViews1, mSurfaceViews2);
        mPorSlider = (SliderView) findViewById(R.id.playSliderView2);
        mLandSlider = (SliderView) findViewById(R.id.playSliderView1);
        mLandSlider2 = (SliderView) findViewById(R.id.playSliderView3);
        Images[0] = btnReturn;
        Images[1] = btnRecord;
        Images[2] = btnPhoto;
        Images[3] = btnPlayBack;
        Images[4] = btnSpeed;
        Images[5] = btnCheck;
        Images[6] = btnSpliteScreen;
        Images[7] = btnAutoPhoto;
        Images[8] = btnRotate180;
        Images[9] = btnLock;
        LeftImages[0] = btnLight;
        LeftImages[1] = btnRotate;
        LeftImages[2] = btnNoHead;

        RightImages[0] = btnHigh;
        RightImages[1] = btnOneKeyFly;
        RightImages[2] = btnOneKeyStop;

        recStateLayout = (LinearLayout) findViewById(R.id.recStatePlayLayout);
        recStateLayout.setVisibility(View.INVISIBLE);

        layout();
        layoutStayHigh();
        rudderRelayout();

        mSurfaceViews1.setOnClickListener(this);
        mSurfaceViews2.setOnClickListener(this);
        ivBg1.setOnClickListener(this);
        ivBg2.setOnClickListener(this);
        ivBg1.setVisibility(View.GONE);
        ivBg2.setVisibility(View.GONE);
        // The type numbers 0, 1 and 2 become the index that OnSliderChange receives, choosing
        // which of the three setTune slots the slider drives.
        mLandSlider.setType(this, 0);
        mLandSlider2.setType(this, 1);
        mPorSlider.setType(this, 2);
        rightLayout.setVisibility(View.GONE);
        recImg = (ImageView) findViewById(R.id.recStatePlay);
        recTimeTxt = (TextView) findViewById(R.id.recTimePlay);
        btnLock.setImageResource(R.mipmap.play_lock_icon_down);
        mRudder.setVisibility(View.GONE);
        // Applies the stored 0 or 180 degree setting to the display from the application object.
        setRotateAngle(getApp().roateAngle);
        resetTune();
    }

    /**
     * Places btnGsensor centred on a row at design height 180, with three buttons mirrored on each
     * side. All sizes scale from the design size in DisplayUtils; multiplying before dividing
     * keeps integer precision. At a scale where screenWidth equals DisplayUtils.defaultWidth, each
     * button is 120 px and btnGsensor spans W/2-60 to W/2+60.
     */
    private void layoutStayHigh() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int width = 120 * screenWidth / DisplayUtils.defaultWidth;
        params.width = width;
        params.height = width;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = 180 * screenHeight / DisplayUtils.defaultHeight - params.height / 2;
        btnGsensor.setLayoutParams(params);
        btnGsensor.setOnClickListener(this);

        // Left neighbours: with k = 3 - i, the margin is W/2 - 120k - 60 - 40k. For i = 2 (k = 1)
        // this is W/2-220, so the button ends at W/2-100, leaving a 40 px gap before btnGsensor;
        // each further button shifts another 160 px left.
        for (int i = LeftImages.length - 1; i >= 0; i--) {
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.width = 120 * screenWidth / DisplayUtils.defaultWidth;
            params2.height = 120 * screenWidth / DisplayUtils.defaultWidth;
            params2.leftMargin = (screenWidth / 2 - params2.width * (LeftImages.length - i)) - params2.width / 2 - ((LeftImages.length - i) * 40) * screenWidth / DisplayUtils.defaultWidth;
            params2.topMargin = 180 * screenHeight / DisplayUtils.defaultHeight - params2.height / 2;
            LeftImages[i].setLayoutParams(params2);
            LeftImages[i].setOnClickListener(this);
        }


        // Right neighbours mirror the left: i = 0 starts at W/2 + 60 + 40 = W/2+100, 40 px after
        // btnGsensor's right edge; i = 1 starts at W/2+260, again 40 px after the previous button.
        for (int i = 0; i < RightImages.length; i++) {
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params3.width = 120 * screenWidth / DisplayUtils.defaultWidth;
            params3.height = 120 * screenWidth / DisplayUtils.defaultWidth;
            params3.leftMargin = screenWidth / 2 + params3.width * (i) + params3.width / 2 + ((i + 1) * 40) * screenWidth / DisplayUtils.defaultWidth;
            params3.topMargin = 180 * screenHeight / DisplayUtils.defaultHeight - params3.height / 2;
            RightImages[i].setLayoutParams(params3);
            RightImages[i].setOnClickListener(this);
        }

    }

    /**
     * Lays out the top button row, the recording indicator, two of the sliders and the stick view,
     * using the same proportional scaling. The mPorSlider and mLandSlider params set here are
     * rebuilt by rudderRelayout, which always runs after this method in both callers, so the final
     * position of mPorSlider comes from there.
     */
    private void layout() {
        for (int i = 0; i < Images.length; i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.width = 120 * screenWidth / DisplayUtils.defaultWidth;
            params.height = 120 * screenWidth / DisplayUtils.defaultWidth;
            // Each button steps 160 design units: a 120-unit button plus a 40-unit gap. At a scale
            // of 1, button 0 starts at 20 and button 1 at 180, and all are centred vertically on
            // design y = 70.
            params.leftMargin = (i * 40 + 20) * screenWidth / DisplayUtils.defaultWidth + params.width * i;
            params.topMargin = 70 * screenHeight / DisplayUtils.defaultHeight - params.height / 2;
            Images[i].setLayoutParams(params);
            Images[i].setOnClickListener(this);
        }

        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params6.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params6.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params6.topMargin = 268 * screenHeight / DisplayUtils.defaultHeight;
        mPorSlider.setLayoutParams(params6);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params2.leftMargin = 10 * screenWidth / DisplayUtils.defaultWidth;
        params2.topMargin = 130 * screenHeight / DisplayUtils.defaultHeight;
        recStateLayout.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params3.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params3.leftMargin = 83 * screenWidth / DisplayUtils.defaultWidth;
        // The landscape sliders hang below their stick icons, so these rules depend on
        // btnAccRudder and btnDirectRudder having valid params in the same RelativeLayout.
        params3.addRule(RelativeLayout.BELOW, R.id.btnAccRudder);
        mLandSlider.setLayoutParams(params3);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params4.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params4.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params4.leftMargin = screenWidth - 590 * screenWidth / DisplayUtils.defaultWidth;
        params4.addRule(RelativeLayout.BELOW, R.id.btnDirectRudder);
        mLandSlider2.setLayoutParams(params4);

        // Hands the new window size to the stick view so its internal geometry matches the layout.
        mRudder.widget_init(screenWidth, screenHeight);
    }

    /**
     * Sizes the two 560-unit stick icons, the path marker, the centre slider, the emergency button
     * and the side sliders. It edits the existing params of btnAccIcon, btnDirectIcon and
     * ivRoundMove, so those views must already have RelativeLayout params from the layout file. At
     * a scale of 1 the left icon is centred on x = 340, giving leftMargin 60, and the right icon
     * starts at W-620 and ends at W-60, so both sit 60 px from their edges.
     */
    public void rudderRelayout() {
        RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) btnAccIcon.getLayoutParams();
        params5.width = 560 * screenWidth / DisplayUtils.defaultWidth;
        params5.height = 560 * screenWidth / DisplayUtils.defaultWidth;
        params5.leftMargin = 340 * screenWidth / DisplayUtils.defaultWidth - params5.width / 2;
        params5.topMargin = 510 * screenHeight / DisplayUtils.defaultHeight - params5.height / 2;
        btnAccIcon.setLayoutParams(params5);

        RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) btnDirectIcon.getLayoutParams();
        params7.width = 560 * screenWidth / DisplayUtils.defaultWidth;
        params7.height = 560 * screenWidth / DisplayUtils.defaultWidth;
        params7.leftMargin = screenWidth - 620 * screenWidth / DisplayUtils.defaultWidth;
        params7.topMargin = 510 * screenHeight / DisplayUtils.defaultHeight - params7.height / 2;
        btnDirectIcon.setLayoutParams(params7);

        RelativeLayout.LayoutParams params8 = (RelativeLayout.LayoutParams) ivRoundMove.getLayoutParams();
        params8.width = 50 * screenWidth / DisplayUtils.defaultWidth;
        params8.height = 50 * screenWidth / DisplayUtils.defaultWidth;
        ivRoundMove.setLayoutParams(params8);
        imgOffset = params8.width / 2;

        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params6.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params6.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params6.topMargin = 280 * screenHeight / DisplayUtils.defaultHeight;
        mPorSlider.setLayoutParams(params6);

        RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int width = 120 * screenWidth / DisplayUtils.defaultWidth;
        params9.width = width;
        params9.height = width;
        params9.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Stacks the emergency button directly under the centre slider (playSliderView2), so
        // moving that slider moves the button too.
        params9.addRule(RelativeLayout.BELOW, R.id.playSliderView2);
        btnMergency.setLayoutParams(params9);
        btnMergency.setOnClickListener(this);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params2.leftMargin = 83 * screenWidth / DisplayUtils.defaultWidth;
        params2.addRule(RelativeLayout.BELOW, R.id.btnAccRudder);
        mLandSlider.setLayoutParams(params2);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params4.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params4.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params4.leftMargin = screenWidth - 590 * screenWidth / DisplayUtils.defaultWidth;
        params4.addRule(RelativeLayout.BELOW, R.id.btnDirectRudder);
        mLandSlider2.setLayoutParams(params4);

        mRudder.widget_init(screenWidth, screenHeight);
    }

    /**
     * Called for taps on the video surfaces or placeholders. It marks the overlay as shown and
     * restarts the counter that message 69 uses to hide it again; the recording indicator only
     * reappears in split mode while recording.
     */
    private void setSplitePlay() {
        if (spliteScreen && isStartRec) {
            recStateLayout.setVisibility(View.VISIBLE);
        }
        isScreenHide = true;
        timeCount = 0;
    }

    private void clearSplitePlay() {
        if (spliteScreen)
            recStateLayout.setVisibility(View.INVISIBLE);
        isScreenHide = false;
    }

    /**
     * Locking hides the control area and stick view and calls stopSend. isScreenHide is set as
     * well, so the overlay counter logic treats the screen as hidden.
     */
    private void setScreenLock() {
        btnLock.setImageResource(R.mipmap.play_lock_icon_down);
        ly_hide_window_area.setVisibility(View.GONE);
        mRudder.setVisibility(View.GONE);
        logEx.e("PlayActivity:setScreenLock!");
        stopSend();
        getApp().isLockScreen = true;
        isScreenHide = true;
    }

    /**
     * Unlocking shows the controls and calls startSend. It always leaves stay-high off: the flag,
     * icon and stick view are reset and setStayHighFlag(false) greys out the one-key buttons.
     * Finally the hide permission is recomputed from the current touch and sensor flags.
     */
    private void clearScreenLock() {
        btnLock.setImageResource(R.mipmap.play_lock_icon);
        ly_hide_window_area.setVisibility(View.VISIBLE);
        mRudder.setVisibility(View.VISIBLE);
        logEx.e("PlayActivity:clearScreenLock");
        startSend();
        getApp().isLockScreen = false;
        isScreenHide = false;
        // 设置定高
        getApp().isStayHigh = false;
        btnHigh.setImageResource(R.mipmap.play_high_icon);
        mRudder.upStayHigh();
        setStayHighFlag(getApp().isStayHigh);
        notifyState();
    }

    /**
     * Dispatches taps by view id after the base class has seen them. Several branches refuse to
     * act while a stick is held or the G-sensor is on, and they show a toast instead.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnCheckoutPlay: {
                setCheckoutFlag();
            }
            break;
            case R.id.btnFlyRotatePlay: {
                // isRotateClick records a manual start, so a second tap stops the rotation instead
                // of restarting it.
                if (!isRotateClick) {
                    startRotate();
                } else {
                    stopRotate();
                }
            }
            break;
            case R.id.btnGsensorPlay: {
                if (!getApp().isLockScreen) {
                    if (!isGsensor) {
                        // The sensor is enabled only when register() reports success. Otherwise a
                        // toast is shown and isGsensor stays false, and notifyState still runs and
                        // leaves the hide permission unchanged.
                        if (gSensorImpl.register()) {
                            isGsensor = true;
                            btnGsensor.setImageResource(R.mipmap.play_gsensor_icon_down);
                            mRudder.register();
                        } else
                            Toast.makeText(this, StringUtils.getInstance(this).strGsnsorNo, Toast.LENGTH_SHORT).show();
                    } else {
                        isGsensor = false;
                        btnGsensor.setImageResource(R.mipmap.play_gsensor_icon);
                        mRudder.unregister();
                        gSensorImpl.unregister();
                    }
                    notifyState();
                } else {
                    Toast.makeText(this, StringUtils.getInstance(this).strLockDown, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.btnHighPlay: {
                // Toggles stay-high; setStayHighFlag then enables the one-key fly, stop and
                // emergency buttons only while stay-high is on.
                if (getApp().isStayHigh) {
                    getApp().isStayHigh = false;
                    btnHigh.setImageResource(R.mipmap.play_high_icon);
                    mRudder.upStayHigh();
                } else {
                    getApp().isStayHigh = true;
                    btnHigh.setImageResource(R.mipmap.play_high_icon_down);
                    mRudder.pressedStayHigh();
                }
                setStayHighFlag(getApp().isStayHigh);
                notifyState();
            }
            break;
            case R.id.btnLightPlay: {
                // Path-follow mode can only change while the G-sensor is off. Turning it off
                // cancels any running path animation and hides the marker, so the marker cannot
                // keep driving the right stick.
                if (!isGsensor) {
                    if (bPathFollow) {
                        if (objectAnimator != null) {
                            objectAnimator.cancel();
                        }
                        ivRoundMove.setVisibility(View.INVISIBLE);
                        bPathFollow = false;
                        btnDirectIcon.setVisibility(View.VISIBLE);
                        btnLight.setImageResource(R.mipmap.play_light_icon);
                    } else {
                        bPathFollow = true;
                        btnDirectIcon.setVisibility(View.INVISIBLE);
                        btnLight.setImageResource(R.mipmap.play_light_icon_down);
                    }
                    mRudder.setFollowMode(bPathFollow);
                } else {
                    Toast.makeText(this, StringUtils.getInstance(this).strGsensorEnable, Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.btnLockPlay: {
                timeCount = 0;
                // The lock toggles only while nothing is held, the G-sensor is off and split view
                // is off. If split view is on and nothing is held, none of the checks below fire
                // and the tap has no effect.
                if (isHidePromite && !spliteScreen) {
                    if (!getApp().isLockScreen) {
                        getApp().isLockScreen = true;
                        setScreenLock();
                    } else {
                        getApp().isLockScreen = false;
                        clearScreenLock();
                    }
                    return;
                }
                if (isGsensor) {
                    Toast.makeText(this, StringUtils.getInstance(this).strGsensorEnable, Toast.LENGTH_LONG).show();
                    return;
                }
                if (isAccDown || isDirDown) {
                    Toast.makeText(this, StringUtils.getInstance(this).strRelFinger, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            break;
            case R.id.btnNoHeadPlay: {
                if (getApp().isNoHead) {
                    getApp().isNoHead = false;
                    btnNoHead.setImageResource(R.mipmap.play_no_head_icon);
                } else {
                    getApp().isNoHead = true;
                    btnNoHead.setImageResource(R.mipmap.play_no_head_icon_down);
                }
                setNoHeadModle(getApp().isNoHead);
            }
            break;
            case R.id.btnOneKeyFly: {
                setOneKeyFly();
            }
            break;
            case R.id.btnOneKeyMergency: {
                setOneKeyMergency();
            }
            break;
            case R.id.btnOneKeyStop: {
                setOneKeyStop();
            }
            break;

            case R.id.btnPhotoPlay: {
                if (media != null) {
                    // The shutter sound plays on a new thread so that its playback does not hold
                    // up the main thread; it plays whether or not the photo can be taken.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            media.play();
                        }
                    }).start();
                }
                timeCount = 0;
                if (getWifiConState()) {
                    takePhoto();
                } else {
                    Toast.makeText(this, StringUtils.getInstance(this).strNoConnect, Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.btnPlayBackPlay: {
                // The control link, stream and socket are stopped before the playback screen
                // starts, so nothing is still sending when this activity goes to the background.
                initState();
                stopSend();
                stopWifi();
                destroySocket();
                startActivity(PlayBackActivity.class);
                break;
            }
            case R.id.btnRecordPlay: {
                timeCount = 0;
                if (getWifiConState()) {
                    if (!isStartRec) {
                        // A recording starts only when getSDCardFreeSize() reports more than 100;
                        // otherwise a no-space toast is shown and no state changes.
                        if (StorageUtils.getSDCardFreeSize() > 100) {
                            isStartRec = true;
                            btnRecord.setImageResource(R.mipmap.play_record_icon_down);
                            setRecState();
                            startRec();
                        } else {
                            Toast.makeText(this, StringUtils.getInstance(this).strNoSpace, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        isStartRec = false;
                        stopRec();
                        clearRecState();
                        btnRecord.setImageResource(R.mipmap.play_record_icon);
                    }
                    notifyState();
                } else {
                    Toast.makeText(this, StringUtils.getInstance(this).strNoConnect, Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.btnReturnPlay: {
                onBackPressed();
            }
            break;

            case R.id.btnRotate180Play: {
                // Any angle other than 0 flips back to 0, so the stored value only ever alternates
                // between 0 and 180. The new value is applied at once and written to the config so
                // it is used the next time the screen opens.
                if (getApp().roateAngle == 0)
                    getApp().roateAngle = (180);
                else
                    getApp().roateAngle = (0);
                setRotateAngle(getApp().roateAngle);
                ConfigUtils.writeRotateCfg(this, getApp().roateAngle);
            }
            break;
            case R.id.btnScreenSplitePlay: {
                timeCount = 0;
                // Split view can change only while no stick is held and the G-sensor is off; when
                // blocked, a toast is shown only in the G-sensor case.
                if (getHidePrimite()) {
                    if (spliteScreen) {
                        spliteScreen = false;
                        btnSpliteScreen.setImageResource(R.mipmap.play_split_icon);
                        clearSpliteScreen();
                    } else {
                        spliteScreen = true;
                        btnSpliteScreen.setImageResource(R.mipmap.play_split_icon_down);
                        setSpliteScreen();
                    }
                    setSplite(spliteScreen);
                } else {
                    if (isGsensor) {
                        Toast.makeText(this, StringUtils.getInstance(this).strGsensorEnable, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
            case R.id.btnSpeedPlay: {
                // Cycles 0 → 1 → 2 → 0, keeping the level a valid index into speedLevalResource.
                if (getApp().speedLeval < 2) {
                    getApp().speedLeval++;
                } else {
                    getApp().speedLeval = 0;
                }
                setSpeed(getApp().speedLeval);
                btnSpeed.setImageResource(speedLevalResource[getApp().speedLeval]);
            }
            break;
            case R.id.ivPlayBg:
            case R.id.ivPlayBg2:
            case R.id.surfaces1:
            case R.id.surfaces2: {
                setSplitePlay();
            }
            break;
        }
    }

    private void startRotate() {
        mRudder.startRotate();

        btnRotate.setImageResource(R.mipmap.play_rotate_icon_down);
        isRotateActive = false;
        isRotateClick = true;
    }

    private void stopRotate() {
        isRotateClick = false;
        isRotateActive = false;
        mRudder.stopRotate();
        clearRotate();
        btnRotate.setImageResource(R.mipmap.play_rotate_icon);
    }

    /**
     * Sets the stick limits in the shared static ComUtils fields: level 0 gives 40/40 with offset
     * 6, level 1 gives 60/60 with offset 10, and level 2 gives 128/128 with offset 15. A level
     * outside 0..2 leaves the previous limits in place, but mRudder.setSpeed() is still called so
     * the stick view re-reads them.
     */
    @Override
    public void setSpeed(int level) {
        super.setSpeed(level);
        if (level == 0) {
            ComUtils.MAX_DIR_H_VALUE = 40;
            ComUtils.MAX_DIR_O_VALUE = 40;
            ComUtils.CUR_OFFSET_VALUE = 6;
        } else if (level == 1) {
            ComUtils.MAX_DIR_H_VALUE = 60;
            ComUtils.MAX_DIR_O_VALUE = 60;
            ComUtils.CUR_OFFSET_VALUE = 10;
        } else if (level == 2) {
            ComUtils.MAX_DIR_H_VALUE = 128;
            ComUtils.MAX_DIR_O_VALUE = 128;
            ComUtils.CUR_OFFSET_VALUE = 15;
        }
        mRudder.setSpeed();
    }

    /**
     * Trim reset: every slider is returned to its centre and the tune values are reset after the
     * base class handles the flag.
     */
    @Override
    public void setCheckoutFlag() {
        super.setCheckoutFlag();
        mLandSlider.setCenter();
        mLandSlider2.setCenter();
        mPorSlider.setCenter();
        resetTune();
    }

    @Override
    public void setStayHighFlag(boolean highFlag) {
        super.setStayHighFlag(highFlag);
        if (highFlag) {
            btnOneKeyFly.setEnabled(true);
            btnOneKeyStop.setEnabled(true);
            btnMergency.setEnabled(true);
            btnOneKeyFly.setAlpha(1f);
            btnOneKeyStop.setAlpha(1f);
            btnMergency.setAlpha(1f);
        } else {
            btnOneKeyFly.setEnabled(false);
            btnOneKeyStop.setEnabled(false);
            btnMergency.setEnabled(false);
            btnOneKeyFly.setAlpha(0.5f);
            btnOneKeyStop.setAlpha(0.5f);
            btnMergency.setAlpha(0.5f);
        }
    }

    /**
     * 处理状态，只有在未触摸和没有使用重力感应器的情况下才隐藏
     */
    public void notifyState() {
        if (!isAccDown && !isDirDown && !isGsensor) {
            isHidePromite = true;
        } else {
            isHidePromite = false;
        }
    }

    public void setRecState() {
        recStateLayout.setVisibility(View.VISIBLE);
        recTimeTxt.setText("00:00");
        mHandler.postDelayed(mRecRunnable, 500);
        logEx.e("setRecState");
    }

    /**
     * Computes the same condition that notifyState stores in isHidePromite, but directly from the
     * flags, so it is current even when notifyState has not yet run.
     */
    private boolean getHidePrimite() {
        return !(isGsensor || isAccDown || isDirDown);
    }

    /**
     * Removing mRecRunnable stops the timer; recTime is reset so the next recording starts at
     * 00:00.
     */
    public void clearRecState() {
        recStateLayout.setVisibility(View.GONE);
        recTimeTxt.setText("00:00");
        mHandler.removeCallbacks(mRecRunnable);
        recTime = 0;
    }

    /**
     * The record button is hidden while encoding, so no new recording can be started until
     * clearEncodingState shows it again.
     */
    public void setEncodingState() {
        btnRecord.setVisibility(View.GONE);
        recStateLayout.setVisibility(View.VISIBLE);
        recTimeTxt.setText(StringUtils.getInstance(this).strEncoding);
        mHandler.postDelayed(mEncodingRunnable, 2000);
        logEx.e("setEncodingState");
    }

    public void clearEncodingState() {
        btnRecord.setVisibility(View.VISIBLE);
        recStateLayout.setVisibility(View.GONE);
        recTimeTxt.setText(" ");
        mHandler.removeCallbacks(mEncodingRunnable);
        recTime = 0;
    }

    /**
     * Shows the right-hand panel. When connected, the second surface shows the latest frame if
     * getBmpData returns one. When not connected, a null bitmap shows the placeholder, and a
     * non-null one is loaded into the surface but the surface stays hidden.
     */
    private void setSpliteScreen() {
        rightLayout.setVisibility(View.VISIBLE);
        if (getWifiConState()) {
            Bitmap bmp = getBmpData();
            if (bmp != null) {
                mSurfaceViews2.setVisibility(View.VISIBLE);
                mSurfaceViews2.SetBitmap(bmp);
                mSurfaceViews2.invalidate();
            }
        } else {
            Bitmap bmp = getBmpData();
            if (bmp == null)
                ivBg2.setVisibility(View.VISIBLE);
            else {
                mSurfaceViews2.SetBitmap(bmp);
                mSurfaceViews2.setVisibility(View.GONE);
            }
        }
    }

    private void clearSpliteScreen() {
        rightLayout.setVisibility(View.GONE);
    }

    /**
     * Brings the screen back in step with the saved state. The sensor registration is made to
     * match isGsensor, because onStop unregisters it without clearing the flag. The placeholders
     * are shown and the surfaces hidden until notifyWifiState(true) swaps them. The lock state is
     * reapplied, which also starts or stops sending, and then button icons and path points are
     * reset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isGsensor) {
            btnGsensor.setImageResource(R.mipmap.play_gsensor_icon_down);
            mRudder.register();
            gSensorImpl.register();
        } else {
            btnGsensor.setImageResource(R.mipmap.play_gsensor_icon);
            mRudder.unregister();
            gSensorImpl.unregister();
        }
        timeCount = 0;
        // Routes the base class's notices to this handler while the activity is in the foreground;
        // onStop detaches it with null.
        setHandler(mHandler);
        startWifi();
        {
            ICameraOperation.iCameraStart();
            ivBg1.setVisibility(View.VISIBLE);
            mSurfaceViews1.setVisibility(View.GONE);
            if (spliteScreen) {
                ivBg2.setVisibility(View.VISIBLE);
                mSurfaceViews2.setVisibility(View.GONE);
            }
        }
        if (getApp().isLockScreen) {
            setScreenLock();
        } else {
            clearScreenLock();
        }
        Log.e("PlayActivity", "onResume");
        initState();
        mRudder.pathClear();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops any recording in progress and detaches the handler. Sending is stopped only when the
     * screen is unlocked, since setScreenLock already called stopSend. The sensor is unregistered
     * but isGsensor is kept, so onResume can register it again; the camera, stream and path
     * animation are stopped too.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isStartRec) {
            isStartRec = false;
            clearRecState();
            stopRec();
            btnRecord.setImageResource(R.mipmap.play_record_icon);
        }
        setHandler(null);
        if (!getApp().isLockScreen)
            stopSend();
        if (isGsensor)
            gSensorImpl.unregister();
        ICameraOperation.iCameraStop();
        stopWifi();
        if (objectAnimator != null && objectAnimator.isRunning()) {
            objectAnimator.cancel();
            ivRoundMove.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Releases the players and sliders. The layout listener is removed only if the deferred
     * runnable in onCreate ran and added it; a still-active G-sensor is turned off and its icon
     * reset.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isInit) {
            isInit = false;
            btnLock.removeOnLayoutChangeListener(this);
        }
        mRudder.upStayHigh();
        if (media != null)
            media.destroy();
        if (oggPlayer != null)
            oggPlayer.destroy();
        mPorSlider.destroy();
        mLandSlider.destroy();
        mLandSlider2.destroy();
        if (isGsensor) {
            isGsensor = false;
            btnGsensor.setImageResource(R.mipmap.play_gsensor_icon);
            gSensorImpl.unregister();
            mRudder.unregister();
        }
    }

    /**
     * super.onBackPressed() runs first and finishes the activity, then sending, the stream and the
     * socket are torn down. The slide transition replaces the default exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopSend();
        stopWifi();
        destroySocket();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Syncs the no-head and light icons and modes from the application object and re-applies the
     * speed level. Stay-high is always forced off here, so the one-key buttons are disabled after
     * each resume or playback switch.
     */
    public void initState() {
        if (getApp().isNoHead)
            btnNoHead.setImageResource(R.mipmap.play_no_head_icon_down);
        else
            btnNoHead.setImageResource(R.mipmap.play_no_head_icon);

        if (getApp().lightClick)
            btnLight.setImageResource(R.mipmap.play_light_icon_down);
        else
            btnLight.setImageResource(R.mipmap.play_light_icon);
        btnHigh.setImageResource(R.mipmap.play_high_icon);
        setSpeed(getApp().speedLeval);
        btnSpeed.setImageResource(speedLevalResource[getApp().speedLeval]);

        setNoHeadModle(getApp().isNoHead);
        setLightFlag(getApp().lightClick);
        getApp().isStayHigh = false;
        setStayHighFlag(false);
    }

    @Override
    public void onGSensorChange(int x, int y) {
        mRudder.onGSensorChange(x, y);
    }

    @Override
    public void onAccChange(byte yaw, byte power) {
        super.onAccChange(yaw, power);
        // The byte is signed, so 0x99 needs the cast. Without it, power (at most 127) could never
        // equal the int 153 and the second test would always pass. Only these two values are
        // changed, each raised by one: 0x66 becomes 0x67 and 0x99 becomes 0x9A.
        if (power != 0x66 && power != (byte) 0x99) {
            powerValue = power;
        } else {
            powerValue = (byte) (power + 0x01);
        }
        setLeftRControl(powerValue, yaw);
    }

    @Override
    public void onPositionChange(byte x, byte y, int rotateAction) {
        super.onPositionChange(x, y, rotateAction);
        // Rotate actions 1 to 4 force one axis of the right control to -1 or 0 and keep the other axis
        // from the stick.
        if (rotateAction == 1) {
            setRightRControl((byte) -1, y);
            // isRotateActive latches the first rotate action, so setRotate and the 500 ms message
            // 102 are issued once per rotation; stopRotate clears the latch when message 102
            // arrives.
            if (!isRotateActive) {
                isRotateActive = true;
                setRotate();
                mHandler.sendEmptyMessageDelayed(102, 500);
            }
        } else if (rotateAction == 2) {
            setRightRControl((byte) 0, y);
            if (!isRotateActive) {
                isRotateActive = true;
                setRotate();
                mHandler.sendEmptyMessageDelayed(102, 500);
            }
        } else if (rotateAction == 3) {
            setRightRControl(x, (byte) 0);
            if (!isRotateActive) {
                isRotateActive = true;
                setRotate();
                mHandler.sendEmptyMessageDelayed(102, 500);
            }
        } else if (rotateAction == 4) {
            setRightRControl(x, (byte) -1);
            if (!isRotateActive) {
                isRotateActive = true;
                setRotate();
                mHandler.sendEmptyMessageDelayed(102, 500);
            }
        } else {
            setRightRControl(x, y);
        }
    }

    /**
     * ObjectAnimator.ofObject targets this activity with the given property name; with "fab" it
     * calls setFab by reflection on each frame. PathEvaluator interpolates between the PathPoint
     * values, and the linear interpolator keeps the speed constant along the path.
     */
    private void startAnimatorPath(View view, String type, Collection<PathPoint> collection,
                                   long animationTime) {
        objectAnimator = ObjectAnimator.ofObject(this, type, new PathEvaluator(), collection.toArray());
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(animationTime);
        objectAnimator.start();
    }

    /**
     * Animation setter: it centres the marker on the point by subtracting imgOffset from both
     * axes, and sends the same point to the right stick as though it were touched there.
     */
    public void setFab(PathPoint newLoc) {
        ivRoundMove.setTranslationX(newLoc.pointX - imgOffset);
        ivRoundMove.setTranslationY(newLoc.pointY - imgOffset);
        mRudder.dealRightRudder(newLoc.pointX, newLoc.pointY, false);
    }

    @Override
    public void onPathFollow(boolean isDraw) {
        super.onPathFollow(isDraw);
        if (bPathFollow) {
            if (isDraw) {
                if (objectAnimator != null && objectAnimator.isRunning()) {
                    objectAnimator.cancel();
                }
                mHandler.removeCallbacks(mPathRunnable);
                ivRoundMove.setVisibility(View.INVISIBLE);
            } else {
                mHandler.post(PathStartRunnable);
            }
        }
    }

    /**
     * Records which sticks are currently held; these flags gate the lock, split and G-sensor
     * branches of onClick. If a rotation is active and the right stick is released, the latch is
     * cleared and the stop is scheduled 500 ms later.
     */
    @Override
    public void onLeftRightUp(boolean isLeftFlag, boolean isRightFlag) {
        super.onLeftRightUp(isLeftFlag, isRightFlag);
        isAccDown = isLeftFlag;
        isDirDown = isRightFlag;
        if (isRotateActive && !isDirDown) {
            isRotateActive = false;
            mHandler.sendEmptyMessageDelayed(102, 500);
        }
        notifyState();
    }

    /**
     * Only a true state changes the view: the placeholders are hidden and the live surfaces shown,
     * including the second one in split mode. A false state leaves the views as they are.
     */
    public void notifyWifiState(boolean state) {
        if (state) {
            ivBg1.setVisibility(View.GONE);
            mSurfaceViews1.setVisibility(View.VISIBLE);
            if (spliteScreen) {
                ivBg2.setVisibility(View.GONE);
                mSurfaceViews2.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void setWifiState(boolean bFind) {
        super.setWifiState(bFind);
        notifyWifiState(bFind);
    }

    /**
     * The stream is started or stopped only when the connection state reported by getWifiConState
     * differs from the request, so repeated notices do not restart it.
     */
    @Override
    protected void setWifiCon(boolean con) {
        super.setWifiCon(con);
        if (con) {
            if (!getWifiConState()) {
                startWifi();
            }
        } else {
            if (getWifiConState()) {
                notifyWifiState(false);
                stopWifi();
            }
        }
    }

    /**
     * The index comes from setType in widget_init: 0 and 1 are the landscape sliders and 2 is the
     * centre slider. The new value goes into that slider's setTune slot, and (byte) -1 is passed
     * in the other two. A click sound plays when the slider reaches centre, and the stick view is
     * then redrawn to show the new value.
     */
    @Override
    public void OnSliderChange(int index, byte value, boolean isCenter) {
        if (isCenter) {
            oggPlayer.play();
        }
        if (index == 0) {
            logEx.e("OnSliderChange0:" + value);
            setTune(value, (byte) -1, (byte) -1);
        } else if (index == 1) {
            logEx.e("OnSliderChange1:" + value);
            setTune((byte) -1, value, (byte) -1);
        } else if (index == 2) {
            logEx.e("OnSliderChange2:" + value);
            setTune((byte) -1, (byte) -1, value);
        }
        mRudder.invalidateValue();
    }

    /**
     * Reads the visible frame again on every layout change of btnLock, but repeats the full layout
     * only when the width differs from oldWidth, as after a rotation; a change in height alone
     * does not trigger a relayout.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Rect rect = new Rect();
        View rootView = getWindow().getDecorView();
        rootView.getWindowVisibleDisplayFrame(rect);
        screenWidth = rect.width();
        screenHeight = rect.height();
        if (screenWidth != oldWidth) {
            logEx.e("onLayoutChange  screenWidth:" + screenWidth + "  screenHeight:" + screenHeight);
            oldWidth = screenWidth;
            oldHeight = screenHeight;
            layout();
            layoutStayHigh();
            rudderRelayout();
        }
    }

    private void loadImageBuf() {

    }

    /**
     * Posts an empty message of the given type after delay milliseconds. For example,
     * addMessage(102, 500) would end a rotation half a second later.
     */
    public void addMessage(int type, int delay) {
        mHandler.sendEmptyMessageDelayed(type, delay);
    }
}
