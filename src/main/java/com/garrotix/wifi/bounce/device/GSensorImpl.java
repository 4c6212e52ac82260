/*
 * Reads the default accelerometer and turns its x and y readings into two integer tilt values for
 * a GSensorChange callback. The constructor only looks up the sensor. register starts event
 * delivery at game rate, and unregister stops it. Each accelerometer event is scaled, the y value
 * is offset into a byte range or set to neutral, and both values go to the callback.
 */
package com.garrotix.wifi.bounce.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garrotix.wifi.bounce.jutils.ComUtils;
import com.garrotix.wifi.bounce.jutils.LogEx;
import com.garrotix.wifi.bounce.module.inter.GSensorChange;

public class GSensorImpl implements SensorEventListener{
    private SensorManager sensorManager = null;
    private Sensor mSensor = null;
    private GSensorChange sensorChange = null;
    LogEx logEx = LogEx.setLogger(GSensorImpl.class) ;
    public GSensorImpl(Context context, GSensorChange sensorChanged) {
        sensorChange = sensorChanged;
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if(mSensor==null)
            logEx.e("gravity not support");
    }

    public boolean register(){
        return sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
    }
    public void unregister(){
        sensorManager.unregisterListener(this, mSensor);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER)
        {
            // The x reading is in m/s², so about 10 (one g) maps to roughly the full
            // MAX_DIR_H_VALUE, and the sign keeps the tilt direction.
            int nGSensorH = (int)(ComUtils.MAX_DIR_H_VALUE*event.values[0]/10);
            int nGSensorO = (int)(event.values[1]*ComUtils.MAX_DIR_O_VALUE/10);
            // small tilts are treated as the neutral value 100
            if(Math.abs(nGSensorO) > 10 ){
                // Shifting by 100 and masking keeps the value in 0..255. For example, -30 becomes
                // 70, and 200 becomes 300 & 0xFF = 44.
                nGSensorO += 100;
                nGSensorO &= 0xFF;
            }else{
                nGSensorO = 100;
            }
            // The callback may be null, in which case events are dropped. Note that the y-derived
            // value is passed first.
            if(sensorChange != null)
                sensorChange.onGSensorChange(nGSensorO, nGSensorH);

        }
    }
}
