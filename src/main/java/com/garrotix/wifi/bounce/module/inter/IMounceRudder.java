/*
 * Listener that receives a power byte and a direction byte.
 */
package com.garrotix.wifi.bounce.module.inter;

public interface IMounceRudder
{
	public void onAccValueChange(byte power);
	public void onDirectionValue(byte direction);
}
