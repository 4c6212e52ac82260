/*
 * Base screen for the control screens, giving subclasses one place to drive the device through the
 * WifiImpl that onCreate takes from the application. Almost every helper is a thin pass-through
 * that does nothing when that object is null, so calls made before super.onCreate do nothing. The
 * sensor, rudder and click callbacks, plus setWifiState, setWifiCon and setSpeed, are empty hooks
 * for subclasses to override. startActivity(Class) opens another screen with a slide transition.
 */
package com.garrotix.wifi.bounce.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.garrotix.wifi.bounce.app.WifiApp;
import com.garrotix.wifi.bounce.dev.SurfaceViews;
import com.garrotix.wifi.bounce.module.inter.GSensorChange;
import com.garrotix.wifi.bounce.module.inter.RudderChange;
import com.garrotix.wifi.bounce.present.WifiImpl;

public class BaseActivity extends Activity implements View.OnClickListener, GSensorChange, RudderChange{
	/**被控制的Wi-Fi对象*/
	private WifiImpl wifiImpl = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wifiImpl = getApp().getWifi();
	}
	
	protected WifiApp getApp(){
		return (WifiApp) this.getApplication();
	}
	
	protected void startWifi(){
		if(wifiImpl != null) wifiImpl.start();
	}
	
	protected void initSocket(){
		if(wifiImpl != null) wifiImpl.initSocket();
	}
	/**获取图片的map**/
	protected Bitmap getBmpData(){
		return wifiImpl.getBmpData();		
	}
	/**
	 * Does the same as release(): both call wifiImpl.release().
	 */
	protected void destroySocket(){
		if(wifiImpl != null) wifiImpl.release();
	}
	
	
	
	protected void stopWifi(){
		if(wifiImpl != null){
			// Goes through this.pauseSend, so a subclass override of pauseSend also runs before
			// the link is stopped.
			this.pauseSend();
			wifiImpl.stop();
		}
	}
	
	/**
	 * Empty here, as are setWifiCon and setSpeed, so calling them on this class changes nothing.
	 */
	protected void setWifiState(boolean b){
		
	}
	
	protected void setWifiCon(boolean b){
		
	}
	
	public void setAutoPhoto(boolean isAuto){
		if(wifiImpl != null) wifiImpl.setAutoPhoto(isAuto);
	}
	
	public void setBounceFCode(byte fcode){
		if(wifiImpl != null) wifiImpl.setBounceFCode(fcode);
	}
	
	public void clearBounceFCode(byte fcode){
		if(wifiImpl != null) wifiImpl.clearBounceFCode(fcode);
	}
	
	public void setPowerValue(byte power){
		if(wifiImpl != null) wifiImpl.setPowerValue(power);
	}
	
	public void setDirValue(byte nDir){
		if(wifiImpl != null) wifiImpl.setDirValue(nDir);
	}
	
	protected void setRotateAngle(int nAngle){
		if(wifiImpl != null) wifiImpl.setRotateAngle(nAngle);
	}
	public void setSpeed(int speed){
		
	}
	
	protected void startSend(){
		if(wifiImpl != null) wifiImpl.startSend();
	}
	
	protected void pauseSend(){
		if(wifiImpl != null) wifiImpl.pauseSend();
	}
	
	protected void stopSend(){
		if(wifiImpl != null) wifiImpl.stopSend();
	}
	
	protected void release(){
		if(wifiImpl != null) wifiImpl.release();
	}
	
	protected void setSplite(boolean b){
		if(wifiImpl != null) wifiImpl.setSplite(b);
	}
	
	
	/**
	 * Returns false both when there is no wifi object and when it reports no connection, so
	 * callers cannot tell the two apart.
	 */
	protected boolean getWifiConState(){
		if(wifiImpl != null) return wifiImpl.getWifiConState();
		return false;
			
	}
	
	public void setLeftRControl(byte power,byte yaw){
		if(wifiImpl != null) wifiImpl.setLeftRControl(power,yaw);
	}
	
	
	public void setRightRControl(byte roll, byte pitch){
		if(wifiImpl != null) wifiImpl.setRightRControl(roll, pitch);
	}
	
	
	public void setTune(byte yawTune,byte rollTune, byte pitchTune){
		if(wifiImpl != null) wifiImpl.setTune(yawTune, rollTune, pitchTune);
	}
	
	public void resetTune(){
		if(wifiImpl != null) wifiImpl.resetTune();
	}
	
	
	public void setRotate(){
		if(wifiImpl != null) wifiImpl.setRotate();
	}
	
	public void clearRotate(){
		if(wifiImpl != null) wifiImpl.clearRotate();
	}
	
	public void setOneKeyFly(){
		if(wifiImpl != null) wifiImpl.setOneKeyFly();
	}
	
	public void setOneKeyStop(){
		if(wifiImpl != null) wifiImpl.setOneKeyStop();
	}
	
	public void setOneKeyMergency(){
		if(wifiImpl != null) wifiImpl.setOneKeyMergency();
	}
	
	protected void setSurface(SurfaceViews view,SurfaceViews bgView){
		if(wifiImpl != null) wifiImpl.setSurface(view,bgView);
	}
	
	
	protected void takePhoto(){
		if(wifiImpl != null) wifiImpl.takePhoto();
	}
	
	protected void startRec(){
		if(wifiImpl != null) wifiImpl.startRec();
	}
	
	protected void stopRec(){
		if(wifiImpl != null) wifiImpl.stopRec();
	}
	
	public void setHandler(Handler handler){
		if(wifiImpl != null) wifiImpl.setHandler(handler);
	}
	
	
	public void setCheckoutFlag(){
		if(wifiImpl != null) wifiImpl.setCheckoutFlag();
	}

	public void setStayHighFlag(boolean b){
		if(wifiImpl != null) wifiImpl.setStayHighFlag(b);
	}
	
	public void setLightFlag(boolean b){
		if(wifiImpl != null) wifiImpl.setLightFlag(b);
	}
	
	public void setNoHeadModle(boolean b){
		if(wifiImpl != null) wifiImpl.setNoHeadModle(b);
	}
	
	
	
	
	
	
	/**
	 * The listener methods below are empty so that a subclass overrides only the callbacks it
	 * needs.
	 */
	@Override
	public void onClick(View v) {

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
		super.onBackPressed();
	}

	@Override
	public void onGSensorChange(int nLeftRight, int nFrontBack) {

	}

	@Override
	public void onLeftRightUp(boolean bLeft, boolean bRight) {

	}

	@Override
	public void onPathFollow(boolean isDraw) {

	}

	@Override
	public void onAccChange(byte yaw, byte power) {

	}

	@Override
	public void onPositionChange(byte x, byte y, int rotateAction) {
		
	}
	
	/**
	 * Builds an explicit intent for the class. The transition is overridden right after
	 * startActivity so the new screen slides in from the left.
	 */
	protected void startActivity(Class<?> cls){
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
		this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

}
