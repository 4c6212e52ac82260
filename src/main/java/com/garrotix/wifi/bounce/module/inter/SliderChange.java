package com.garrotix.wifi.bounce.module.inter;

/**
 * 摇杆功能改变监听
 *
 */
public interface SliderChange
{
    /**
     * 
     * @param viewType the type given to SliderView.setType
     * @param value
     * @param isCenter
     */
    public void OnSliderChange(int viewType, byte value, boolean isCenter);
}
