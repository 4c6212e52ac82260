/*
 * Draws two on-screen joysticks over other content and turns finger positions on them into control
 * bytes for a RudderChange listener. A background thread started in surfaceCreated repaints a
 * transparent canvas every 30 ms from AccCurrent and DirCurrent. On the UI thread, onTouchEvent
 * assigns each finger to the left or right stick and moves those points through dealLeftRudder and
 * dealRightRudder. widget_init sets the bitmaps and all the geometry that both paths read, so it
 * has to be called before either runs. In follow mode the right half records a finger path instead
 * of moving the right knob, and in sensor mode onGSensorChange drives the right stick instead of
 * touch.
 */
package com.garrotix.wifi.bounce.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.garrotix.wifi.bounce.activity.R;
import com.garrotix.wifi.bounce.jutils.ComUtils;
import com.garrotix.wifi.bounce.jutils.DisplayUtils;
import com.garrotix.wifi.bounce.jutils.LogEx;
import com.garrotix.wifi.bounce.jutils.Util;
import com.garrotix.wifi.bounce.module.callback.ITouchCallBack;
import com.garrotix.wifi.bounce.module.inter.RudderChange;
import com.garrotix.wifi.bounce.pathdraw.AnimationPath;
import com.garrotix.wifi.bounce.pathdraw.PathPoint;

import java.util.Collection;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL renderer installed here only sets a viewport, so all visible output is the canvas drawing
 * done in run.
 */
public class Rudder extends GLSurfaceView implements SurfaceHolder.Callback,
        Runnable {

    private MyRenderer mRenderer = null;

    private SurfaceHolder mHolder = null;// used to control or monitor
    // the surface.
    private Paint mLeftPaint = null;
    private Paint mRightPaint = null;
    private Bitmap leftBmp = null;
    private Bitmap rightBmp = null;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private Thread mThread = null;
    private volatile boolean isRunning = false;


    /**
     * Rest point of the left knob. Its x is the stick's column centre and its y is the bottom of
     * its travel (AccCenterY + length), both set in widget_init.
     */
    private Point AccDefault = new Point();
    /**
     * Centre of the right stick that clamping and value mapping measure from. In follow mode it
     * moves to each new touch-down point on the right half.
     */
    private Point DirDefault = new Point();
    /**
     * Fixed right-stick centre from widget_init, used by setFollowMode to restore DirDefault and
     * DirCurrent.
     */
    private Point DirCenterDef = new Point();
    /**
     * Knob positions that run draws and that dealLeftRudder and dealRightRudder update.
     */
    private Point AccCurrent = new Point();
    private Point DirCurrent = new Point();

    /**
     * Ends of each stick's travel, length away from its centre. onTouchEvent widens the square
     * they span by offset to decide which stick a finger is on.
     */
    private Point accUp = new Point();
    private Point accDown = new Point();
    private Point accLeft = new Point();
    private Point accRight = new Point();
    private Point dirUp = new Point();
    private Point dirDown = new Point();
    private Point dirLeft = new Point();
    private Point dirRight = new Point();

    private int bmpHalfWidth = 0;
    private int length = 0;//rock radius
    private int offset = 0;
    /**
     * Pointer indices, not pointer ids, of the fingers holding the left stick, the right stick and
     * the follow path; -1 means no finger.
     */
    private int leftID = -1;
    private int rightID = -1;
    private int followID = -1;
    private boolean isAccDown = false;
    private boolean isDirDown = false;
    private boolean isFollowDown = false;
    private RudderChange onRudderChange = null;
    /**
     * While true, dealRightRudder ignores calls that pass this flag, so touch cannot move the
     * right stick and onGSensorChange drives it instead.
     */
    private boolean isSensor = false;
    /**
     * Y of the left stick's circle centre. Clamping distances are measured from (AccDefault.x,
     * AccCenterY), not from the bottom rest point.
     */
    private int AccCenterY = 0;


    /**
     * Set on a down event only for the half of the screen the finger lands on. The box tests
     * require it, so a finger counts only if it first landed on the knob itself.
     */
    private boolean isInLRudder = false;
    private boolean isInRRudder = false;
    /**
     * While true, releasing the left stick sends it to the circle centre instead of keeping its
     * current height.
     */
    private boolean isStayHighDown = false;

    LogEx logEx = LogEx.setLogger(Rudder.class);


    /**
     * False only when the last vertical value from dealLeftRudder was below 4. While it is true,
     * widget_init keeps AccCurrent.y instead of resetting it to the bottom.
     */
    boolean isPowerChange = false;

    private boolean isRotateFly = false;
    /**
     * Code sent with each right-stick update; dealRightRudder chooses it.
     */
    private int rotateAction = 0;

    /**
     * Last magnitudes from the right stick, compared against half their maxima to pick rotate
     * codes.
     */
    private byte rightLeftValue = 0;
    private byte rightUpValue = 0;

    /**
     * Follow mode: right-side touches draw a path instead of moving the right knob.
     */
    private boolean bPathFollow = false;

    private Path mPath = null;
    /**
     * Finger path that onTouchEvent fills and run draws in follow mode.
     */
    private AnimationPath mAnPath = null;

    private ITouchCallBack touchCallBack = null;

    public Rudder(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These sizes are only starting values; widget_init replaces them with the size passed in.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;//full screen width
        screenHeight = dm.heightPixels;//full screen height

        this.mHolder = this.getHolder();
        this.mHolder.addCallback(this);
        mLeftPaint = new Paint();
        mLeftPaint.setColor(Color.LTGRAY);
        mLeftPaint.setAntiAlias(true);
        // Idle knobs are drawn at alpha 120 and pressed ones at 255. Every release restores 120.
        mLeftPaint.setAlpha(100 + 20);

        mRightPaint = new Paint();
        mRightPaint.setColor(Color.RED);
        mRightPaint.setAntiAlias(true);//抗锯齿
        mRightPaint.setStrokeCap(Paint.Cap.ROUND);//round shape
        mRightPaint.setAlpha(100 + 20);
        mRightPaint.setStrokeWidth(14);//set painted width

        mPath = new Path();
        mAnPath = new AnimationPath();

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setZOrderOnTop(true);// 设置画布 背景透明
        mHolder.setFormat(PixelFormat.TRANSPARENT);

        // GLSurfaceView needs a renderer; this one draws nothing.
        mRenderer = new MyRenderer();
        this.setRenderer(mRenderer);

    }

    public void setFollowMode(boolean follow) {
        this.bPathFollow = follow;
        if (!bPathFollow) {
            // Leaving follow mode puts the right stick back on its fixed centre, undoing the move
            // made by Rudder_CheckFollowState.
            DirCurrent.x = DirDefault.x = DirCenterDef.x;
            DirCurrent.y = DirDefault.y = DirCenterDef.y;
        }
        // The path is dropped on every switch, in either direction.
        mAnPath.clear();
    }
    //control the callback
    public void setOnRudderChange(RudderChange onRudderChange) {
        this.onRudderChange = onRudderChange;
    }


    public void widget_init(int width, int height) {

        screenWidth = width;
        screenHeight = height;

        Bitmap bmpLeft = BitmapFactory.decodeResource(getResources(), R.mipmap.play_direct_small_icon);
        Bitmap bmpRight = BitmapFactory.decodeResource(getResources(), R.mipmap.play_direct_small_icon);

        Matrix mat = new Matrix();
        // All sizes scale from a design width and height in DisplayUtils. With screenWidth equal
        // to defaultWidth the knob is 270 px wide, so bmpHalfWidth is 135.
        float ratio = (screenWidth * 270) / DisplayUtils.defaultWidth;
        float sc = ratio / bmpLeft.getWidth();
        mat.setScale(sc, sc);
        leftBmp = Bitmap.createBitmap(bmpLeft, 0, 0, bmpLeft.getWidth(), bmpLeft.getHeight(), mat, true);

        mat.setScale(sc, sc);
        rightBmp = Bitmap.createBitmap(bmpRight, 0, 0, bmpRight.getWidth(), bmpRight.getHeight(), mat, true);

        bmpHalfWidth = leftBmp.getWidth() / 2;
        length = (screenWidth * 7) / 80;    //7*1600/80 = 140
        // The right stick's centre sits 340 design units in from the right edge and the left
        // stick's 340 in from the left, both at design height 510.
        DirCenterDef.x = DirCurrent.x = DirDefault.x = (screenWidth - (screenWidth * 340) / DisplayUtils.defaultWidth);
        DirCenterDef.y = DirCurrent.y = DirDefault.y = (screenHeight * 510) / DisplayUtils.defaultHeight;
        AccCurrent.x = AccDefault.x = (screenWidth * 340) / DisplayUtils.defaultWidth;
        AccCenterY = (screenHeight * 510) / DisplayUtils.defaultHeight;


        accLeft.x = (AccDefault.x - length);
        accLeft.y = (AccCenterY);

        accRight.x = (AccDefault.x + length);
        accRight.y = (AccCenterY);

        accDown.x = (AccDefault.x);
        accDown.y = (AccCenterY + length);

        accUp.x = (AccDefault.x);
        accUp.y = (AccCenterY - length);
        // The left knob rests at the bottom of its travel, not the centre. With length 140 that is
        // 140 px below AccCenterY.
        AccDefault.y = accDown.y;
        // When it runs again, widget_init keeps the left knob's height once the knob has been
        // raised.
        if (!isPowerChange)
            AccCurrent.y = AccDefault.y;

        dirLeft.x = (DirDefault.x - length);
        dirLeft.y = (DirDefault.y);

        dirRight.x = (DirDefault.x + length);
        dirRight.y = (DirDefault.y);

        dirUp.x = (DirDefault.x);
        dirUp.y = (DirDefault.y - length);

        dirDown.x = (DirDefault.x);
        dirDown.y = (DirDefault.y + length);

        // Extra margin around each stick's travel square that still counts as touching that stick.
        offset = (screenWidth * 100) / DisplayUtils.defaultWidth;

    }

    /**
     * Keeps at most one drawing thread: a new one is made only if none exists or the previous one
     * has ended. isRunning is set before start so the loop does not exit at once.
     */
    private void startRudder() {
        if (mThread == null || !mThread.isAlive()) {
            mThread = new Thread(this);
            isRunning = true;
            mThread.start();// 启动
        }

    }



    /**
     * These three getters expose the follow path that onTouchEvent records.
     */
    public Collection<PathPoint> getPoints() {
        return mAnPath.getPoints();
    }

    public PathPoint getEndPoint() {
        return mAnPath.getEndPoint();
    }

    public float getPathLen() {
        return mAnPath.getPathLen();
    }

    @Override
    public void run() {

        while (isRunning) {
            try {
                // lockCanvas returns null while the surface is not ready. The loop then waits 5 ms
                // and tries again instead of drawing.
                Canvas canvas = mHolder.lockCanvas();
                if (canvas == null) {
                    Thread.sleep(5);
                    continue;
                }
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 清除画布为透明色

                // Bitmaps are placed by their top-left corner, so subtracting bmpHalfWidth centres
                // each one on its knob point.
                canvas.drawBitmap(leftBmp, (AccCurrent.x - bmpHalfWidth), (AccCurrent.y - bmpHalfWidth), mLeftPaint);
                if (!bPathFollow) {
                    canvas.drawBitmap(rightBmp, (DirCurrent.x - bmpHalfWidth), (DirCurrent.y - bmpHalfWidth), mRightPaint);
                } else {
                    // 这里绘制点
                    List<PathPoint> lPoints = mAnPath.getLPoints();
                    // The path is drawn as joined segments only once it has more than 4 points;
                    // shorter paths show nothing.
                    if (lPoints.size() > 4) {
                        for (int i = 0; i < lPoints.size() - 1; i++) {
                            canvas.drawLine(lPoints.get(i).pointX, lPoints.get(i).pointY, lPoints.get(i + 1).pointX, lPoints.get(i + 1).pointY, mRightPaint);
                        }
                    }
                }
                if (mHolder != null)
                    mHolder.unlockCanvasAndPost(canvas);
                // This limits drawing to about 33 frames per second.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // After surfaceDestroyed has stopped and joined the old thread, this starts a fresh one.
        startRudder();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the loop and waits for the thread, so nothing draws on the released surface.
        isRunning = false;
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    /**
     * The hit box is a square of side bmpHalfWidth around the current knob.
     * With a 270 px bitmap that is ±67 px.
     */
    private boolean isInRudder(int x, int y, int centerX, int centerY) {
        if ((x <= centerX + bmpHalfWidth / 2)
                && (x >= centerX - bmpHalfWidth / 2)
                && (y >= centerY - bmpHalfWidth / 2)
                && (y <= centerY + bmpHalfWidth / 2)) {
            return true;
        }
        return false;
    }


    /**
     * Acts only in follow mode and only for touches on the right half. It restarts the path at the
     * touch, moves the right stick's centre there and claims the finger as followID. The listener
     * hears onPathFollow(true) only on the first such touch, until a release clears isFollowDown.
     */
    void Rudder_CheckFollowState(int x, int y, int index) {
        if (bPathFollow) {
            if (x > screenWidth / 2) {
                mAnPath.clear();
                DirDefault.x = x;
                DirDefault.y = y;

                logEx.e("init follow!");
                followID = index;
                mAnPath.lineTo(x, y);
                if (!isFollowDown) {
                    isFollowDown = true;
                    if (onRudderChange != null)
                        onRudderChange.onPathFollow(isFollowDown);
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        boolean bRet = true;
        int pointCount = event.getPointerCount();
        // The pointer index sits in the action bits of pointer down and up events; for ACTION_DOWN
        // it is 0.
        int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pX = 0;
        int pY = 0;
        // The switch compares the raw action with its index bits included. So the pointer cases
        // match only pointer index 0 (ACTION_POINTER_DOWN/UP) or index 1 (the _2_ constants), and
        // events for other indices reach no case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pX = (int) event.getX(index);
                pY = (int) event.getY(index);
                // Only the flag for the finger's own half is updated. The other flag keeps its
                // earlier value.
                if (pX <= screenWidth / 2)//left /first
                    isInLRudder = isInRudder(pX, pY, AccCurrent.x, AccCurrent.y);
                else
                    isInRRudder = isInRudder(pX, pY, DirCurrent.x, DirCurrent.y);
                // The left stick wins if the finger is inside its widened travel square and landed
                // on the knob. The right stick is tried next, and any other touch may start a
                // follow path.
                if (pX >= accLeft.x - offset && pX <= accRight.x + offset
                        && pY >= accUp.y - offset && pY <= accDown.y + offset && isInLRudder) {
                    mLeftPaint.setAlpha(100 + 155);
                    dealLeftRudder(pX, pY);
                    leftID = index;
                    isAccDown = true;
                } else if (pX >= dirLeft.x - offset && pX <= dirRight.x + offset
                        && pY >= dirUp.y - offset && pY <= dirDown.y + offset && isInRRudder) {
                    mRightPaint.setAlpha(100 + 155);
                    if (!bPathFollow) {
                        dealRightRudder(pX, pY, isSensor);//control the right rudder
                        rightID = index;
                        isDirDown = true;
                        isFollowDown = false;
                    } else {
                        Rudder_CheckFollowState(pX, pY, index);
                    }
                } else {
                    Rudder_CheckFollowState(pX, pY, index);
                }

                // After every down, up and pointer change the listener gets the pressed state of
                // both sticks.
                if (this.onRudderChange != null) {
                    // 回调另一个方法
                    this.onRudderChange.onLeftRightUp(isAccDown, isDirDown);
                }
                break;
            // 处理多点触摸
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                pX = (int) event.getX(index);
                pY = (int) event.getY(index);
                if (pX <= screenWidth / 2)
                    isInLRudder = isInRudder(pX, pY, AccCurrent.x, AccCurrent.y);
                else
                    isInRRudder = isInRudder(pX, pY, DirCurrent.x, DirCurrent.y);
                if (pX >= accLeft.x - offset && pX <= accRight.x + offset
                        && pY >= accUp.y - offset && pY <= accDown.y + offset && isInLRudder) {
                    mLeftPaint.setAlpha(100 + 155);
                    dealLeftRudder(pX, pY);
                    leftID = index;
                    isAccDown = true;
                } else if (pX >= dirLeft.x - offset && pX <= dirRight.x + offset
                        && pY >= dirUp.y - offset && pY <= dirDown.y + offset && isInRRudder) {
                    mRightPaint.setAlpha(100 + 155);
                    if (!bPathFollow) {
                        dealRightRudder(pX, pY, isSensor);
                        rightID = index;
                        isDirDown = true;
                    } else {
                        Rudder_CheckFollowState(pX, pY, index);
                    }
                } else {
                    Rudder_CheckFollowState(pX, pY, index);
                }
                if (this.onRudderChange != null) {
                    this.onRudderChange.onLeftRightUp(isAccDown, isDirDown);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each pointer is checked by index on every move. A finger inside a stick's
                // widened square can take over that stick's index while the flag from its down
                // event is still set.
                for (int i = 0; i < pointCount; i++) {
                    index = i;
                    pX = (int) event.getX(index);
                    pY = (int) event.getY(index);
                    // The follow finger only extends the path and is never tested against the
                    // sticks.
                    if (followID == index) {
                        mAnPath.lineTo(pX, pY);
                    } else if (pX >= accLeft.x - offset && pX <= accRight.x + offset
                            && pY >= accUp.y - offset && pY <= accDown.y + offset && isInLRudder) {
                        mLeftPaint.setAlpha(100 + 155);
                        leftID = index;
                    } else if (pX >= dirLeft.x - offset && pX <= dirRight.x + offset
                            && pY >= dirUp.y - offset && pY <= dirDown.y + offset && isInRRudder) {
                        mRightPaint.setAlpha(100 + 155);
                        rightID = index;
                    }
                    // Only the finger holding a stick moves it. leftID is tested first, so one
                    // index never drives both sticks.
                    if (leftID == index)
                        dealLeftRudder(pX, pY);
                    else if (rightID == index)
                        dealRightRudder(pX, pY, isSensor);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Last finger lifted: the left knob returns to its centre column but keeps its
                // height, unless stay-high is held, which sends it to the circle centre.
                if (isStayHighDown)
                    dealLeftRudder(AccDefault.x, AccCenterY);
                else
                    dealLeftRudder(AccDefault.x, AccCurrent.y);
                // In follow mode the right stick stays where follow put it.
                if (!bPathFollow) {
                    dealRightRudder(DirDefault.x, DirDefault.y, isSensor);
                }
                followID = -1;
                if (isFollowDown) {
                    isFollowDown = false;
                    if (onRudderChange != null)
                        onRudderChange.onPathFollow(isFollowDown);
                }
                leftID = -1;
                rightID = -1;
                isInLRudder = false;
                isInRRudder = false;
                mLeftPaint.setAlpha(100 + 20);
                mRightPaint.setAlpha(100 + 20);
                isAccDown = false;
                isDirDown = false;
                if (this.onRudderChange != null) {
                    this.onRudderChange.onLeftRightUp(isAccDown, isDirDown);
                }
                break;
            // 处理多点松开的情况
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                // Only the role held by the lifted finger is released; the other finger keeps its
                // stick.
                if (leftID == index) {//clear
                    if (isStayHighDown)
                        dealLeftRudder(AccDefault.x, AccCenterY);
                    else
                        dealLeftRudder(AccDefault.x, AccCurrent.y);

                    leftID = -1;
                    isAccDown = false;
                    isInLRudder = false;
                } else if (rightID == index) {
                    if (!bPathFollow) {
                        dealRightRudder(DirDefault.x, DirDefault.y, isSensor);
                    }
                    rightID = -1;
                    isInRRudder = false;
                    isDirDown = false;
                } else if (followID == index) {
                    followID = -1;
                    if (isFollowDown) {
                        isFollowDown = false;
                        if (onRudderChange != null)
                            onRudderChange.onPathFollow(isFollowDown);
                    }
                }
                if (this.onRudderChange != null) {
                    this.onRudderChange.onLeftRightUp(isAccDown, isDirDown);
                }
                break;
        }
        return bRet;
    }



    // 处理左摇杆参数
    private void dealLeftRudder(int pX, int pY) {
        int resultLR = 0;// LR(左右)
        int resultFB = 0;// FB(前后)

        // Beyond length from the circle centre the knob is replaced by Util.UpdatePoint's point
        // for that centre and radius; inside, it follows the finger exactly.
        if (Util.Length(pX, pY, AccDefault.x, AccCenterY) >= length) {
            // 刷新方向标识点到手指松开的位置
            AccCurrent = Util.UpdatePoint(pX, pY, AccDefault.x, AccCenterY, length);
        } else {
            AccCurrent.x = pX;
            AccCurrent.y = pY;
        }
        // Util.GetLR gives a magnitude; lrSign applies the side.
        int lrSign = AccCurrent.x >= AccDefault.x ? 1 : -1;

        resultLR = (byte) Util.GetLR(AccCurrent.x, length, AccDefault.x, ComUtils.MAX_ACC_H_VALUE);
        // The vertical value is measured from the bottom rest point over the full 2 * length
        // travel, so it carries no sign.
        resultFB = Util.GetUpDown(AccCurrent.y, 2 * length, AccDefault.y, ComUtils.MAX_POW_VALUE);

        isPowerChange = true;
        // The cast to byte wraps, so the centre value 128 becomes -128 (0x80). For example,
        // resultLR 20 to the left gives 108.
        int lr = (byte) (128 + resultLR * lrSign);
        int ud = 128;
        //数字转换
        if (lr == -95)
            lr = -93;
        else if (Math.abs((lr & 0xff) - 128) <= ComUtils.CUR_OFFSET_VALUE)
            lr = -128;

        // A vertical value below 4 counts as zero and clears isPowerChange. A value within
        // CUR_OFFSET_VALUE of 128 stays 128, which arrives as byte -128; any other value is sent
        // as measured.
        if (resultFB == -95)
            ud = -93;
        else if (resultFB < 4) {
            isPowerChange = false;
            ud = 0;
        } else if (Math.abs(resultFB - 128) > ComUtils.CUR_OFFSET_VALUE)
            ud = resultFB;

        if (this.onRudderChange != null) {
            this.onRudderChange.onAccChange((byte) lr, (byte) ud);
        }
    }

    // 处理右摇杆参数
    public void dealRightRudder(int pX, int pY, boolean sensor) {

        // Sensor mode blocks every call that passes isSensor. register, unregister and
        // onGSensorChange pass false to get through.
        if (sensor) { //if sensor than do nothing
            return;
        }

        if (Util.Length(pX, pY, DirDefault.x, DirDefault.y) >= length) {
            // 刷新方向标识点到手指松开的位置
            DirCurrent = Util.UpdatePoint(pX, pY, DirDefault.x, DirDefault.y, length);
        } else {
            // 更新标识点的位置
            DirCurrent.x = pX;
            DirCurrent.y = pY;
        }

        //方向正负
        int lrSign = DirCurrent.x >= DirDefault.x ? 1 : -1;
        // Screen y grows downward, so a knob above the centre gets a positive sign.
        int odSign = DirCurrent.y <= DirDefault.y ? 1 : -1;

        rightLeftValue = (byte) Util.GetLR(DirCurrent.x, length, DirDefault.x, ComUtils.MAX_DIR_H_VALUE);
        rightUpValue = (byte) Util.GetUpDown(DirCurrent.y, length, DirDefault.y, ComUtils.MAX_DIR_O_VALUE);
        int lrByte = (byte) (128 + (rightLeftValue * lrSign));
        // Unlike the horizontal value, this one is not wrapped to a byte here. It is capped at 255
        // and wrapped only when sent. For example, rightUpValue 30 above the centre gives 158,
        // sent as 0x9E.
        int udByte = 128 + (rightUpValue * odSign);
        if (udByte >= 255) {
            udByte = 255;
        }
        // An upward result of exactly 0 is raised to 255, and the value is logged in hex.
        if (odSign == 1) {
            if (udByte == 0) {
                udByte = 255;
            }
            logEx.e(String.format("%02x", udByte));
        }

        if (lrByte == -95) {
            lrByte = -93;
        } else if (Math.abs((lrByte & 0xff) - 128) <= ComUtils.CUR_OFFSET_VALUE) {
            lrByte = -128;
        }

        // The same -95 and dead-band rules as for the horizontal byte. A snapped centre of -128
        // still reaches the listener as byte 0x80.
        if ((byte) udByte == -95) {
            udByte = -93;
        } else if (Math.abs(udByte - 128) <= ComUtils.CUR_OFFSET_VALUE) {
            udByte = -128;
        }

        // Once set, rotateAction keeps its code until startRotate or stopRotate clears it.
        // Horizontal is checked before vertical. Codes: 1 right, 2 left, 4 up, 3 down.
        if (isRotateFly) {
            if (rightLeftValue > ComUtils.MAX_DIR_H_VALUE / 2) {
                if (lrSign == 1)
                    rotateAction = 1;
                else
                    rotateAction = 2;
            } else if (rightUpValue > ComUtils.MAX_DIR_O_VALUE / 2) {
                if (odSign == 1)
                    rotateAction = 4;
                else
                    rotateAction = 3;
            }
        }


        if (this.onRudderChange != null) {
            // 将方向数据回调出去
            this.onRudderChange.onPositionChange((byte) lrByte, (byte) (udByte & 0xFF), rotateAction);
        }
    }

    /**
     * Entering sensor mode first re-centres the right stick, so the listener gets a neutral value
     * before sensor updates arrive.
     */
    public void register() {
        isSensor = true;
        dealRightRudder(DirDefault.x, DirDefault.y, false);
    }

    /**
     * Leaving sensor mode re-centres the right stick so no sensor tilt stays in effect.
     */
    public void unregister() {
        isSensor = false;
        dealRightRudder(DirDefault.x, DirDefault.y, false);
    }

    public void onGSensorChange(int g_x, int g_y) {
        // Maps a sensor value to a point length away at full scale: x = DirDefault.x + g_x *
        // length / MAX_DIR_H_VALUE. So g_x at half the maximum puts the knob length / 2 right of
        // centre, with integer division truncating.
        dealRightRudder((g_x * length + ComUtils.MAX_DIR_H_VALUE * DirDefault.x) / ComUtils.MAX_DIR_H_VALUE,
                (g_y * length + ComUtils.MAX_DIR_O_VALUE * DirDefault.y) / ComUtils.MAX_DIR_O_VALUE, false);
    }

    //Touch down high
    public void pressedStayHigh() {
        // Holding stay-high raises the left knob to the middle of its travel; upStayHigh drops it
        // back to the bottom rest point.
        isStayHighDown = true;
        dealLeftRudder(AccDefault.x, AccCenterY);
    }

    public void upStayHigh() {
        isStayHighDown = false;
        dealLeftRudder(AccDefault.x, AccDefault.y);
    }

    public void setSpeed() {
        // Sends both sticks' current positions to the listener again without moving them.
        dealLeftRudder(AccCurrent.x, AccCurrent.y);
        dealRightRudder(DirCurrent.x, DirCurrent.y, isSensor);
    }

    public void pathClear() {
        mAnPath.clear();
    }

    public void invalidateValue() {
        // Does the same as setSpeed.
        dealLeftRudder(AccCurrent.x, AccCurrent.y);
        dealRightRudder(DirCurrent.x, DirCurrent.y, isSensor);
    }

    public void startRotate() {
        // Arms rotate codes. rotateAction starts at 0 and is set by the next large right-stick
        // deflection.
        isRotateFly = true;
        rotateAction = 0;
    }

    public void stopRotate() {
        isRotateFly = false;
        rotateAction = 0;
        // Sends the right stick again so the listener sees rotateAction back at 0, unless sensor
        // mode makes dealRightRudder return early.
        dealRightRudder(DirCurrent.x, DirCurrent.y, isSensor);
    }


    /**
     * onDrawFrame is empty, so GL rendering adds nothing to the screen.
     */
    public class MyRenderer implements GLSurfaceView.Renderer {


        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            gl.glViewport(0, 0, width, height);

        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        }

        // render
        @Override
        public void onDrawFrame(GL10 gl) {
        }

    }
}
