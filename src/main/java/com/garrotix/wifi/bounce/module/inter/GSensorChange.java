package com.garrotix.wifi.bounce.module.inter;

public interface GSensorChange
{
    /**
     * Passes the new x and y limits when the GSensor changes.
     */
    public void onGSensorChange(int xMaxLimit, int yMaxLimit);
}
