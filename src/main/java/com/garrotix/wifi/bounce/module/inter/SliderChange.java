package com.garrotix.wifi.bounce.module.inter;

/**
 * 摇杆功能改变监听
 *
 */
public interface SliderChange
{
    /**
     * 
     * @param touchState 0摇杆按下，1有效区域移动，2无效区域移动，3摇杆一状态已变更，4摇杆二状态已变更
     * @param value
     * @param press
     */
    public void OnSliderChange(int touchState, byte value, boolean press);
}
