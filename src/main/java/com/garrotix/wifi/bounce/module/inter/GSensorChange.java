package com.garrotix.wifi.bounce.module.inter;

public interface GSensorChange
{
    /**
     * Passes the new x and y tilt values when the GSensor changes.
     */
    public void onGSensorChange(int xValue, int yValue);
}
