/*
 * Holds one bounce control frame's values and defaults; BounceCmd updates them through its setters
 * and reads them when assembling each frame.
 */
package com.garrotix.wifi.bounce.present.command;

public class BaseBounce {

    public byte bounceHeader = (byte) 0x66;// 开头

    /** 功能代码 */
    public byte bounceFCode = 0X00;

    /** 动力值 */
    public byte powerValue = 100;

    /** 方向值 */
    public byte directValue = 100;

    /** 左右微调 */
    public byte lrTune = 100;
    public byte reverse1 = 0X00;
    public byte reverse2 = 0X00;
    public byte bounceTail = (byte) 0x99;// 结尾


}
