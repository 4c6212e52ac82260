package com.garrotix.wifi.bounce.module.inter;

public interface RudderChange {
	/**
	 * 左右摇杆状态监听
	 * 
	 * @param lrValue
	 * @param udValue
	 */
	public void onAccChange(byte lrValue, byte udValue);

	/**
	 * 左右摇杆抬起状态监听
	 * 
	 * @param isLeftDown
	 * @param isRightDown
	 */
	public void onLeftRightUp(boolean isLeftDown, boolean isRightDown);

	/**
	 * Reports whether path following is switched on or off.
	 */
	public void onPathFollow(boolean isPathFollow);

	/**
	 * 位置监听
	 * 
	 * @param xValue
	 * @param yValue
	 * @param rotateAction 0 none, 1 right, 2 left, 3 down, 4 up
	 */
	public void onPositionChange(byte xValue, byte yValue, int rotateAction);
}
