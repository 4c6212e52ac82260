/*
 * Puts an image-stream socket (TcpImageSocket) and a command sender (BounceCmd) behind one object
 * and forwards each call to one of them. initSocket creates both, and until it runs both fields
 * are null. The image forwarders setSurface, start, stop, setRotateAngle and setAutoPhoto skip the
 * call on null, and so do the command forwarders from startSend to setLRTune. The other forwarding
 * methods dereference the fields directly, so they need initSocket to have run first. Video
 * streaming and command sending are started and stopped independently of each other.
 */
package com.garrotix.wifi.bounce.present;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.garrotix.wifi.bounce.dev.SurfaceViews;
import com.garrotix.wifi.bounce.dev.TcpImageSocket;
import com.garrotix.wifi.bounce.jutils.LogEx;
import com.garrotix.wifi.bounce.present.command.BounceCmd;

/**
 * 实体类   net
 *
 */
public class WifiImpl {

	/**
	 * Kept only so that initSocket can pass it to the image socket.
	 */
	private Context context;
	private TcpImageSocket mImageSocket = null;
	private BounceCmd mBounceSocket = null;
	LogEx logEx = LogEx.setLogger(WifiImpl.class);

	/**
	 * The constructor creates no sockets, so initSocket must follow before any streaming or
	 * sending.
	 */
	public WifiImpl(Context context) {
		this.context = context;
		logEx.e("init");
	}
	/**
	 * 初始化socket
	 */
	public void initSocket() {
			// Each call builds new instances and overwrites both fields.
			mImageSocket = new TcpImageSocket(context);
		mBounceSocket = new BounceCmd();

	}
	
	/**
	 * Has no null check, so it needs initSocket first.
	 */
	public void setSplite(boolean isSplite){
		mImageSocket.setSpliteScreen(isSplite);
	}

	/**
	 * 设置预览surface
	 * 
	 * @param surfaceViews
	 * @param thumb
	 */
	public void setSurface(SurfaceViews surfaceViews, SurfaceViews thumb)
	{
		// Before initSocket this does nothing, so the surfaces are not attached until this is
		// called again.
		if (mImageSocket != null)
		{
			mImageSocket.setSurface(surfaceViews, thumb);
		}
	}

	/***
	 * 启动socket
	 ***/
	public void start() {
		logEx.e("start");
			// Starts only the image stream; command sending is started separately through
			// startSend.
			if(mImageSocket!=null){
		mImageSocket.start();
		logEx.e("WifiImpl:ImageSocket start!");
						
		}	
	}

	/***
	 *  停止socket
	 ***/
	public void stop() {
		logEx.e("stop");
		if(mImageSocket!=null){
			mImageSocket.stop();	
		}
	}
	

	/********************************
	 * 开始发送指令控制
	 ****************************/

	public void startSend() {
			logEx.e("startSend   mSendSocket");
			if (mBounceSocket != null) {
				// Only the command thread is started here; the values queued by the setters below
				// are handled by BounceCmd.
				mBounceSocket.startCmdThread();
			}
	}

	

	/********************************
	 * 暂停发送指令控制
	 ****************************/

	public void pauseSend() {
		logEx.e("pauseSend");
	}

	/**
	 * 设置图像旋转角度
	 * 
	 * @param angle
	 */
	public void setRotateAngle(int angle) {
		if (mImageSocket != null) {
			mImageSocket.setRotateAngle(angle);
		}
	}

	/**
	 * 截屏保存图像
	 */
	public Bitmap getBmpData() {
		// Has no null check, so it needs initSocket first.
		return mImageSocket.getBmpData();
	}
	
	
	/***************************
	 *  停止发送指令
	 *********************************/

	public void stopSend() {
		logEx.e("stopSend   mSendSocket");
		if (mBounceSocket != null) {
			mBounceSocket.stop();
			// The sender's stop runs before its thread is stopped.
			mBounceSocket.stopCmdThread();
		}

	}

	/**
	 * 设置FPV自动拍照
	 * 
	 * @param isAutoPhoto
	 */
	public void setAutoPhoto(boolean isAutoPhoto) {
			if (mImageSocket != null) {
				mImageSocket.setAutoPhoto(isAutoPhoto);
			}
	}
	
	
	/**
	 * 摇杆刹车
	 * param code byte
	 */
	public void setBounceFCode(byte code){
		if (mBounceSocket!= null){
			// Pairs with clearBounceFCode, which passes the same code to clearFunCode.
			mBounceSocket.putFunCode(code);
		}
	}
	
	
	
	public void clearBounceFCode(byte code){
		if (mBounceSocket!= null){
			mBounceSocket.clearFunCode(code);
		}
	}
	
	
	/**
	 * 摇杆油门控制
	 * param powerValue byte
	 */
	public void setPowerValue(byte value){
		// Before initSocket the value is dropped and is not stored for later.
		if (mBounceSocket!= null){
			mBounceSocket.putPowerValue(value);
		}
	}
	
	/**
	 * 摇杆方向控制
	 * param dirValue byte
	 */
	public void setDirValue(byte value){
		if (mBounceSocket!= null){
			mBounceSocket.putDirValue(value);
		}
	}
	/**
	 * 摇杆左右微调
	 * param lrTune byte
	 */
	public void setLRTune(byte value){
		if (mBounceSocket!= null){
			mBounceSocket.putLRTune(value);
		}
	}


	/**
	 * Both fields are dereferenced, so this needs initSocket first; the command sender is released
	 * before the image socket.
	 */
	public void release() {
		mBounceSocket.release();
		mImageSocket.release();
	}


	public void setTune(byte yawTune, byte rollTune, byte pitchTune) {	
		
	}

	public void resetTune() {
		
	}
	
	
	/**
	 * 屏幕截图
	 */
	public void takePhoto() {
		// Photo, Wi-Fi state and recording calls go straight to the image socket with no null
		// check.
		mImageSocket.takePhoto();
	}
	/*******************************
	 * 获取wifi连接状态
	 **********************************/
	public boolean getWifiConState() {
		return mImageSocket.getWifiState();
	}
	
	

	
	/*********************
	 * 录像
	 *************************************/
	public void startRec() {
				
				mImageSocket.startRec();
			}
	
   public void stopRec(){
			mImageSocket.stopRec();
					}

	public void setRotate(){}

	public void clearRotate(){}

	public void setHandler(Handler infoHandler)
	{
		// The handler is handed to the image socket, and the call needs initSocket first.
		mImageSocket.setHandler(infoHandler);
	}
	public void setSpeed(int speed){}
	public void setNoHeadModle(boolean flag){
	}
	public void setLeftRControl(byte power, byte yaw){
	}
	public void setCheckoutFlag(){
	}
	public void setStayHighFlag(boolean flag){
	}
	public void setLightFlag(boolean flag){
	}
	public void setRightRControl(byte roll, byte pitch){
	}
	public void setOneKeyFly(){}
	public void setOneKeyMergency(){}
	public void setOneKeyStop(){}
	
}
