/*
 * Draws a dual joystick over other views and turns touches into values for an IMounceRudder
 * listener. The left stick moves vertically and reports a power byte through onAccValueChange. The
 * right side is a four-way pad that reports 1 up, 2 down, 3 left, 4 right and 0 for release
 * through onDirectionValue. widget_init must run before drawing, because it builds the knob bitmap
 * and lays out every position. A thread started in surfaceCreated redraws the knob at AccCurrent,
 * which the touch handlers move, and surfaceDestroyed stops that thread.
 */
package com.garrotix.wifi.bounce.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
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
import com.garrotix.wifi.bounce.module.inter.IMounceRudder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BounceRudder extends GLSurfaceView implements SurfaceHolder.Callback,Runnable {
	private  MyRenderer mRenderer = null;
	
	private SurfaceHolder mHolder = null;
	private Paint mPaint = null;
	
	private Bitmap mRoundBmp = null;
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	//摇杆绘图线程
	private Thread mThread = null;
	/**
	 * Written by surfaceDestroyed on the UI thread and read by the drawing loop, so it is
	 * volatile.
	 */
	private volatile boolean isRunning = false;
	//初始及当前具体位置点
	private Point AccDefault = new Point();
	private Point DirDefault = new Point();
	private Point AccCurrent = new Point();
	//上下左右 四个坐标内外限定
	private Point accUp = new Point();	
	private Point accDown = new Point();
	private Point pDirUp = new Point();
	private Point pDirDown = new Point();
	private Point pDirLeft = new Point();
	private Point pDirRight = new Point();
	
	
	private int bmpWidth = 0;
	private int length = 0 ; //摇杆移动限制
	private int offset = 0;  //触摸点精确偏移定义
	
	/**
	 * Pointer index steering each stick, or -1 when none; it is compared with the action's pointer
	 * index on release.
	 */
	private int leftID = -1;//左侧摇杆触摸ID
	private int rightID = -1;
	
	LogEx logEx = LogEx.setLogger(Rudder.class);
	
	
	//摇杆初始检测状态值
	private boolean bRudderInit = false;
	/**
	 * Armed by a down inside the pad's box that misses every key; it gates which pointer can
	 * become rightID.
	 */
	private boolean bDirInit = false;
	
	/**
	 * Key code from the last right-half down; a nonzero value makes the next release recenter the
	 * pad.
	 */
	private byte dirID = 0;
	
	private IMounceRudder rudderListener = null;


	public BounceRudder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		//显示的分辨率
		DisplayMetrics dm =  context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		mHolder = this.getHolder();
		mHolder.addCallback(this);
		mPaint = new Paint();
		mPaint.setColor(Color.LTGRAY);
		mPaint.setAntiAlias(true);
		mPaint.setAlpha(120);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		// A top surface with a transparent format lets the cleared canvas show the views beneath
		// it.
		this.setZOrderOnTop(true);
		mHolder.setFormat(PixelFormat.TRANSPARENT);

		mRenderer = new MyRenderer();
		this.setRenderer(mRenderer);
		
	}
	
	
	public void widget_init(int screenWidth,int screenHeight,IMounceRudder listener){
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.rudderListener = listener;
		
		Bitmap temBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.mipmap.joystick_foreground);
		
		
		Matrix iMatrix = new Matrix();
		
		// The knob edge is 142 reference units scaled to this screen, so it is 142 px when
		// screenWidth equals DisplayUtils.defaultWidth; the height uses the same factor.
		float edgelength =screenWidth* 142/ DisplayUtils.defaultWidth;
		float scaleWidth = edgelength /  temBitmap.getWidth();
		float scaleHeight = scaleWidth;
		iMatrix.setScale(scaleWidth, scaleHeight);
	
		mRoundBmp = Bitmap.createBitmap(temBitmap,
				0, 0, temBitmap.getWidth(), temBitmap.getHeight(), iMatrix, true);
		
	
		bmpWidth = mRoundBmp.getWidth();
		
		rudderInitPos(screenWidth, screenHeight);
	}
	
	/**
	 * Places the left stick 280 units from the left edge plus half a knob, and 40 units below
	 * mid-height; the pad centre sits 360 units right of mid-width.
	 */
	private void rudderInitPos(int screenWidth ,int screenHeight){
		//初始化摇杆位置
		//left rudder 
		AccDefault.x =AccCurrent.x = screenWidth*280/DisplayUtils.defaultWidth + bmpWidth/2;
		AccDefault.y =AccCurrent.y = screenHeight/2 + screenHeight*40/DisplayUtils.defaultHeight + bmpWidth/2;
		
		accUp.x = AccDefault.x;
		// accUp and accDown end up exactly length above and below centre; at the reference width
		// with a 142 px knob, length is 280 - 71 = 209.
		accUp.y = AccDefault.y - screenWidth*280/DisplayUtils.defaultWidth + bmpWidth/2;
		accDown.x = AccDefault.x;
		accDown.y = AccDefault.y + screenWidth*280/DisplayUtils.defaultWidth - bmpWidth/2;
		
		//right rudder
		DirDefault.x = screenWidth/2 + screenWidth*360/DisplayUtils.defaultWidth;
		DirDefault.y = screenHeight/2 + screenHeight*40/DisplayUtils.defaultHeight;
		
		// Pad keys lie 250 units from the pad centre, scaled by screenWidth even on the vertical
		// axis.
		pDirUp.x = DirDefault.x;
		pDirUp.y = DirDefault.y - screenWidth*250/DisplayUtils.defaultWidth;
		pDirDown.x = DirDefault.x;
		pDirDown.y = DirDefault.y + screenWidth*250/DisplayUtils.defaultWidth;
		
		pDirLeft.x = DirDefault.x - screenWidth*250/DisplayUtils.defaultWidth;
		pDirLeft.y = DirDefault.y;
		pDirRight.x = DirDefault.x + screenWidth*250/DisplayUtils.defaultWidth;
		pDirRight.y = DirDefault.y;
		
		length = screenWidth*280/DisplayUtils.defaultWidth - bmpWidth/2;
		
		// Hit tolerance around keys and the left track, 100 px at the reference width.
		offset = screenWidth*100/DisplayUtils.defaultWidth;
		
	}
	
	private void startRudder(){
		// A new thread starts only when none is alive, so a repeated surfaceCreated adds no second
		// drawer.
		if(mThread == null || !mThread.isAlive()){
			mThread = new Thread(this);
			isRunning = true;
			mThread.start();
		}
	}
	

	@Override
	public void run() {
		while (isRunning) {
			try {
				
				Canvas canvas = mHolder.lockCanvas();
				// lockCanvas gives null while the surface is unavailable, so the loop waits 5 ms
				// and retries.
				if(canvas == null){
					Thread.sleep(5);
					continue;
				}

				// Clearing erases the previous knob; only the left knob is ever drawn.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(mRoundBmp,AccCurrent.x-bmpWidth/2,AccCurrent.y-bmpWidth/2,mPaint);
				if(mHolder != null )
				mHolder.unlockCanvasAndPost(canvas);
				
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startRudder();
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Joining makes the loop finish with the holder before this callback returns.
		isRunning = false;
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The box spans bmpWidth on each side of the left centre, twice the knob's width.
	 */
	private boolean getRudderInitState(int x,int y){
		return (x <= AccDefault.x + bmpWidth && x >= AccDefault.x - bmpWidth
				&& y >= AccDefault.y - bmpWidth && y <= AccDefault.y + bmpWidth );
	}
	
	/**
	 * Within offset of the centre column, y picks up or down; otherwise only x is compared, so
	 * left and right ignore y.
	 */
	private byte getRudderTouchDown(int x,int y){
		
		if (Math.abs(DirDefault.x-x) <= offset) // Up or Down
		{
			if (Math.abs(pDirUp.y-y) <= offset) {// up
				return 1;
			} else if (Math.abs(pDirDown.y-y) <= offset) // down
			{
				return 2;
			}
		} 
		else
		{ // left or Right
			if (Math.abs(pDirLeft.x - x) <= offset) {// left
				return 3;
			} else if (Math.abs(pDirRight.x - x) <= offset) // right
			{
				return 4;
			}
		}
		return 0;
	}
	
	private boolean getDirInitState(int x,int y){
		return (x <= DirDefault.x + bmpWidth && x >= DirDefault.x -bmpWidth
				&& y >= DirDefault.y - bmpWidth && y <= DirDefault.y + bmpWidth );
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointCount = event.getPointerCount();
		// The pointer index sits in the action's high bits; ACTION_POINTER_2_DOWN (0x105) decodes
		// to 1.
		int pointerIndex = event.getAction();
		pointerIndex = (pointerIndex & MotionEvent.ACTION_POINTER_INDEX_MASK)
				>>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		
		int x, y;
		// 只处理前两个触点的按下/抬起事件
		switch (event.getAction()) {		
		// Because the switch uses the raw action, pointer-downs past the second pointer match no
		// case.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
			x = (int)event.getX(pointerIndex);
			y = (int)event.getY(pointerIndex);
		
			//left Init and right dirType calculate
			if(x < screenWidth/2){//left rudder init operate
				bRudderInit = getRudderInitState(x,y);
			}else{//right dirType
				dirID = getRudderTouchDown(x,y);
				if(dirID == 0){
					bDirInit = getDirInitState(x,y);
				}else{
					if(rudderListener != null){
						rudderListener.onDirectionValue(dirID);
					}
				}				
			}
			
			// Full alpha marks the left stick as held until its release restores 120.
			if (x <= AccDefault.x+(bmpWidth)/2 && x >= AccDefault.x-(bmpWidth)/2
					&& y >= accUp.y-(bmpWidth)/2 && y <= accDown.y+(bmpWidth)/2 && bRudderInit == true) {
				leftID = pointerIndex;
				dealWithLeftTouch(x, y);
				mPaint.setAlpha(255);

			}
			else if(x <= pDirRight.x+(bmpWidth)/2 && x >= pDirLeft.x-(bmpWidth)/2
					&& y >= pDirUp.y-(bmpWidth)/2 && y <= pDirDown.y+(bmpWidth)/2 && bDirInit == true
					// 第一个触点的副按下事件还要求未落在方向键上
					&& (event.getAction() != MotionEvent.ACTION_POINTER_DOWN || getRudderTouchDown(x, y) == 0)){
				dealWithRightTouch(x,y);
			}
				
			break;
		case MotionEvent.ACTION_MOVE:
			// Each pointer is tested on every move; one inside the offset-widened track or pad
			// becomes that stick's owner, and the left test wins.
			for (int index = 0; index < pointCount; ++index) {
				x = (int)event.getX(index);
				y = (int)event.getY(index);

				// 判断是不是 加速那个捏
				if (x >= AccDefault.x - offset && x <= AccDefault.x + offset
						&& y >= accUp.y-offset && y <= accDown.y+offset && bRudderInit == true)
				{
					leftID = index;
				}
				// 判断是不是左右方向捏
				else 
					if(x >= pDirLeft.x-offset && x <= pDirRight.x+offset
						&& y >= pDirUp.y-offset && y <= pDirDown.y+offset && bDirInit == true)
					{
						rightID = index;
					}
				
				if (leftID == index) {
					dealWithLeftTouch(x, y);
				} else if (rightID == index) {
					dealWithRightTouch(x, y);
				}
			}
			break;
		// On the last finger up, each owned stick snaps to centre, which resends its neutral
		// value, and both arm flags clear.
		case MotionEvent.ACTION_UP:
			if (leftID == pointerIndex) {
				leftID = -1;
				dealWithLeftTouch(AccDefault.x, AccDefault.y);	
				mPaint.setAlpha(120);
			}
			if(rightID == pointerIndex || dirID != 0){
				rightID = -1;
				dirID = 0;
				dealWithRightTouch(DirDefault.x,DirDefault.y);
				bDirInit = false;
			}	
			bDirInit = false;
			bRudderInit = false;
			
			break;
		// A secondary finger up resets only the stick it owned.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			if (leftID == pointerIndex) {
				leftID = -1;
				dealWithLeftTouch(AccDefault.x, AccDefault.y);	
				bRudderInit = false;
				mPaint.setAlpha(120);
			}
			if(rightID == pointerIndex || dirID != 0){
				rightID = -1;
				dirID = 0;
				dealWithRightTouch(DirDefault.x,DirDefault.y);
				bDirInit = false;
			}
			
			break;				
		}
		return true;
	}
	
	private void dealWithLeftTouch(int x, int y){
		// 通过坐标获取速度值
		// 需要结合BOX上下限制
		if (Util.Length(x, y, AccDefault.x, AccDefault.y) >= length) {
			AccCurrent = Util.UpdatePoint(AccDefault.x, y, AccDefault.x,
					AccDefault.y, length);
		} else {
			AccCurrent.y = y;
		}
		
		int power = Util.GetUpDown(AccCurrent.y,length,AccDefault.y, ComUtils.MAX_POW_VALUE);
		// Screen y grows downward, so positions at or below centre subtract from 100 and positions
		// above add to it.
		if(AccCurrent.y >= AccDefault.y){
			power = 100 - power;
		}else{
			power = 100 + power;
		}
		//回调向上或向下的值
		if(rudderListener != null){
			rudderListener.onAccValueChange((byte)power);
		}
	}
	private void dealWithRightTouch(int x, int y){
		// The exact centre is the release signal from the up handlers.
		if(x == DirDefault.x && y == DirDefault.y){
			if(rudderListener != null){
				rudderListener.onDirectionValue((byte)0);
			}
			return;
		}
		
		if (Math.abs(DirDefault.x-x) <= offset) // Up or Down
		{
			if (Math.abs(pDirUp.y-y) <= offset) {// up
				if(rudderListener != null){
					rudderListener.onDirectionValue((byte)1);
				}	
				
				// Clearing bDirInit stops later moves from claiming rightID, but a pointer already
				// in rightID still reaches this method.
				bDirInit = false;
			} else if (Math.abs(pDirDown.y-y) <= offset) // down
			{
				if(rudderListener != null){
					rudderListener.onDirectionValue((byte)2);
				}
				bDirInit = false;
			}
		} 
		else
		{ // left or Right
			if (Math.abs(pDirLeft.x - x) <= offset) {// left
				if(rudderListener != null){
					rudderListener.onDirectionValue((byte)3);
				}
				bDirInit = false;
			} else if (Math.abs(pDirRight.x - x) <= offset) // right
			{
				if(rudderListener != null){
					rudderListener.onDirectionValue((byte)4);
				}
				bDirInit = false;
			}
		}
	}
	
	/**
	 * Only keeps the GL viewport sized to the surface; no GL drawing happens.
	 */
	public class MyRenderer implements GLSurfaceView.Renderer {
		@Override
		public void onDrawFrame(GL10 gl) {
			
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			//屏幕大小发生变化
			gl.glViewport(0, 0, width, height);
		}
	}


	/**
	 * Size changes are ignored; positions come only from widget_init.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}
}
