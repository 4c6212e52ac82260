package com.garrotix.wifi.bounce.module.inter;

public interface RudderChange {
	/**
	 * 左右摇杆状态监听
	 * 
	 * @param leftUpValue
	 * @param rightUpValue
	 */
	public void onAccChange(byte leftUpValue, byte rightUpValue);

	/**
	 * 左右摇杆抬起状态监听
	 * 
	 * @param isLeftUp
	 * @param isRightUp
	 */
	public void onLeftRightUp(boolean isLeftUp, boolean isRightUp);

	/**
	 * Reports whether path following is switched on or off.
	 */
	public void onPathFollow(boolean isPathFollow);

	/**
	 * 位置监听
	 * 
	 * @param xValue
	 * @param yValue
	 * @param stickIndex 0左，1右
	 */
	public void onPositionChange(byte xValue, byte yValue, int stickIndex);
}
